/*
 * Dialog button that calls saveMailSettings on viewSettingsLog; this handler does not finish the
 * screen itself.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class LogSaveListener implements DialogInterface.OnClickListener {
    final viewSettingsLog log;

    LogSaveListener(viewSettingsLog log) {
        this.log = log;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.log.saveMailSettings();
    }
}
