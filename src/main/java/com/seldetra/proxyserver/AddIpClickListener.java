/*
 * On click, opens viewServerProxyAllowIP for the server that viewServerProxy is editing, passing
 * its serverUniqueId and empty strings as the user and allowed-IP ids.
 */
package com.seldetra.proxyserver;

import android.content.Intent;
import android.view.View;

final class AddIpClickListener implements View.OnClickListener {
    final viewServerProxy proxy;

    AddIpClickListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.proxy, viewServerProxyAllowIP.class);
        intent.putExtra("_server_uniqueid", this.proxy.serverUniqueId);
        intent.putExtra("_user_uniqueid", "");
        intent.putExtra("_allowedip_uniqueid", "");
        this.proxy.startActivity(intent);
    }
}
