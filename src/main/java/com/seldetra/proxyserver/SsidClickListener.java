/*
 * Fills the DDNS screen's Wi-Fi name field with the SSID of the current connection, or clears the
 * field and shows an error message when no SSID is known.
 */
package com.seldetra.proxyserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

final class SsidClickListener implements View.OnClickListener {
    final viewServerDyDNS dydns;

    SsidClickListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onClick(View view) {
        String s = ((WifiManager) this.dydns.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        // getSSID returns the UNKNOWN_SSID placeholder when there is no connection or the name
        // can't be read; a readable name usually keeps its surrounding quotes, and these are put
        // into the field as they are.
        if (s != null && !s.equals(WifiManager.UNKNOWN_SSID)) {
            this.dydns.wifiNameInput.setText(s);
        } else {
            this.dydns.wifiNameInput.setText("");
            AppUtils.showMessage(this.dydns, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the SSID for the current network.");
        }
    }
}
