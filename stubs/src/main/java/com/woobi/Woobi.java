package com.woobi;

import android.app.Activity;

/** Stand-in for the Woobi offer-wall SDK (not served by any registry here): showing the offers opens nothing. */
public class Woobi {
    public static void showOffers(Activity activity, String appId, String clientId) {
    }
}
