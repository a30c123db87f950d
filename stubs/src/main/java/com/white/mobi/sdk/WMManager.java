package com.white.mobi.sdk;

import android.app.Activity;

/** Stand-in for the white.mobi offer-wall SDK (not served by any registry here): showing the wall opens nothing. */
public class WMManager {
    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void showOfferWall(String appId, String userId) {
    }
}
