/*
 * Reads the search box on the start screen and passes its text to the bound service as the log
 * filter. It then shows a confirmation and dismisses the filter dialog.
 */
package com.seldetra.proxyserver;

import android.app.Dialog;
import android.view.View;

/**
 * Sets or removes the log filter.
 */
final class FilterApplyClickListener implements View.OnClickListener {
    final viewStart start;
    private final Dialog dialog;

    FilterApplyClickListener(viewStart viewstart, Dialog dialog) {
        this.start = viewstart;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String s = this.start.searchInput.getText().toString();
        // Empty text removes the filter by passing an empty string. The text is not trimmed, so a
        // single space is set as a filter.
        if (s.equals("")) {
            // Both branches dismiss the dialog after showing their message.
            DataAccess.getInstance().service.setLogFilter("");
            AppUtils.showMessage(this.start, "教程(免Root):", "The filter has been removed.");
            this.dialog.dismiss();
        } else {
            DataAccess.getInstance().service.setLogFilter(s);
            AppUtils.showMessage(this.start, "教程(免Root):", "The filter has been set. To remove the filter use the filter button and remove the text.");
            this.dialog.dismiss();
        }
    }
}
