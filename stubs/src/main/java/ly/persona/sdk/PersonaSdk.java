package ly.persona.sdk;

import android.content.Context;

/** Stand-in for the Persona.ly SDK (not served by any registry here): showing the wall opens nothing. */
public class PersonaSdk {
    /** Starts the SDK for an app and user. */
    public static void a(Context context, String appKey, String userId) {
    }

    /** Shows the offer wall. */
    public static void h() {
    }
}
