/*
 * Handles a tap on a row of the rule list on the proxy server screen. It stores the row position
 * in ruleListPosition, then shows an action menu anchored to the tapped view with edit (id 1) and
 * delete (id 2) items.
 */
package com.seldetra.proxyserver;

import android.view.View;
import android.widget.AdapterView;

import cn.bingly.R;

/**
 * Opens the edit/delete menu for a clicked list item.
 */
final class ServerItemClickListener implements AdapterView.OnItemClickListener {
    final viewServerProxy proxy;

    ServerItemClickListener(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Kept on the activity rather than in the menu, so each new tap overwrites it. It is
        // separate from the IP list's position field.
        this.proxy.ruleListPosition = position;
        ActionMenu actionMenu = new ActionMenu(this.proxy);
        // Each icon is a state drawable built from an unselected and a selected image. The ids 1
        // and 2 are passed to ServerEditListener.
        actionMenu.addItem(new ActionMenuItem(1, "编辑", this.proxy.viewFactory.createStateDrawable(this.proxy.getResources().getDrawable(R.drawable.settings_unsel), this.proxy.getResources().getDrawable(R.drawable.settings_sel))));
        actionMenu.addItem(new ActionMenuItem(2, "删除", this.proxy.viewFactory.createStateDrawable(this.proxy.getResources().getDrawable(R.drawable.delete_unsel), this.proxy.getResources().getDrawable(R.drawable.delete_sel))));
        actionMenu.setOnActionSelectedListener(new ServerEditListener(this));
        actionMenu.show(view);
    }
}
