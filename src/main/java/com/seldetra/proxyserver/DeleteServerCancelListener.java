/*
 * Negative button of the delete-server confirmation opened from ServerMenuActionListener: cancels
 * the dialog and keeps the server.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class DeleteServerCancelListener implements DialogInterface.OnClickListener {
    final ServerMenuActionListener parent;

    DeleteServerCancelListener(ServerMenuActionListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
