/*
 * Shows an informational dialog on the proxy server screen when this toggle is switched on.
 * Switching it off shows nothing.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

/**
 * Shows a hint when the start-on-boot option gets enabled.
 */
final class BootOptionListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerProxy proxy;

    BootOptionListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppUtils.showMessage(this.proxy, "教程(免Root):", "In order for the starting of the server, when your device has been booted, to work you will need to enable the 'Start the app on boot' setting on the settings page.");
        }
    }
}
