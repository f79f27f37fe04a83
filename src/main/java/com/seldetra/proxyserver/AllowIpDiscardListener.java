/*
 * Dialog button handler that closes viewServerProxyAllowIP with finish without calling
 * saveAllowedIp, so this path stores nothing.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class AllowIpDiscardListener implements DialogInterface.OnClickListener {
    final viewServerProxyAllowIP allowIp;

    AllowIpDiscardListener(viewServerProxyAllowIP allowIp) {
        this.allowIp = allowIp;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.allowIp.finish();
    }
}
