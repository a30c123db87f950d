/*
 * Routes a reward message to one of two LocalNotificationManager notifications, chosen by its
 * type.
 */
package com.selravo.wallet.app;

import android.content.Context;

import com.selravo.wallet.app.mng.LocalNotificationManager;
import com.selravo.wallet.app.utils.CLog;

/**
 * Shows reward messages as local notifications.
 */
public class GcmIntentService {
    private static final String tag = "GcmIntentService";

    /**
     * Type 1 opens the own-offer wall when tapped; any other type refreshes the main screen.
     * A null title shows the app name.
     */
    public static void showRewardMessage(Context context, int type, int notificationId, String message, String title) {
        CLog.debug(tag, "showRewardMessage: " + type + ", " + message);
        // The same title, message and id go to either path, so the type decides only which screen
        // the tap opens.
        if (type == 1) {
            LocalNotificationManager.notifyOfferwall(context, title, message, notificationId);
        } else {
            LocalNotificationManager.notifyRefresh(context, title, message, notificationId);
        }
    }
}
