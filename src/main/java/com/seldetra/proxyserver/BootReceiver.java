/*
 * Ignores every broadcast except boot completed, and does nothing while the stored "startonboot"
 * flag is false, which is its default.
 */
package com.seldetra.proxyserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens viewStart after boot when the "startonboot" setting is on.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& new ActivityHelper(context).getBoolean("startonboot", false)) {
			Intent i = new Intent(context, viewStart.class);
			// This flag is needed to start an activity from a receiver's context, which has no
			// task of its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("startonboot", true);
			context.startActivity(i);
		}
	}
}
