/*
 * Handles the action chosen for a row in a proxy screen's allowed-IP list. It reads the row index
 * from the screen's ipListPosition and the list from the DataAccess singleton.
 */
package com.seldetra.proxyserver;

import android.content.Intent;

/**
 * Edits (1) or deletes (2) the allowed IP at ipListPosition.
 */
final class ProxyEditListener implements OnActionSelectedListener {
    final ProxyItemClickListener parent;

    ProxyEditListener(ProxyItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onActionSelected(int id) {
        viewServerProxy proxy = this.parent.proxy;
        if (id == 1) {
            Intent intent = new Intent(proxy, viewServerProxyAllowIP.class);
            intent.putExtra("_server_uniqueid", proxy.serverUniqueId);
            intent.putExtra("_user_uniqueid", "");
            // Passes on the row's uniqueId rather than its index; ipListPosition must still index
            // allowedIps, or get throws.
            intent.putExtra("_allowedip_uniqueid", DataAccess.getInstance().allowedIps.get(proxy.ipListPosition).uniqueId);
            proxy.startActivity(intent);
        } else if (id == 2) {
            // Removes the entry by index, then passes the screen to refreshAllowedIps so the
            // change is taken up.
            DataAccess.getInstance().allowedIps.remove(proxy.ipListPosition);
            DataAccess.getInstance().refreshAllowedIps(proxy);
        }
    }
}
