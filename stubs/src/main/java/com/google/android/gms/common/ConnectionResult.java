package com.google.android.gms.common;

/** Stand-in for Google Play services (no Play services app here): the result code the launch check compares with. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
