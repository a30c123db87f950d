package com.trialpay.android.base;

import android.app.Activity;

/** Stand-in for the TrialPay SDK (not served by any registry here): showing the wall opens nothing. */
public class TrialpayManager {
    private static TrialpayManager instance;

    /** The instance. */
    public static synchronized TrialpayManager a(Activity activity) {
        if (instance == null)
            instance = new TrialpayManager();
        return instance;
    }

    /** Sets the user id. */
    public void a(String userId) {
    }

    /** Registers a wall's touchpoint name and campaign id. */
    public void a(String touchpointName, String vic) {
    }

    /** Opens the touchpoint's wall. */
    public void e(String touchpointName) {
    }
}
