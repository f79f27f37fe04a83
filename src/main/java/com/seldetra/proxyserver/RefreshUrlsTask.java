/*
 * Runnable that shows the DDNS screen's url spinner and hides its status text; it touches views,
 * so it must run on the UI thread.
 */
package com.seldetra.proxyserver;

import android.view.View;

final class RefreshUrlsTask implements Runnable {
    final viewServerDyDNS dydns;

    RefreshUrlsTask(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void run() {
        this.dydns.urlSpinner.setVisibility(View.VISIBLE);
        this.dydns.statusText.setVisibility(View.GONE);
    }
}
