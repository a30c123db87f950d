package com.jirbo.adcolony;

/** Stand-in for the AdColony SDK (not served by any registry here): hears whether a zone has an ad. */
public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
