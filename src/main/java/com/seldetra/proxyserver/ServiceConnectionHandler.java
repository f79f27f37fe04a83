/*
 * Links the start screen to the bound service. On connect it stores the service in DataAccess,
 * initializes it, attaches the activity and its log view, then takes either the boot-start or the
 * normal-start path. On disconnect it clears the stored reference.
 */
package com.seldetra.proxyserver;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Connects the viewStart activity to the bound serviceAll.
 */
final class ServiceConnectionHandler implements ServiceConnection {
    final viewStart start;

    ServiceConnectionHandler(viewStart viewstart) {
        this.start = viewstart;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        DataAccess.getInstance().service = ((ServiceBinder) ibinder).getService();
        DataAccess.getInstance().service.init();
        Toast.makeText(this.start, "连接到你创建的代理", Toast.LENGTH_SHORT).show();
        DataAccess.getInstance().reloadServers(this.start);
        DataAccess.getInstance().service.setActivity(this.start);
        DataAccess.getInstance().service.prepareLogView();
        // The log view is added only after prepareLogView has been called on the service.
        this.start.logScroll.addView(DataAccess.getInstance().service.logView);
        if (this.start.startOnBoot) {
            // Clearing the flag first means a later reconnect takes the normal-start path.
            this.start.startOnBoot = false;
            DataAccess.getInstance().service.handleBootStart();
            viewStart.callSuperBackPressed(this.start);
        } else {
            DataAccess.getInstance().service.handleNormalStart();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Code that reads DataAccess's service may see null from now until the next connect.
        DataAccess.getInstance().service = null;
        Toast.makeText(this.start, "Disconnected from service", Toast.LENGTH_SHORT).show();
        // If the boot flag is still set at disconnect, it is cleared and the same back-press call
        // is made as in the connect path.
        if (this.start.startOnBoot) {
            this.start.startOnBoot = false;
            viewStart.callSuperBackPressed(this.start);
        }
    }
}
