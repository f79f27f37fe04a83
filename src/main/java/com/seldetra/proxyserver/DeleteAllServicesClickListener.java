/*
 * Shows a cancelable yes/no dialog on the start screen. Confirming hands off to
 * DeleteAllConfirmListener, which stops and deletes everything.
 */
package com.seldetra.proxyserver;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks for confirmation before deleting all services.
 */
final class DeleteAllServicesClickListener implements View.OnClickListener {
    /**
     * The confirm listener reads this activity back to load, save and reload the server list.
     */
    final viewStart start;

    DeleteAllServicesClickListener(viewStart viewstart) {
        this.start = viewstart;
    }

    @Override
    public final void onClick(View view) {
        (new AlertDialog.Builder(this.start)).setTitle("删除所有服务").setMessage("确认要删除所有服务？").setPositiveButton("是", new DeleteAllConfirmListener(this)).setNegativeButton("否", new DeleteAllCancelListener(this)).setCancelable(true).create().show();
    }
}
