/*
 * Shows an explanatory dialog on viewServerDyDNS only when the box becomes checked; clearing the
 * box shows nothing, and nothing is saved here.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class ClearOnStartListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS dydns;

    ClearOnStartListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppUtils.showMessage(this.dydns, "教程(免Root):", "This option will start the server directly when you open the app and the app wasn't open in the background yet.");
        }
    }
}
