/*
 * Warns through AppUtils.showMessage on the DDNS editor when SSL verification is ticked: updates
 * to servers with self-signed or untrusted certificates will fail. Unticking the box shows
 * nothing.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class SslCheckListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS dydns;

    SslCheckListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppUtils.showMessage(this.dydns, "教程(免Root):", "With verification on, updates to a server with a self-signed or otherwise untrusted certificate will fail.");
        }
    }
}
