package com.vungle.publisher;

/** Stand-in for the Vungle SDK (not served by any registry here): the options of a play. */
public class AdConfig {
    private String incentivizedUserId;
    private boolean incentivized;

    public void setIncentivizedUserId(String userId) {
        incentivizedUserId = userId;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }
}
