/*
 * Dialog button handler that delegates to the rules editor's saveRule, ignoring which dialog or
 * button fired it.
 */
package com.seldetra.proxyserver;

import android.content.DialogInterface;

final class RulesSaveListener implements DialogInterface.OnClickListener {
    final viewServerProxyRules rules;

    RulesSaveListener(viewServerProxyRules rules) {
        this.rules = rules;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.rules.saveRule();
    }
}
