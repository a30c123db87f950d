package com.vungle.publisher;

import android.content.Context;

/** Stand-in for the Vungle SDK (not served by any registry here): an ad is always playable; playing it shows nothing. */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isAdPlayable() {
        return true;
    }

    public void playAd(AdConfig config) {
    }
}
