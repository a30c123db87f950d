package com.jirbo.adcolony;

/** Stand-in for the AdColony SDK (not served by any registry here): an ad the listeners hear about. */
public class AdColonyAd {
}
