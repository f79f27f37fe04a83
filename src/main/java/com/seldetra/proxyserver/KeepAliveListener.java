/*
 * Enables keepScreenAliveCheck in viewSettings only while the attached box is checked; otherwise
 * it is disabled but not cleared.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class KeepAliveListener implements CompoundButton.OnCheckedChangeListener {
    final viewSettings settings;

    KeepAliveListener(viewSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.settings.keepScreenAliveCheck.setEnabled(isChecked);
    }
}
