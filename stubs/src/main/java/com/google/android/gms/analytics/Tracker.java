package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Play services (no Play services app here): hits go nowhere. */
public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
