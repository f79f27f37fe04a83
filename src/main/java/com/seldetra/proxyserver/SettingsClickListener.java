/*
 * Click handler on the main screen that starts the settings activity with an explicit intent; the
 * clicked view is not used.
 */
package com.seldetra.proxyserver;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
    final viewStart start;

    SettingsClickListener(viewStart start) {
        this.start = start;
    }

    @Override
    public final void onClick(View view) {
        this.start.startActivity(new Intent(this.start, viewSettings.class));
    }
}
