/*
 * Exactly one of start and dydns is set, fixed by which constructor is used. onReceive forwards
 * each intent either to viewStart.onServiceMessage or, when built for the DDNS editor, to its
 * appendTestLog.
 */
package com.seldetra.proxyserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each update broadcast of the service to the screen that registered it. */
public class UpdateReceiver extends BroadcastReceiver {
    final viewStart start;
    final viewServerDyDNS dydns;

    UpdateReceiver(viewStart start) {
        this.start = start;
        this.dydns = null;
    }

    UpdateReceiver(viewServerDyDNS dydns) {
        this.start = null;
        this.dydns = dydns;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (start != null) start.onServiceMessage(intent);
        else dydns.appendTestLog(intent);
    }
}
