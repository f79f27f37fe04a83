/*
 * When the start screen's sliding drawer closes, this listener resets the drawer handle to the
 * normal tray image.
 */
package com.seldetra.proxyserver;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import cn.bingly.R;

/**
 * Drawer close event listener.
 */
final class DrawerClosedListener implements SlidingDrawer.OnDrawerCloseListener {
    final viewStart start;

    DrawerClosedListener(viewStart viewstart) {
        this.start = viewstart;
    }

    @Override
    public final void onDrawerClosed() {
        // Assumes the drawer's handle view is an ImageView, since the cast requires it.
        ImageView imageview = (ImageView) this.start.serversDrawer.getHandle();
        imageview.setImageResource(R.drawable.tray_handle_normal);
    }
}
