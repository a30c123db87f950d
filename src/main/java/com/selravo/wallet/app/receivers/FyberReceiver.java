/*
 * Logs each received broadcast intent through CLog, then passes the same context and intent to a
 * newly created InstallReferrerReceiver for handling.
 */
package com.selravo.wallet.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.advertiser.InstallReferrerReceiver;
import com.selravo.wallet.app.utils.CLog;

public class FyberReceiver extends BroadcastReceiver {
    private final String tag = "FyberReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.debug(tag, "FyberReceiver: " + intent.toString());
        new InstallReferrerReceiver().onReceive(context, intent);
    }
}
