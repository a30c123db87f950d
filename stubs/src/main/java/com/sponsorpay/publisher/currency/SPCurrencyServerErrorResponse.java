package com.sponsorpay.publisher.currency;

/** Stand-in for the Fyber (SponsorPay) SDK (not served by any registry here): a failed currency request. */
public class SPCurrencyServerErrorResponse {
}
