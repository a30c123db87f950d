package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

/** Stand-in for the Supersonic mediation SDK (not served by any registry here): the offer wall; showing it opens nothing. */
public class Supersonic {
    public void initOfferwall(Activity activity, String appKey, String userId) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void showOfferwall() {
    }
}
