/*
 * Item click handler for the main server list: it records the tapped row, then shows the server
 * menu anchored to that row's view.
 */
package com.seldetra.proxyserver;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the server menu for a row of the main server list.
 */
final class ServerListClickListener implements AdapterView.OnItemClickListener {
    final viewStart start;

    ServerListClickListener(viewStart start) {
        this.start = start;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu's handler reads the row from selectedPosition.
        this.start.selectedPosition = position;
        this.start.serverMenu.show(view);
    }
}
