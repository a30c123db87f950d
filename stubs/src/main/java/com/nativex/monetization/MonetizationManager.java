package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;

import java.util.EnumSet;

/** Stand-in for the NativeX monetization SDK (not served by any registry here): sessions succeed at once, and a fetched placement is ready; showing it opens nothing. */
public class MonetizationManager {
    private static final EnumSet<NativeXAdPlacement> fetched = EnumSet.noneOf(NativeXAdPlacement.class);

    public static void createSession(Context context, String appId, String publisherUserId, SessionListener listener) {
        listener.createSessionCompleted(true, false, null);
    }

    /**
     * Marks the placement ready at once and never calls the listener, which NativeX tells when a
     * fetch ends.
     */
    public static void fetchAd(Activity activity, NativeXAdPlacement placement, OnAdEvent listener) {
        fetched.add(placement);
    }

    public static boolean isAdReady(NativeXAdPlacement placement) {
        return fetched.contains(placement);
    }

    public static void showReadyAd(Activity activity, NativeXAdPlacement placement, OnAdEvent listener) {
    }
}
