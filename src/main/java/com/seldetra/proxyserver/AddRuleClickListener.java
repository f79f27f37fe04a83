/*
 * On click, opens viewServerProxyRules for the server being edited in viewServerProxy, passing its
 * serverUniqueId and an empty string as the rule id.
 */
package com.seldetra.proxyserver;

import android.content.Intent;
import android.view.View;

final class AddRuleClickListener implements View.OnClickListener {
    final viewServerProxy proxy;

    AddRuleClickListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.proxy, viewServerProxyRules.class);
        intent.putExtra("_server_uniqueid", this.proxy.serverUniqueId);
        intent.putExtra("_rules_uniqueid", "");
        this.proxy.startActivity(intent);
    }
}
