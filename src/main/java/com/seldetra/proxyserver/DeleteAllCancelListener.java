/*
 * Negative button of the delete-all confirmation: cancels the dialog, which fires its cancel
 * listener, and deletes nothing.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class DeleteAllCancelListener implements DialogInterface.OnClickListener {
    final DeleteAllServicesClickListener parent;

    DeleteAllCancelListener(DeleteAllServicesClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
