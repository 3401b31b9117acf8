/*
 * Tags are "Muse_" plus the simple class name. LOGE logs a null message as the text "null".
 */
package com.pelrevex.ctm.muse.utils;

import android.util.Log;

public class LogUtils {

    public static String makeLogTag(Class cls) {
        return "Muse_" + cls.getSimpleName();
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
