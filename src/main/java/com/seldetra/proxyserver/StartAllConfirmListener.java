/*
 * On confirmation, starts a RunningServer for each entry not marked running and adds it to the
 * bound service's runningServers. It then marks the entry running and reloads the server data.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;
import android.util.Log;

final class StartAllConfirmListener implements DialogInterface.OnClickListener {
	final StartAllClickListener parent;

	StartAllConfirmListener(StartAllClickListener startAllClickListener) {
		this.parent = startAllClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		for (ServerEntry server : DataAccess.getInstance().servers) {
			if (!server.running) {
				Log.e("TESTT", "Starting: " + server.type);
				RunningServer newServer = new RunningServer(DataAccess.getInstance().service, server);
				newServer.start();
				DataAccess.getInstance().service.runningServers.add(newServer);
				// Setting the flag here means a later pass over this same list skips the entry.
				server.running = true;
			}
		}

		DataAccess.getInstance().reloadServers(this.parent.start);
		Log.e("TESTT", "所有服务已开启");
	}
}
