package com.jirbo.adcolony;

import android.app.Activity;

/** Stand-in for the AdColony SDK (not served by any registry here): configured zones always have an ad ready. */
public class AdColony {
    private static String zoneId;

    /** Sets the user id. */
    public static void a(String userId) {
    }

    /** Sets the custom id. */
    public static void b(String customId) {
    }

    /** Configures the app and its zone. */
    public static void a(Activity activity, String clientOptions, String appId, String zoneId) {
        AdColony.zoneId = zoneId;
    }

    /** Adds an availability listener; it hears at once that the configured zone has an ad. */
    public static void a(AdColonyAdAvailabilityListener listener) {
        // Calls back at once, inside this call; AdColony reports availability later, as ads load.
        listener.onAdColonyAdAvailabilityChange(true, zoneId);
    }

    /** Resume. */
    public static void a(Activity activity) {
    }

    /** Pause. */
    public static void c() {
    }
}
