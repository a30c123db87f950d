package com.nativex.monetization.listeners;

/** Stand-in for the NativeX monetization SDK (not served by any registry here): hears the session's creation. */
public interface SessionListener {
    void createSessionCompleted(boolean success, boolean needsKill, String errorString);
}
