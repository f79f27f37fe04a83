/*
 * On click, shows a dialog on viewServerDyDNS that lists the placeholders the update URL may
 * contain and what each one is replaced with.
 */
package com.seldetra.proxyserver;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {
    final viewServerDyDNS dydns;

    HelpClickListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.showMessage(this.dydns, "教程(免Root):", "Before each update, %hostname%, %ip%, %username% and %password% in the URL are replaced by the hostname, the current IP, the username and the password.");
    }
}
