/*
 * Builds a send intent addressed to the recipient typed on the log screen, with the app name in
 * the subject and the service's log entries as the text.
 */
package com.seldetra.proxyserver;

import android.content.Intent;
import android.view.View;

import cn.bingly.R;

/**
 * Hands the log to the device's own mail app.
 */
final class SendSystemMailListener implements View.OnClickListener {
    final viewSettingsLog log;

    SendSystemMailListener(viewSettingsLog log) {
        this.log = log;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward apps that handle e-mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.log.recipientInput.getText().toString()});
        intent.putExtra(Intent.EXTRA_SUBJECT, this.log.getResources().getString(R.string.app_name) + " - LOG");
        intent.putExtra(Intent.EXTRA_TEXT, AppUtils.logToText(DataAccess.getInstance().service.logEntries));
        // The chooser asks the user every time instead of using a default app.
        this.log.startActivity(Intent.createChooser(intent, "Send mail..."));
    }
}
