package com.selravo.wallet.app.utils;

/**
 * Process-wide tokens, null until assigned. They are lost when the process dies.
 */
public class GlobalData {
    public static String accessToken = null;
    public static String refreshToken = null;

}
