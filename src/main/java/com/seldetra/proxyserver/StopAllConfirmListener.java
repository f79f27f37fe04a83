/*
 * On confirmation, stops every server in the bound service's runningServers list, empties that
 * list and reloads the server data for the start screen.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;
import android.util.Log;

final class StopAllConfirmListener implements DialogInterface.OnClickListener {
	final StopAllClickListener parent;

	StopAllConfirmListener(StopAllClickListener stopAllClickListener) {
		this.parent = stopAllClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		for (RunningServer runningServer : DataAccess.getInstance().service.runningServers) {
            runningServer.stop();
        }

		// The list is cleared after the loop rather than during it, so it is never changed while
		// being iterated.
		DataAccess.getInstance().service.runningServers.clear();
		DataAccess.getInstance().reloadServers(this.parent.start);
		Log.e("TESTT", "所有服务已停止！");
	}
}
