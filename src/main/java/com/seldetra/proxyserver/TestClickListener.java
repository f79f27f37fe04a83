/*
 * Builds a throwaway ServerEntry from every field of the DDNS form and runs it once. It opens the
 * test dialog first, then starts a RunningServer on the shared service and keeps it in the
 * editor's serverTask, so the dialog can stop it later.
 */
package com.seldetra.proxyserver;

import android.view.View;

/**
 * Runs the form's settings once as a test server and shows its log.
 */
final class TestClickListener implements View.OnClickListener {
    final viewServerDyDNS dydns;

    TestClickListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onClick(View view) {
        viewServerDyDNS d = this.dydns;
        d.showTestDialog(d);
        // A blank or non-numeric interval keeps the default of 5. Parsed values below 1 are raised
        // to 1, so the 0 that DdnsTest enters runs as 1.
        int interval = 5;
        try {
            interval = Math.max(1, Integer.parseInt(d.intervalInput.getText().toString()));
        } catch (Exception ignored) {
        }
        // A throwaway entry from the form as it stands; the dialog shows log lines of names starting "TEST ".
        d.serverTask = new RunningServer(DataAccess.getInstance().service, new ServerEntry(AppUtils.generateUniqueId(),
                "TEST " + d.nameInput.getText().toString(), "dydns1", d.wifiCheck.isChecked(), d.wifiNameInput.getText().toString(),
                d.hostnameInput.getText().toString(), d.urlInput.getText().toString(), d.urlSpinner.getSelectedItemPosition(),
                d.usernameInput.getText().toString(), d.passwordInput.getText().toString(), interval, d.useLocalIpCheck.isChecked(),
                d.logEnabledCheck.isChecked(), d.logErrorsOnlyCheck.isChecked(), d.startOnBootCheck.isChecked(),
                d.connectivityCheck.isChecked(), d.sslVerifyCheck.isChecked(), d.clearOnStartCheck.isChecked(),
                d.sendEvenIfUnchangedCheck.isChecked()));
        // The server is not added to the service's runningServers, so networkReceiver never
        // restarts or stops it, and no entry is saved to the server list.
        d.serverTask.start();
    }
}
