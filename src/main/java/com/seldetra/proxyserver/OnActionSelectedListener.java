/*
 * Callback that receives the numeric id of a chosen menu action.
 */
package com.seldetra.proxyserver;

public interface OnActionSelectedListener {
    void onActionSelected(int id);
}
