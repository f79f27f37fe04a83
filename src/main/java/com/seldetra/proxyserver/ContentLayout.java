/*
 * A plain holder; DismissClickListener reads dontShowAgainBox through viewStart.dialogHelper.
 */
package com.seldetra.proxyserver;

import android.content.Context;
import android.widget.CheckBox;

/** Holds the first-run help dialog's context and its "don't show again" box. */
public class ContentLayout {
    Context context;
    CheckBox dontShowAgainBox;
}
