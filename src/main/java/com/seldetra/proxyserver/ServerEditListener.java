/*
 * Handles the action chosen for a row in a proxy screen's rule list, reading the index from
 * ruleListPosition and the rules from the DataAccess singleton.
 */
package com.seldetra.proxyserver;

import android.content.Intent;

/**
 * Edits (1) or deletes (2) the rule at ruleListPosition.
 */
final class ServerEditListener implements OnActionSelectedListener {
    final ServerItemClickListener parent;

    ServerEditListener(ServerItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onActionSelected(int id) {
        viewServerProxy proxy = this.parent.proxy;
        if (id == 1) {
            Intent intent = new Intent(proxy, viewServerProxyRules.class);
            intent.putExtra("_server_uniqueid", proxy.serverUniqueId);
            // The rules editor gets both the server id and the rule's uniqueId; ruleListPosition
            // must still be a valid index into proxyRules.
            intent.putExtra("_rules_uniqueid", DataAccess.getInstance().proxyRules.get(proxy.ruleListPosition).uniqueId);
            proxy.startActivity(intent);
        } else if (id == 2) {
            // Removes the rule by index, then passes the screen to saveProxyRules.
            DataAccess.getInstance().proxyRules.remove(proxy.ruleListPosition);
            DataAccess.getInstance().saveProxyRules(proxy);
        }
    }
}
