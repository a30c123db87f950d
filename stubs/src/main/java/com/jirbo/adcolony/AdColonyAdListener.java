package com.jirbo.adcolony;

/** Stand-in for the AdColony SDK (not served by any registry here): hears an ad start and end. */
public interface AdColonyAdListener {
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
