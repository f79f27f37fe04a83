/*
 * Dialog button handler that closes the rules editor with finish() without calling saveRule, so
 * unsaved edits are dropped.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class RulesDiscardListener implements DialogInterface.OnClickListener {
    final viewServerProxyRules rules;

    RulesDiscardListener(viewServerProxyRules rules) {
        this.rules = rules;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.rules.finish();
    }
}
