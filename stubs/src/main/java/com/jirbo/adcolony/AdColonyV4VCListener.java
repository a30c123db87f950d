package com.jirbo.adcolony;

/** Stand-in for the AdColony SDK (not served by any registry here): hears a video-for-credits reward. */
public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
