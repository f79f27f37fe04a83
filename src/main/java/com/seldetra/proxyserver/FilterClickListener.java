/*
 * On click, opens the search dialog of viewStart through showSearchDialog.
 */
package com.seldetra.proxyserver;

import android.view.View;

final class FilterClickListener implements View.OnClickListener {
    final viewStart start;

    FilterClickListener(viewStart start) {
        this.start = start;
    }

    @Override
    public final void onClick(View view) {
        this.start.showSearchDialog();
    }
}
