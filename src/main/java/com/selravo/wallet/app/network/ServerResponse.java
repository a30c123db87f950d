/*
 * Mutable result holder whose code starts at 0 and whose message starts empty.
 */
package com.selravo.wallet.app.network;

public class ServerResponse {
    public int code = 0;
    public String message = "";
}
