/*
 * Cancel handler tied to a StartAllClickListener. Pressing the button cancels the dialog it
 * belongs to and starts no servers.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class StartAllCancelListener implements DialogInterface.OnClickListener {
    final StartAllClickListener parent;

    StartAllCancelListener(StartAllClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
