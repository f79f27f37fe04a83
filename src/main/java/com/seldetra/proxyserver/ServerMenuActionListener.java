/*
 * Dispatches an action from a server's context menu on the start screen. Every branch looks up the
 * entry at the activity's selectedPosition in DataAccess's servers list, so that position must
 * still match that list. Edit and delete are refused while the entry is marked running.
 */
package com.seldetra.proxyserver;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Iterator;

/**
 * Listens to the context menu of the servers: 1 edit, 2 start/stop, 3 delete.
 */
final class ServerMenuActionListener implements OnActionSelectedListener {
    final viewStart start;

    ServerMenuActionListener(viewStart viewstart) {
        this.start = viewstart;
    }

    @Override
    public final void onActionSelected(int id) {
        if (id == 1) {
            ServerEntry serverentry = DataAccess.getInstance().servers.get(this.start.selectedPosition);
            if (serverentry.running) {
                AppUtils.showMessage(this.start, "Error", "请先停止服务再进行编辑");
            } else if (serverentry.type.equals("proxy1")) {
                Intent intent = new Intent(this.start, viewServerProxy.class);
                intent.putExtra("_server_uniqueid", serverentry.uniqueId);
                this.start.startActivity(intent);
            } else if (serverentry.type.equals("dydns1")) {
                Intent intent = new Intent(this.start, viewServerDyDNS.class);
                intent.putExtra("_server_uniqueid", serverentry.uniqueId);
                this.start.startActivity(intent);
            }
        } else if (id == 2) {
            ServerEntry serverentry = DataAccess.getInstance().servers.get(this.start.selectedPosition);
            if (serverentry.running) {
                // Every running server with a matching unique id is stopped and removed, not just
                // the first. Removing through the iterator lets the list shrink during the loop.
                Iterator<RunningServer> iterator = DataAccess.getInstance().service.runningServers.iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    RunningServer runningServer = iterator.next();
                    if (runningServer.entry.uniqueId.equals(serverentry.uniqueId)) {
                        runningServer.stop();
                        iterator.remove();
                    }
                } while (true);
                AppUtils.showMessage(this.start, "教程(免Root):", "服务已停止");
            } else {
                // The new server is created, started and then added to runningServers, so the stop
                // branch can later find it by id.
                RunningServer newServer = new RunningServer(DataAccess.getInstance().service, serverentry);
                newServer.start();
                DataAccess.getInstance().service.runningServers.add(newServer);
                AppUtils.showMessage(this.start, "教程(免Root):", "服务已启动");
            }
            // Runs after both starting and stopping, so the start screen reflects the change.
            DataAccess.getInstance().reloadServers(this.start);
        } else if (id == 3) {
            ServerEntry serverentry = DataAccess.getInstance().servers.get(this.start.selectedPosition);
            if (serverentry.running) {
                AppUtils.showMessage(this.start, "Error", "请先停止服务再进行删除");
            } else {
                // Nothing is deleted here. DeleteServerConfirmListener reads selectedPosition
                // again when the user confirms.
                new AlertDialog.Builder(this.start).setTitle("删除此项服务").setMessage("确认删除此服务吗？").setPositiveButton("是", new DeleteServerConfirmListener(this)).setNegativeButton("否", new DeleteServerCancelListener(this)).setCancelable(true).create().show();
            }
        }
    }
}
