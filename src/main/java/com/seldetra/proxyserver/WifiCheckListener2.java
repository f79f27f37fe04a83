/*
 * Enables the Wi-Fi SSID field and the SSID and BSSID buttons of the proxy editor only while its
 * Wi-Fi checkbox is ticked, and disables them when it is cleared.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class WifiCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    final viewServerProxy proxy;

    WifiCheckListener2(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.proxy.wifiSsidEdit.setEnabled(isChecked);
        this.proxy.ssidButton.setEnabled(isChecked);
        this.proxy.bssidButton.setEnabled(isChecked);
    }
}
