/*
 * Dialog button handler that calls the proxy editor's saveServer, ignoring the dialog and the
 * button index it receives.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class SaveOnPositiveListener implements DialogInterface.OnClickListener {
    final viewServerProxy proxy;

    SaveOnPositiveListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.proxy.saveServer();
    }
}
