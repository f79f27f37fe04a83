/*
 * Dialog button that leaves viewServerDyDNS with finish and runs no save, so unsaved edits are
 * dropped.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class DiscardChangesListener implements DialogInterface.OnClickListener {
    final viewServerDyDNS dydns;

    DiscardChangesListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.dydns.finish();
    }
}
