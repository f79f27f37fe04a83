/*
 * Dialog button handler that closes the settings screen with finish() without calling
 * saveSettings, so pending changes are dropped.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class SettingsDiscardListener implements DialogInterface.OnClickListener {
    final viewSettings settings;

    SettingsDiscardListener(viewSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.settings.finish();
    }
}
