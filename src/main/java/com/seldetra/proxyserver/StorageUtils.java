/*
 * Reports whether external storage is mounted, by comparing its current state string with
 * MEDIA_MOUNTED.
 */
package com.seldetra.proxyserver;

import android.os.Environment;

public final class StorageUtils {
    static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
