/*
 * Click handler on the main screen that opens viewSettingsLog with an explicit intent, ignoring
 * the clicked view.
 */
package com.seldetra.proxyserver;

import android.content.Intent;
import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final viewStart start;

    SendClickListener(viewStart start) {
        this.start = start;
    }

    @Override
    public final void onClick(View view) {
        this.start.startActivity(new Intent(this.start, viewSettingsLog.class));
    }
}
