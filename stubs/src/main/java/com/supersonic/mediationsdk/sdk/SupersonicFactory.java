package com.supersonic.mediationsdk.sdk;

/** Stand-in for the Supersonic mediation SDK (not served by any registry here): hands out the one Supersonic instance. */
public class SupersonicFactory {
    private static Supersonic instance;

    /** The instance. */
    public static synchronized Supersonic a() {
        if (instance == null)
            instance = new Supersonic();
        return instance;
    }
}
