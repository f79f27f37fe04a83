/*
 * Reads and writes single typed values in the app-private "settings" preferences file; a read
 * returns the given default when the key is absent.
 */
package com.seldetra.proxyserver;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, one preferences file shared with the service and the boot receiver. */
public class ActivityHelper {
    private final SharedPreferences prefs;

    ActivityHelper(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    boolean getBoolean(String key, boolean def) { return prefs.getBoolean(key, def); }
    int getInt(String key, int def) { return prefs.getInt(key, def); }
    String getString(String key, String def) { return prefs.getString(key, def); }
    /**
     * commit writes to disk synchronously on the calling thread, one edit per value, so the value
     * is stored before the call returns.
     */
    void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).commit(); }
    void putInt(String key, int value) { prefs.edit().putInt(key, value).commit(); }
    void putString(String key, String value) { prefs.edit().putString(key, value).commit(); }
}
