/*
 * Counts launches in the private "apprater" preferences. Once enough launches and time have
 * passed, it builds and shows a dialog whose three buttons rate, postpone or opt out. The editor
 * is committed at the end of every counted run.
 */
package com.seldetra.proxyserver;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingly.R;

/**
 * Popup dialog to prompt user to rate the app.
 */
final class RateAppPromptTask implements Runnable {
    final viewStart start;

    RateAppPromptTask(viewStart viewstart) {
        this.start = viewstart;
    }

    @Override
    public final void run() {
        ResourceHolder holder = this.start.resourceHolder;
        Context context = this.start;
        // Once "dontshowagain" is true, nothing is counted or written any more.
        SharedPreferences sharedpreferences = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!sharedpreferences.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Each run counts as one launch, so a stored count of 4 is written back as 5.
            long launchCount = sharedpreferences.getLong("launch_count", 0L) + 1L;
            editor.putLong("launch_count", launchCount);
            long firstLaunch = sharedpreferences.getLong("date_firstlaunch", 0L);
            // Zero means no first-launch time is stored yet, so the current time is recorded on
            // this run.
            if (firstLaunch == 0L) {
                firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", firstLaunch);
            }
            // at least the second launch and two days after the first one
            if (launchCount >= 2L && System.currentTimeMillis() >= firstLaunch + 2 * DateUtils.DAY_IN_MILLIS) {
                // Example: with the first launch at time T, runs before T plus 48 hours only
                // update the counters. Any later run from the second launch onward shows the
                // dialog.
                Dialog dialog = new Dialog(context);
                dialog.setTitle(context.getResources().getString(R.string.app_name));
                LinearLayout linearlayout = holder.utils.createLinearLayout(context);
                LinearLayout contentLayout = holder.utils.createLinearLayout(context);
                // The button layout sits in a scroll view inside the outer layout, so long content
                // can scroll within the dialog.
                ScrollView scrollview = holder.utils.createScrollView(context);
                scrollview.addView(linearlayout);
                contentLayout.addView(scrollview);
                TextView textview = new TextView(context);
                textview.setText("欢迎使用" + context.getResources().getString(R.string.app_name) + "请点击不");
                textview.setWidth(240);
                textview.setPadding(4, 0, 4, 10);
                linearlayout.addView(textview);
                Button button = new Button(context);
                button.setText(context.getResources().getString(R.string.app_name));
                button.setOnClickListener(new RateNowListener(holder, context, dialog));
                linearlayout.addView(button);
                button = new Button(context);
                button.setText("下次提醒我");
                button.setOnClickListener(new RemindLaterListener(holder, dialog));
                linearlayout.addView(button);
                button = new Button(context);
                button.setText("不");
                // The opt-out listener receives the same editor that this run commits below.
                button.setOnClickListener(new NeverShowListener(holder, editor, dialog));
                linearlayout.addView(button);
                dialog.setContentView(contentLayout);
                dialog.show();
            }
            // The commit comes after show and runs whether or not the dialog appeared, so the new
            // count and any first-launch time are always stored.
            editor.commit();
        }
    }
}
