/*
 * A tab factory that returns the ipTabLayout of viewServerProxy on every call, so the tab shows
 * that one existing view.
 */
package com.seldetra.proxyserver;

import android.view.View;
import android.widget.TabHost;

final class IpTabContent implements TabHost.TabContentFactory {
    final viewServerProxy proxy;

    IpTabContent(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final View createTabContent(String tag) {
        return this.proxy.ipTabLayout;
    }
}
