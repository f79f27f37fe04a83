/*
 * Runs on the confirm button of the exit dialog and reaches viewStart through parent.start; when
 * no service is set, it only stops the service and finishes.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Stops every running server and the service, then closes the app.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ExitClickListener parent;

    ExitConfirmListener(ExitClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        serviceAll service = DataAccess.getInstance().service;
        if (service != null) {
            for (RunningServer runningServer : service.runningServers) {
                runningServer.stop();
            }
            // Clearing the list after stopping each server keeps DataAccess.reloadServers from
            // marking any entry as running.
            service.runningServers.clear();
        }
        this.parent.start.stopService(new Intent(this.parent.start, serviceAll.class));
        this.parent.start.finish();
    }
}
