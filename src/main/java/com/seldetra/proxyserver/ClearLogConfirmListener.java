/*
 * Positive button of the clear-log confirmation: calls clearLog on the service stored in
 * DataAccess, which must be set by then or this throws a NullPointerException.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class ClearLogConfirmListener implements DialogInterface.OnClickListener {
    final ClearLogClickListener parent;

    ClearLogConfirmListener(ClearLogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        DataAccess.getInstance().service.clearLog();
    }
}
