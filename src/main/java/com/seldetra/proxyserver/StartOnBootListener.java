/*
 * When start-on-boot is ticked in the DDNS editor, reminds the user through AppUtils.showMessage
 * that the app's own 'Start the app on boot' setting must also be enabled. Unticking it is silent.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class StartOnBootListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS dydns;

    StartOnBootListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppUtils.showMessage(this.dydns, "教程(免Root):", "In order for the starting of the server, when your device has been booted, to work you will need to enable the 'Start the app on boot' setting on the settings page.");
        }
    }
}
