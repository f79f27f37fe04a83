/*
 * Dialog button handler that only dismisses the dialog and writes no preference, so nothing stops
 * the prompt from being shown again.
 */
package com.seldetra.proxyserver;

import android.app.Dialog;
import android.view.View;

final class RemindLaterListener implements View.OnClickListener {
    final ResourceHolder holder;
    final Dialog dialog;

    RemindLaterListener(ResourceHolder holder, Dialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
