package com.appsflyer;

import android.content.Context;

/** Stand-in for the AppsFlyer SDK (ad attribution; the served SDK has other names): events go nowhere. */
public class AppsFlyerLib {
    /** Starts tracking for the app. */
    public static void a(Context context) {
    }

    /** Sets the app's user id. */
    public static void b(String customerUserId) {
    }

    /** Tracks an event. */
    public static void a(Context context, String eventName, String eventValue) {
    }
}
