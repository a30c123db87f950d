package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/** Stand-in for Google Play services (no Play services app here): the registration id is "gcm-" + app package + "-" + the sender ids. */
public class GoogleCloudMessaging {
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Makes a new object on each call; GoogleCloudMessaging.getInstance returns one shared
     * instance.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IOException("MISSING_SENDER");
        return "gcm-" + packageName + "-" + String.join(",", senderIds);
    }
}
