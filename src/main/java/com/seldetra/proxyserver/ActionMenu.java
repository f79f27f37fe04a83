/*
 * Builds a dark popup of clickable icon-and-title rows from the items added so far and shows it as
 * a dropdown under an anchor view. Items and the listener must be set before show, because each
 * call builds a fresh row list from items; items added later appear only on the next show. A row
 * tap dismisses the window stored in popup, then passes that row's id to the listener if one is
 * set.
 */
package com.seldetra.proxyserver;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/** A popup below the anchor listing the items (icon, title); a tap closes it and reports the id. */
public class ActionMenu {
    final Context context;
    final ArrayList<ActionMenuItem> items = new ArrayList<>();
    OnActionSelectedListener listener;
    PopupWindow popup;

    ActionMenu(Context context) {
        this.context = context;
    }

    void addItem(ActionMenuItem item) {
        items.add(item);
    }

    void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (ActionMenuItem item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Padding is in pixels: 10 on the left, top and bottom, and 30 on the right after the
            // title.
            row.setPadding(10, 10, 30, 10);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.icon);
            row.addView(icon);
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextColor(Color.WHITE);
            row.addView(title);
            row.setClickable(true);
            row.setOnClickListener(v -> {
                // The popup is closed before the listener runs, so the handler finds it already
                // gone.
                popup.dismiss();
                if (listener != null) listener.onActionSelected(item.id);
            });
            list.addView(row);
        }
        // a background drawable lets a touch outside close the popup
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        popup.showAsDropDown(anchor);
    }
}
