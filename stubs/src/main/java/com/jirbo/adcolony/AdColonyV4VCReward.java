package com.jirbo.adcolony;

/** Stand-in for the AdColony SDK (not served by any registry here): a video-for-credits reward. */
public class AdColonyV4VCReward {
    private final boolean success;
    private final int amount;

    public AdColonyV4VCReward(boolean success, int amount) {
        this.success = success;
        this.amount = amount;
    }

    /** Whether the reward was earned. */
    public boolean a() {
        return success;
    }

    /** The reward amount. */
    public int b() {
        return amount;
    }
}
