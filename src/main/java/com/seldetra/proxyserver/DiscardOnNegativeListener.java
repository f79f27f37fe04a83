/*
 * Negative dialog button that finishes viewServerProxy without saving, dropping its unsaved edits.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class DiscardOnNegativeListener implements DialogInterface.OnClickListener {
    final viewServerProxy proxy;

    DiscardOnNegativeListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.proxy.finish();
    }
}
