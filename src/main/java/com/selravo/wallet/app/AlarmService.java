/*
 * Runs the own-offer payout check each time the reminder alarm starts this service.
 */
package com.selravo.wallet.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selravo.wallet.app.utils.CLog;

/**
 * Started by the own-offer reminder alarm. Runs OwnOffersActivity.OwnOfferAppChecker, which stops
 * this service when it ends.
 */
public class AlarmService extends Service {
    private final String tag = "AlarmService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start makes a new checker, so two starts close together run two checks.
        CLog.debug(tag, "onStartCommand");
        // onStartCommand runs on the main thread, where an AsyncTask must be started.
        new OwnOffersActivity.OwnOfferAppChecker(this).execute();
        // Not restarted if killed: the next reminder or resume checks again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
