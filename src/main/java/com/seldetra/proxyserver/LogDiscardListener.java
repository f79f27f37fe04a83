/*
 * Dialog button that finishes viewSettingsLog without calling saveMailSettings.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class LogDiscardListener implements DialogInterface.OnClickListener {
    final viewSettingsLog log;

    LogDiscardListener(viewSettingsLog log) {
        this.log = log;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.log.finish();
    }
}
