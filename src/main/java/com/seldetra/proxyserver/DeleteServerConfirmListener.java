package com.seldetra.proxyserver;

import android.content.DialogInterface;

import java.util.Iterator;

/**
 * Deletes the selected server from the saved server list.
 */
final class DeleteServerConfirmListener implements DialogInterface.OnClickListener {
    final ServerMenuActionListener parent;

    DeleteServerConfirmListener(ServerMenuActionListener serverMenuActionListener) {
        this.parent = serverMenuActionListener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // selectedPosition is read when the user confirms, so it must still point at the same entry
        // as when the dialog opened.
        ServerEntry serverentry = DataAccess.getInstance().servers.get(this.parent.start.selectedPosition);
        // Removal works on a freshly loaded stored list and matches by uniqueId, so every saved
        // entry with that id is removed.
        ServerList serverlist = AppUtils.loadServerList(this.parent.start);
        Iterator<ServerEntry> iterator = serverlist.entries.iterator();
        do {
            if (!iterator.hasNext())
                break;
            ServerEntry entry = iterator.next();
            if (entry.uniqueId.equals(serverentry.uniqueId)) {
                iterator.remove();
            }
        } while (true);
        AppUtils.saveServerList(this.parent.start, serverlist);
        // The in-memory list is reloaded after saving, so the UI and later index lookups match
        // storage.
        DataAccess.getInstance().reloadServers(this.parent.start);
        AppUtils.showMessage(this.parent.start, "教程(免Root):", "此服务已被删除");
    }
}
