package com.crashlytics.android;

import android.util.Log;

/** Stand-in for the Crashlytics SDK (a crash-report service; not served here): messages go to android.util.Log. */
public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        // Crashlytics also adds the line to its crash reports; this stub does not.
        Log.println(priority, tag, msg);
    }
}
