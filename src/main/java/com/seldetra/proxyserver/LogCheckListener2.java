/*
 * Enables errorLogOnlyCheck in viewServerProxy only while the attached box is checked, and leaves
 * that box's own checked state unchanged.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class LogCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    final viewServerProxy proxy;

    LogCheckListener2(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.proxy.errorLogOnlyCheck.setEnabled(isChecked);
    }
}
