package com.selravo.wallet.app.utils;

/**
 * Process-wide values: the push registration ID and the device id that requests send. Both are
 * null until assigned, and lost when the process dies.
 */
public class GlobalData {
    public static String registrationId = null;
    public static String deviceId = null;

}
