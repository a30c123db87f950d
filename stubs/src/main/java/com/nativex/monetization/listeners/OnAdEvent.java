package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;

/** Stand-in for the NativeX monetization SDK (not served by any registry here): hears ad events. */
public interface OnAdEvent {
    void onEvent(AdEvent event, String message);
}
