/*
 * Both methods write at error level only while the public isLog flag is true. They replace a null
 * or empty message with a fixed placeholder text.
 */
package com.talletia.rbt.util;

import android.util.Log;

public final class UtilLog {
    public static boolean isLog = true;

    public final static void e(String tag, String msg) {
        if (isLog) {
            if (null == msg || "".equals(msg)) {
                msg = "UtilLog";
            }
            Log.e(tag, msg);
        }
    }

    public final static void eSys(String tag, String msg) {
        if (isLog) {
            if (null == msg || "".equals(msg)) {
                msg = "UtilLogSys";
            }
            Log.e(tag, msg);
        }
    }
}
