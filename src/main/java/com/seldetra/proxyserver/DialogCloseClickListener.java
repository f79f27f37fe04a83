/*
 * When the clicked view is tapped, dismisses the Dialog it was built with; dismissing also runs
 * any dismiss listener set on that dialog.
 */
package com.seldetra.proxyserver;

import android.app.Dialog;
import android.view.View;

final class DialogCloseClickListener implements View.OnClickListener {
    final viewStart start;
    final Dialog dialog;

    DialogCloseClickListener(viewStart start, Dialog dialog) {
        this.start = start;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
