/*
 * Button handler that only delegates to the proxy screen's pickFreePort; it ignores the clicked
 * view.
 */
package com.seldetra.proxyserver;

import android.view.View;

final class RandomPortClickListener implements View.OnClickListener {
    final viewServerProxy proxy;

    RandomPortClickListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onClick(View view) {
        this.proxy.pickFreePort();
    }
}
