/*
 * Builds the app's Retrofit interface once and hands the same object to every caller.
 */
package com.selravo.wallet.app.network;

import android.content.Context;

import com.selravo.wallet.app.utils.CLog;
import com.wildwallet.makemoney.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Holds the one RetroRequests of the process, made by Retrofit over OkHttp for the server address
 * in R.string.server_url. That address must end with "/".
 */
public class Rest {
    private static final String tag = "Rest";

    private static Rest instance;

    private final RetroRequests service;

    private Rest(Context context) {
        String serverUrl = context.getString(R.string.server_url);
        CLog.debug(tag, "server: " + serverUrl);
        // Retrofit's baseUrl throws when the address lacks the trailing "/", so a bad server_url
        // fails here, on the first getInstance call.
        service = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(new OkHttpClient())
                .build()
                .create(RetroRequests.class);
    }

    public static synchronized Rest getInstance(Context context) {
        // The service is built on the first call only. A later call's context is not used, and the
        // server address is never read again.
        if (instance == null) {
            instance = new Rest(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public RetroRequests getService() {
        return service;
    }
}
