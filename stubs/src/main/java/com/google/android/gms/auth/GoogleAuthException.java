package com.google.android.gms.auth;

/** Stand-in for Google Play services (no Play services app here): a token request that failed. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
