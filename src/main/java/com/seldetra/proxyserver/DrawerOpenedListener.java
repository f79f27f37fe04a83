/*
 * When the start screen's sliding drawer opens, this listener sets the drawer handle to the
 * selected tray image.
 */
package com.seldetra.proxyserver;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import cn.bingly.R;

/**
 * Drawer open event listener.
 */
final class DrawerOpenedListener implements SlidingDrawer.OnDrawerOpenListener {
    final viewStart start;

    DrawerOpenedListener(viewStart viewstart) {
        this.start = viewstart;
    }

    @Override
    public final void onDrawerOpened() {
        // Assumes the drawer's handle view is an ImageView, since the cast requires it.
        ImageView imageview = (ImageView) this.start.serversDrawer.getHandle();
        imageview.setImageResource(R.drawable.tray_handle_selected);
    }
}
