/*
 * Asks in a cancelable yes/no dialog on the start screen whether to exit. The confirm and cancel
 * listeners, both built with this listener, handle the answer.
 */
package com.seldetra.proxyserver;

import android.app.AlertDialog;
import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	final viewStart start;

	ExitClickListener(viewStart viewstart) {
		this.start = viewstart;
	}

	@Override
	public final void onClick(View view) {
		(new AlertDialog.Builder(this.start)).setTitle("退出").setMessage("确认要退出？退出将关闭所有正在运行的服务").setPositiveButton("是", new ExitConfirmListener(this)).setNegativeButton("否", new ExitCancelListener(this)).setCancelable(true).create().show();
	}
}
