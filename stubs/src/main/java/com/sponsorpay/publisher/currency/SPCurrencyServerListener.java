package com.sponsorpay.publisher.currency;

/** Stand-in for the Fyber (SponsorPay) SDK (not served by any registry here): hears the currency server's answer. */
public interface SPCurrencyServerListener {
    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);

    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response);
}
