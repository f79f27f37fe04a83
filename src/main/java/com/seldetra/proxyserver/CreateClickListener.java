/*
 * Shows the proxyMenu of viewStart with the tapped view as its anchor.
 */
package com.seldetra.proxyserver;

import android.view.View;

final class CreateClickListener implements View.OnClickListener {
    final viewStart start;

    CreateClickListener(viewStart start) {
        this.start = start;
    }

    @Override
    public final void onClick(View view) {
        this.start.proxyMenu.show(view);
    }
}
