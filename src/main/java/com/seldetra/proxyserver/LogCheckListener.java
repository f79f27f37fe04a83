/*
 * Enables logErrorsOnlyCheck in viewServerDyDNS only while the attached box is checked; its own
 * checked state is left unchanged.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class LogCheckListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS dydns;

    LogCheckListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.dydns.logErrorsOnlyCheck.setEnabled(isChecked);
    }
}
