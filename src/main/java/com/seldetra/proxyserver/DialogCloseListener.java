/*
 * A tap on the view dismisses the stored Dialog of viewServerDyDNS, which triggers its dismiss
 * listener, such as DialogDismissListener when one is set.
 */
package com.seldetra.proxyserver;

import android.app.Dialog;
import android.view.View;

final class DialogCloseListener implements View.OnClickListener {
    final viewServerDyDNS dydns;
    final Dialog dialog;

    DialogCloseListener(viewServerDyDNS dydns, Dialog dialog) {
        this.dydns = dydns;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
