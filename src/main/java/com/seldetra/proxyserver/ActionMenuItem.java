/*
 * One popup row: the id reported on tap, and the title and icon that ActionMenu shows.
 */
package com.seldetra.proxyserver;

import android.graphics.drawable.Drawable;

public class ActionMenuItem {
    int id;
    String title;
    Drawable icon;

    ActionMenuItem(int id, String title, Drawable icon) {
        this.id = id; this.title = title; this.icon = icon;
    }
}
