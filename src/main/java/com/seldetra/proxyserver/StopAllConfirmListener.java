package com.seldetra.proxyserver;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

final class StopAllConfirmListener implements DialogInterface.OnClickListener {
	final StopAllClickListener parent;

	StopAllConfirmListener(StopAllClickListener stopallonclicklistener) {
		this.parent = stopallonclicklistener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// Every instance is stopped before the list is cleared. The entries' running flags aren't
		// touched here, and the list is reloaded afterward.
		for (RunningServer runningServer : (ArrayList<RunningServer>) DataAccess.getInstance().service.runningServers) {
            runningServer.stop();
        }

		DataAccess.getInstance().service.runningServers.clear();
		DataAccess.getInstance().reloadServers(this.parent.start);
		Log.e("TESTT", "所有服务已停止！");
	}
}
