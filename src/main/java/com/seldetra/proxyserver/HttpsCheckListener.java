/*
 * Shows a dialog on viewServerProxy about how HTTPS is relayed, only when the box becomes checked.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class HttpsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerProxy proxy;

    HttpsCheckListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppUtils.showMessage(this.proxy, "教程(免Root):", "HTTPS requests are passed on through a CONNECT tunnel: the proxy relays the encrypted data without reading it.");
        }
    }
}
