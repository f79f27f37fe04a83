/*
 * Keeps the forward host and port inputs of viewServerProxyRules enabled exactly while the block
 * box is unchecked.
 */
package com.seldetra.proxyserver;

import android.widget.CompoundButton;

final class BlockRequestListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerProxyRules rules;

    BlockRequestListener(viewServerProxyRules rules) {
        this.rules = rules;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A blocked request is never forwarded.
        this.rules.forwardHostInput.setEnabled(!isChecked);
        this.rules.forwardPortInput.setEnabled(!isChecked);
    }
}
