package com.sponsorpay.publisher.currency;

/** Stand-in for the Fyber (SponsorPay) SDK (not served by any registry here): the coins earned since the last transaction. */
public class SPCurrencyServerSuccesfulResponse {
    private final double deltaOfCoins;
    private final String latestTransactionId;

    public SPCurrencyServerSuccesfulResponse(double deltaOfCoins, String latestTransactionId) {
        this.deltaOfCoins = deltaOfCoins;
        this.latestTransactionId = latestTransactionId;
    }

    /** The coins earned. */
    public double a() {
        return deltaOfCoins;
    }

    /** The latest transaction id. */
    public String b() {
        return latestTransactionId;
    }
}
