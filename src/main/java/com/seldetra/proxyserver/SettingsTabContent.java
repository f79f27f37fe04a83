/*
 * Tab content factory that hands back the proxy screen's existing ipLayout for every tag, so each
 * call returns the same view.
 */
package com.seldetra.proxyserver;

import android.view.View;
import android.widget.TabHost;

final class SettingsTabContent implements TabHost.TabContentFactory {
    final viewServerProxy proxy;

    SettingsTabContent(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final View createTabContent(String tag) {
        // ipLayout is the settings tab's page (it wraps settingsLayout in a scroll view).
        return this.proxy.ipLayout;
    }
}
