package com.seldetra.proxyserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

/**
 * Fills in the SSID of the currently connected WIFI network.
 */
final class SsidRetrieveClickListener implements View.OnClickListener {
    final viewServerProxy proxy;

    SsidRetrieveClickListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onClick(View v) {
        WifiManager wifiManager = (WifiManager) this.proxy.getSystemService(Context.WIFI_SERVICE);
        // A null or unknown SSID is treated as "not connected". Any other value is written into the
        // field as returned.
        String s = wifiManager.getConnectionInfo().getSSID();
        if (s != null && !s.equals(WifiManager.UNKNOWN_SSID)) {
            this.proxy.wifiSsidEdit.setText(s);
        } else {
            // The field is cleared first so a value from an earlier network doesn't stay behind.
            this.proxy.wifiSsidEdit.setText("");
            AppUtils.showMessage(this.proxy, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the SSID for the current network.");
        }
    }
}
