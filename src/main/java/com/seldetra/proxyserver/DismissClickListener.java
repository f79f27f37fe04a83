/*
 * Button handler of the first-run help dialog in viewStart; the box is read through dialogHelper
 * and the choice is stored through settingsStore.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

/**
 * Closes the first-run help; a checked box keeps it from showing again.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final viewStart start;

    DismissClickListener(viewStart start) {
        this.start = start;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (this.start.dialogHelper.dontShowAgainBox.isChecked()) {
            // Only ever writes true; leaving the box clear does not reset an earlier true.
            this.start.settingsStore.putBoolean("mssg_settings", true);
        }
        dialoginterface.dismiss();
    }
}
