/*
 * Dialog button handler that calls saveAllowedIp on viewServerProxyAllowIP; this handler does not
 * finish the screen itself.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class AllowIpSaveListener implements DialogInterface.OnClickListener {
    final viewServerProxyAllowIP allowIp;

    AllowIpSaveListener(viewServerProxyAllowIP allowIp) {
        this.allowIp = allowIp;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.allowIp.saveAllowedIp();
    }
}
