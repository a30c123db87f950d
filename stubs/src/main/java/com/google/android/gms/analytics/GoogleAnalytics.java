package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Play services (no Play services app here): makes the trackers CApplication hands out. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Ignores trackingId; Google Analytics sends hits to that property.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
