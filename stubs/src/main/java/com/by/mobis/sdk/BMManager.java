package com.by.mobis.sdk;

import android.app.Activity;

/** Stand-in for the by.mobis offer-wall SDK (not served by any registry here): showing the wall opens nothing. */
public class BMManager {
    public static void init(Activity activity, String appId, String userId) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void showOfferWall() {
    }
}
