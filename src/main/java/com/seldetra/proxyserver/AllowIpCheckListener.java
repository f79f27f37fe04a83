/*
 * Calls viewServerProxy.refreshTabs on every change of the attached check box, whether it was
 * checked or cleared; the new value is not passed on.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class AllowIpCheckListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerProxy proxy;

    AllowIpCheckListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.proxy.refreshTabs();
    }
}
