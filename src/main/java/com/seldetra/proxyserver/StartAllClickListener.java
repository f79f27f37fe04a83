/*
 * Asks in a cancelable yes/no dialog on the start screen whether to start every service. The
 * confirm and cancel listeners handle the answer.
 */
package com.seldetra.proxyserver;

import android.app.AlertDialog;
import android.view.View;

final class StartAllClickListener implements View.OnClickListener {
	final viewStart start;

	StartAllClickListener(viewStart viewstart) {
		this.start = viewstart;
	}

	@Override
	public final void onClick(View view) {
		(new AlertDialog.Builder(this.start)).setTitle("开启所有服务").setMessage("确认要开启所有服务").setPositiveButton("是", new StartAllConfirmListener(this)).setNegativeButton("否", new StartAllCancelListener(this)).setCancelable(true).create().show();
	}
}
