package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Intent;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;

/** Stand-in for the Fyber (SponsorPay) SDK (not served by any registry here): the offer wall is an Intent with action "com.sponsorpay.publisher.OFFER_WALL". */
public class SponsorPayPublisher {
    private static final String ACTION_OFFER_WALL = "com.sponsorpay.publisher.OFFER_WALL";

    /** The offer wall's Intent; the flag says whether it closes when an offer is opened. */
    public static Intent a(Activity activity, boolean shouldStayOpen) {
        // The flag is dropped here; the SDK's Intent carries it to the offer wall.
        return new Intent(ACTION_OFFER_WALL);
    }

    /** Asks the currency server for new coins; none are ever due here, so the listener is not called. */
    public static void a(Activity activity, SPCurrencyServerListener listener) {
    }
}
