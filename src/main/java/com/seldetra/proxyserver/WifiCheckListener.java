/*
 * Enables the Wi-Fi name field and the SSID and BSSID buttons of the DDNS editor only while the
 * Wi-Fi checkbox is ticked, and disables all three when it is cleared.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class WifiCheckListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS dydns;

    WifiCheckListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.dydns.wifiNameInput.setEnabled(isChecked);
        this.dydns.ssidButton.setEnabled(isChecked);
        this.dydns.bssidButton.setEnabled(isChecked);
    }
}
