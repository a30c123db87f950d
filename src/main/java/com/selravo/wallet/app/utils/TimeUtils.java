package com.selravo.wallet.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Formats a time in milliseconds with the pattern passed
     */
    public static String format(long unixTime, String pattern) {
        Date date = new Date(unixTime);
        // A new formatter per call means no SimpleDateFormat is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(date);
    }

}
