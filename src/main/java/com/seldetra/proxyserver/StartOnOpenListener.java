/*
 * Shows an informational dialog on the proxy server screen when this toggle is switched on.
 * Switching it off shows nothing.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

/**
 * Shows a hint when the start-on-open option gets enabled.
 */
final class StartOnOpenListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerProxy proxy;

    StartOnOpenListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the change to checked shows the hint.
        if (isChecked) {
            AppUtils.showMessage(this.proxy, "教程(免Root):", "This option will start the server directly when you open the app and the app wasn't open in the background yet.");
        }
    }
}
