/*
 * Cancel handler tied to a StopAllClickListener. Pressing the button cancels the dialog it belongs
 * to and stops no servers.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class StopAllCancelListener implements DialogInterface.OnClickListener {
    final StopAllClickListener parent;

    StopAllCancelListener(StopAllClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
