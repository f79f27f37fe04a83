/*
 * Dialog button handler that delegates to the DDNS editor's saveServer, ignoring which dialog or
 * button fired it.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class SaveConfirmListener implements DialogInterface.OnClickListener {
    final viewServerDyDNS dydns;

    SaveConfirmListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.dydns.saveServer();
    }
}
