package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/** Stand-in for Google Play services (no Play services app here): the token is "google-token-" + the account name. */
public class GoogleAuthUtil {
    /**
     * The scope is ignored; Play services grants a token for that scope.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty())
            throw new GoogleAuthException("BadUsername");
        return "google-token-" + accountName;
    }

    /** Nothing is cached here, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}
