/*
 * Collects mail settings from the log settings screen and turns the service's log entries into
 * text. It sends that text through MailSender and reports the result in a dialog.
 */
package com.seldetra.proxyserver;

import android.view.View;

import cn.bingly.R;

/**
 * Emails the log with the entered mail settings.
 */
final class SendLogClickListener implements View.OnClickListener {

    final viewSettingsLog log;

    SendLogClickListener(viewSettingsLog log) {
        this.log = log;
    }

    @Override
    public final void onClick(View view) {

        String host = this.log.hostInput.getText().toString();
        // This is the fallback port. An empty or non-numeric field, such as "" or "abc", leaves
        // 465.
        int port = 465;

        try {
            port = Integer.parseInt(this.log.portInput.getText().toString());
        } catch (Exception ignored) {
        }

        String user = this.log.userInput.getText().toString();
        String password = this.log.passwordInput.getText().toString();
        String recipient = this.log.recipientInput.getText().toString();

        try {
            String logText = AppUtils.logToText(DataAccess.getInstance().service.logEntries);
            MailSender mailSender = new MailSender(host, port, user, password);
            // The user name is also used as the sender address. The subject is the app name
            // followed by " - LOG".
            String result = mailSender.send(this.log.getResources().getString(R.string.app_name) + " - LOG", logText, user, recipient);

            // Any result other than exactly "ok" is shown as the error text.
            if (result.equals("ok")) {
                AppUtils.showMessage(this.log, "教程(免Root):", "The log has been emailed!");
            } else {
                AppUtils.showMessage(this.log, "Error", "The log couldn't be emailed, please check all the settings. Error: " + result);
            }

        } catch (Exception ex) {
            // An exception while building the text or sending, including one from a null service,
            // is shown here instead of escaping the click.
            AppUtils.showMessage(this.log, "Error", "An error occured while sending the log: " + ex.getMessage());
        }

    }
}
