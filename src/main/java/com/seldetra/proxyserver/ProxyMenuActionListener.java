/*
 * Opens an editor activity for a new entry from the main screen's add menu; any id other than 1
 * opens the DDNS editor.
 */
package com.seldetra.proxyserver;

import android.content.Intent;

final class ProxyMenuActionListener implements OnActionSelectedListener {
    final viewStart start;

    ProxyMenuActionListener(viewStart start) {
        this.start = start;
    }

    @Override
    public final void onActionSelected(int id) {
        // 1 creates a proxy server, 2 a DDNS entry; an empty id opens an empty form.
        Intent intent = new Intent(this.start, id == 1 ? viewServerProxy.class : viewServerDyDNS.class);
        intent.putExtra("_server_uniqueid", "");
        this.start.startActivity(intent);
    }
}
