/*
 * Holds a log tag and an OkHttpClient, and declares no methods.
 */
package com.selravo.wallet.app.network;

import okhttp3.OkHttpClient;

public class DataSender {
    private final String tag = "DataSender";

    private OkHttpClient client = new OkHttpClient();
}
