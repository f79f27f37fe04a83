/*
 * Hands updateUrlList to the DDNS editor's UI thread, so this runnable can be run from any
 * background thread.
 */
package com.seldetra.proxyserver;

final class UpdateRunnable implements Runnable {
    final viewServerDyDNS dydns;

    UpdateRunnable(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void run() {
        this.dydns.runOnUiThread(() -> this.dydns.updateUrlList());
    }
}
