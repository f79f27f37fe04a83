/*
 * Inflates R.layout.buttonbar through the activity's LayoutInflater and returns the unattached
 * root, which the layout must declare as a LinearLayout or the cast throws.
 */
package com.seldetra.proxyserver;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.bingly.R;

public class ButtonBarBuilder {
    // root only supplies the layout params; the bar is not attached
    LinearLayout build(Activity activity, ViewGroup root, WindowManager windowManager) {
        return (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buttonbar, root, false);
    }
}
