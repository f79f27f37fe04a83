/*
 * Negative button of the clear-log confirmation: cancels the dialog, which also fires its cancel
 * listener, and leaves the log as it is.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class ClearLogCancelListener implements DialogInterface.OnClickListener {
    final ClearLogClickListener parent;

    ClearLogCancelListener(ClearLogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
