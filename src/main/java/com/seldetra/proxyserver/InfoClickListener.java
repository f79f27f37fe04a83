/*
 * On click, calls showInfoDialog on viewStart, passing the activity itself as the argument.
 */
package com.seldetra.proxyserver;

import android.view.View;

final class InfoClickListener implements View.OnClickListener {
    final viewStart start;

    InfoClickListener(viewStart start) {
        this.start = start;
    }

    @Override
    public final void onClick(View view) {
        this.start.showInfoDialog(this.start);
    }
}
