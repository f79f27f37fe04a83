/*
 * Click handler that sets the "dontshowagain" flag through the given preferences editor, commits
 * it and then closes the dialog.
 */
package com.seldetra.proxyserver;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class NeverShowListener implements View.OnClickListener {
    final ResourceHolder holder;
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    NeverShowListener(ResourceHolder holder, SharedPreferences.Editor editor, Dialog dialog) {
        this.holder = holder;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // commit() writes synchronously, so the flag is stored before the dialog is dismissed.
        this.editor.putBoolean("dontshowagain", true);
        this.editor.commit();
        this.dialog.dismiss();
    }
}
