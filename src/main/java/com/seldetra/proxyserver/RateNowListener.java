/*
 * Click handler that sends the user to the store page for the package named in a string resource,
 * then closes the dialog it was built with.
 */
package com.seldetra.proxyserver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.bingly.R;

final class RateNowListener implements View.OnClickListener {
    final ResourceHolder holder;
    final Context context;
    final Dialog dialog;

    RateNowListener(ResourceHolder holder, Context context, Dialog dialog) {
        this.holder = holder;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.context.getString(R.string.package_name))));
        // The dialog is dismissed after the store intent is started.
        this.dialog.dismiss();
    }
}
