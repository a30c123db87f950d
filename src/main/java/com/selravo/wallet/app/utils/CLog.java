/*
 * Logging wrapper whose methods each write to logcat only while the private enabled flag is true.
 * That flag starts false and nothing in this class changes it. Every method also sends the level,
 * tag and text to Crashlytics.log regardless of the flag.
 */
package com.selravo.wallet.app.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CLog {
    private static boolean enabled = false;

    public static void info(String tag, String text) {
        if (enabled)
            Log.i(tag, text);
        Crashlytics.log(Log.INFO,tag,text);
    }

    public static void debug(String tag, String text) {
        if (enabled)
            Log.d(tag, text);
        Crashlytics.log(Log.DEBUG,tag,text);
    }

    /**
     * The exception reaches only logcat, and Crashlytics receives the text alone.
     */
    public static void debug(String tag, String text, Exception e) {
        if (enabled)
            Log.d(tag, text, e);
        Crashlytics.log(Log.DEBUG,tag,text);
    }

    public static void warn(String tag, String text) {
        if (enabled)
            Log.w(tag, text);
        Crashlytics.log(Log.WARN,tag,text);
    }

    public static void error(String tag, String text) {
        if (enabled)
            Log.e(tag, text);
        Crashlytics.log(Log.ERROR,tag,text);
    }

    /**
     * As with the debug overload, the exception is left out of the Crashlytics entry.
     */
    public static void error(String tag, String text, Exception e) {
        if (enabled)
            Log.e(tag, text, e);
        Crashlytics.log(Log.ERROR,tag,text);
    }


}
