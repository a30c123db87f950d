package com.sponsorpay.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the Fyber (SponsorPay) SDK (not served by any registry here): keeps the install referrer in prefs "sponsorpay", key "sponsorpay_referrer". */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("sponsorpay", Context.MODE_PRIVATE).edit()
                .putString("sponsorpay_referrer", intent.getStringExtra("referrer")).apply();
    }
}
