/*
 * Asks in a cancelable yes/no dialog on the start screen whether to stop every service. The
 * confirm and cancel listeners handle the answer.
 */
package com.seldetra.proxyserver;

import android.app.AlertDialog;
import android.view.View;

final class StopAllClickListener implements View.OnClickListener {
	final viewStart start;

	StopAllClickListener(viewStart viewstart) {
		this.start = viewstart;
	}

	@Override
	public final void onClick(View view) {
		(new AlertDialog.Builder(this.start)).setTitle("停止所有服务").setMessage("确定停止所有服务吗？").setPositiveButton("是", new StopAllConfirmListener(this)).setNegativeButton("否", new StopAllCancelListener(this)).setCancelable(true).create().show();
	}
}
