/*
 * Dialog button handler that delegates to the settings screen's saveSettings, ignoring which
 * dialog or button triggered it.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class SettingsSaveListener implements DialogInterface.OnClickListener {
    final viewSettings settings;

    SettingsSaveListener(viewSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.settings.saveSettings();
    }
}
