/*
 * On a broadcast whose data names the package of the app offer held in
 * OwnOffersActivity.currentOffer, it waits ten seconds on a background thread. It then starts
 * OwnOffersActivity.OwnOfferAppChecker with the receiver's context. Broadcasts for any other
 * package, or arriving when no offer is set, are ignored.
 */
package com.selravo.wallet.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selravo.wallet.app.OwnOffersActivity;

public class InstalledAppsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // intent.getData() must be non-null and getAppPackage() must return non-null, or this
        // comparison throws.
        if (OwnOffersActivity.currentOffer != null
                && OwnOffersActivity.currentOffer.getAppPackage().equals(intent.getData().getSchemeSpecificPart())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... nothing) {
                    try {
                        // The ten-second wait runs off the main thread. An interrupt ends it early
                        // and the checker still starts.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the main thread, so the checker is created and started
                    // there.
                    new OwnOffersActivity.OwnOfferAppChecker(context).execute();
                }
            }.execute();
        }
    }
}
