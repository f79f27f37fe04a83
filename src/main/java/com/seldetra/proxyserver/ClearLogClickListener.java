/*
 * Shows a cancelable yes/no dialog on the start screen before clearing the log. The confirm and
 * cancel listeners do the work, and each is built with this listener.
 */
package com.seldetra.proxyserver;

import android.app.AlertDialog;
import android.view.View;

final class ClearLogClickListener implements View.OnClickListener {
	final viewStart start;

	ClearLogClickListener(viewStart viewstart) {
		this.start = viewstart;
	}

	@Override
	public final void onClick(View view) {
		(new AlertDialog.Builder(this.start)).setTitle("Clear log").setMessage("Do you want to clear the log?").setPositiveButton("是", new ClearLogConfirmListener(this)).setNegativeButton("否", new ClearLogCancelListener(this)).setCancelable(true).create().show();
	}
}
