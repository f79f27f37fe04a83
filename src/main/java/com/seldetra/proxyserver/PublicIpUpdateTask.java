package com.seldetra.proxyserver;

/**
 * Shows the fetched public IPs on the UI.
 */
final class PublicIpUpdateTask implements Runnable {
    final PublicIpFetchTask task;

    PublicIpUpdateTask(PublicIpFetchTask fetchTask) {
        this.task = fetchTask;
    }

    @Override
    public final void run() {
        // Runs on the UI thread and shows whatever text the fetch task left in publicIps.
        this.task.start.publicIpText.setText((new StringBuilder()).append("公网IP: ").append(this.task.start.publicIps).toString());
    }
}
