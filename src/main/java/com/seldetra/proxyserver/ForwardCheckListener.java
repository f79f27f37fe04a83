/*
 * Calls viewServerProxy.refreshTabs on each change of the attached box, checked or cleared,
 * without passing the new value.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class ForwardCheckListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerProxy proxy;

    ForwardCheckListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.proxy.refreshTabs();
    }
}
