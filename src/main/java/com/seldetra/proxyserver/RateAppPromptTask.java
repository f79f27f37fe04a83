package com.seldetra.proxyserver;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
        // Mode 0 is MODE_PRIVATE. Once "dontshowagain" is true, nothing is counted or written any
        // more.
        SharedPreferences sharedpreferences = context.getSharedPreferences("apprater", 0);
        if (!sharedpreferences.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Every run counts as one launch, whether or not the dialog appears.
            long l = sharedpreferences.getLong("launch_count", 0L) + 1L;
            editor.putLong("launch_count", l);
            Long long1 = Long.valueOf(sharedpreferences.getLong("date_firstlaunch", 0L));
            // 0 means no first launch has been recorded yet. The current time is recorded once and
            // then kept.
            if (long1.longValue() == 0L) {
                long1 = Long.valueOf(System.currentTimeMillis());
                editor.putLong("date_firstlaunch", long1.longValue());
            }
            // at least the second launch and two days after the first one
            if (l >= 2L && System.currentTimeMillis() >= long1.longValue() + 0xa4cb800L) {
                Dialog dialog = new Dialog(context);
                dialog.setTitle("" + context.getResources().getString(R.string.app_name));
                LinearLayout linearlayout = holder.utils.createLinearLayout(context);
                LinearLayout linearlayout1 = holder.utils.createLinearLayout(context);
                ScrollView scrollview = holder.utils.createScrollView(context);
                scrollview.addView(linearlayout);
                linearlayout1.addView(scrollview);
                TextView textview = new TextView(context);
                textview.setText("欢迎使用" + context.getResources().getString(R.string.app_name) + "请点击不");
                textview.setWidth(240);
                textview.setPadding(4, 0, 4, 10);
                linearlayout.addView(textview);
                Button button = new Button(context);
                button.setText("" + context.getResources().getString(R.string.app_name));
                button.setOnClickListener(new RateNowListener(holder, context, dialog));
                linearlayout.addView(button);
                button = new Button(context);
                button.setText("下次提醒我");
                button.setOnClickListener(new RemindLaterListener(holder, dialog));
                linearlayout.addView(button);
                button = new Button(context);
                button.setText("不");
                // The same editor is handed to the "never" button, so it can write its choice
                // through this preferences file.
                button.setOnClickListener(new NeverShowListener(holder, editor, dialog));
                linearlayout.addView(button);
                dialog.setContentView(linearlayout1);
                dialog.show();
            }
            // This runs whether or not the dialog was shown, so the launch count and first-launch
            // time are always saved.
            editor.commit();
        }
    }
}
