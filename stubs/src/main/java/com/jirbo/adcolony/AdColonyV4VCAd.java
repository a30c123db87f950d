package com.jirbo.adcolony;

/** Stand-in for the AdColony SDK (not served by any registry here): a video-for-credits ad; always ready, showing it plays nothing. */
public class AdColonyV4VCAd extends AdColonyAd {
    private final String zoneId;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Whether an ad is ready. */
    public boolean b() {
        return true;
    }

    /** Shows the ad. */
    public void k() {
    }
}
