/*
 * Shows a message on the settings screen whenever this toggle changes. If no sdcard is available,
 * a warning appears for either new state. Otherwise a different notice appears only when the
 * option is switched on.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

/**
 * Warns about the sdcard availability when the option changes.
 */
final class SdcardWarningListener implements CompoundButton.OnCheckedChangeListener {
    final viewSettings settings;

    SdcardWarningListener(viewSettings settingsPage) {
        this.settings = settingsPage;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Availability is checked before the toggle state, so even unchecking warns when the card
        // is missing.
        if (!StorageUtils.isSdcardAvailable()) {
            AppUtils.showMessage(this.settings, "教程(免Root):", "It looks like your device does not have an sdcard or the sdcard is in use. If you continue this might give an error when saving or adding new servers.");
        } else if (isChecked) {
            AppUtils.showMessage(this.settings, "教程(免Root):", "If the sdcard is in use or not available it might be possible the servers cannot be loaded correctly. If that happens please make the sdcard available and restart the app (by using the exit button on the main page).");
        }
    }
}
