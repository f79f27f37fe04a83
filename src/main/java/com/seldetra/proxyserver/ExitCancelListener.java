/*
 * Negative button of the exit confirmation: cancels the dialog and leaves the servers and the
 * service untouched.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    final ExitClickListener parent;

    ExitCancelListener(ExitClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
