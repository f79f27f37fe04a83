/*
 * Dismiss callback for the test dialog of viewServerDyDNS; it runs however the dialog closes,
 * stops serverTask and clears that field, then unregisters testReceiver.
 */
package com.seldetra.proxyserver;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Ends the test run when its dialog closes.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final viewServerDyDNS dydns;
    final Dialog dialog;

    DialogDismissListener(viewServerDyDNS dydns, Dialog dialog) {
        this.dydns = dydns;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface) {
        if (this.dydns.serverTask != null) {
            this.dydns.serverTask.stop();
            // Nulling the field lets a later test start a fresh task, and a repeated dismiss then
            // skips the stop call.
            this.dydns.serverTask = null;
        }
        // showTestDialog's registration may have failed, so unregistering may throw.
        try {
            this.dydns.unregisterReceiver(this.dydns.testReceiver);
        } catch (Exception ignored) {
        }
    }
}
