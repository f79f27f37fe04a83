/*
 * On click, copies the BSSID of the connected Wi-Fi network from WifiManager into the wifiSsidEdit
 * field of viewServerProxy.
 */
package com.seldetra.proxyserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

final class BssidClickListener2 implements View.OnClickListener {
    final viewServerProxy proxy;

    BssidClickListener2(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onClick(View view) {
        String s = ((WifiManager) this.proxy.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
        // A null BSSID means there is no Wi-Fi connection; the field is then cleared so no old
        // value remains, and an error dialog tells the user to connect first.
        if (s != null) {
            this.proxy.wifiSsidEdit.setText(s);
        } else {
            this.proxy.wifiSsidEdit.setText("");
            AppUtils.showMessage(this.proxy, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the BSSID for the current network.");
        }
    }
}
