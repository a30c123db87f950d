package com.nativex.monetization.enums;

/** Stand-in for the NativeX monetization SDK (not served by any registry here): the ad placements. */
public enum NativeXAdPlacement {
    Store_Open
}
