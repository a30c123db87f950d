package com.sponsorpay;

import android.app.Activity;

/** Stand-in for the Fyber (SponsorPay) SDK (not served by any registry here): starts the SDK for an app and user. */
public class SponsorPay {
    public static void a(String appId, String userId, String securityToken, Activity activity) {
    }
}
