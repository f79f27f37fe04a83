/*
 * Runs when deleting all services is confirmed. It stops every running server held by the bound
 * service and empties the saved server list, then reloads the shared server data for the start
 * screen.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
	final DeleteAllServicesClickListener parent;

	DeleteAllConfirmListener(DeleteAllServicesClickListener deleteAllServicesClickListener) {
		this.parent = deleteAllServicesClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		for (RunningServer runningServer : DataAccess.getInstance().service.runningServers) {
            runningServer.stop();
        }

		// The list is cleared after the loop rather than during it, so it is never changed while
		// being iterated.
		DataAccess.getInstance().service.runningServers.clear();
		ServerList serversObject = AppUtils.loadServerList(this.parent.start);
		serversObject.entries.clear();
		AppUtils.saveServerList(this.parent.start, serversObject);
		// The server data is reloaded only after the emptied list is saved, so the reload reads
		// the cleared state.
		DataAccess.getInstance().reloadServers(this.parent.start);
		AppUtils.showMessage(this.parent.start, "教程(免Root):", "所有服务已删除");
	}
}
