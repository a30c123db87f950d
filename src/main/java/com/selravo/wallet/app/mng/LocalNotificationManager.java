/*
 * Posts status-bar notifications that reopen MainActivity with a string extra telling it what to
 * do: refresh or open the offerwall. The public methods build that intent and hand it to
 * showNotification, which builds the notification, wraps the intent in a PendingIntent keyed by
 * the notification id and posts it under the same id.
 */
package com.selravo.wallet.app.mng;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.selravo.wallet.app.MainActivity;
import com.wildwallet.makemoney.R;

public class LocalNotificationManager {

    /**
     * MainActivity gets the extra under this key; refreshAction and offerwallAction are the two
     * values set here.
     */
    public static String extraKey = "notif";
    public static String refreshAction = "refresh";
    public static String offerwallAction = "run_our_offerwall";

    public static int notificationId = 11;

    /**
     * A later call with the same notification id replaces the earlier notification.
     */
    public static void notifyRefresh(final Context ctx, final String title, final String text, final int notificationId) {
        final Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra(extraKey, refreshAction);
        // SINGLE_TOP makes Android deliver the intent through onNewIntent to a MainActivity
        // already at the top of the task instead of starting a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showNotification(ctx, title, text, intent, notificationId);
    }

    public static void notifyRefreshWithId(final Context ctx, final String title, final String text,
                                           final int notificationId, final int priority) {
        final Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra(extraKey, refreshAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showNotification(ctx, title, text, intent, notificationId);
    }

    public static void notifyOfferwall(final Context ctx, final String title, final String text, final int notificationId) {
        final Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra(extraKey, offerwallAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showNotification(ctx, title, text, intent, notificationId);
    }

    private static void showNotification(final Context ctx, final String title, final String text,
                                         final Intent intent, final int notificationId) {
        final Resources res = ctx.getResources();
        final Bitmap icon = BitmapFactory.decodeResource(res,
                R.drawable.ic_launcher);
        // The launcher icon is scaled to the platform's large-icon size; getDimension returns
        // pixels as a float, which the cast truncates.
        final int largeIconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        final int largeIconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        final Bitmap largeIcon = Bitmap.createScaledBitmap(icon, largeIconWidth, largeIconHeight, false);

        final NotificationCompat.Builder mBuilder;
        // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the same request code and
        // intent before making a new one, so the newest extras are delivered; setAutoCancel
        // removes the notification once tapped. The vibrate pattern holds only a zero start delay,
        // and DEFAULT_VIBRATE is not among the defaults.
        mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(largeIcon)
                        .setAutoCancel(true)
                        .setTicker(text)
                        .setContentText(text)
                        // The id is the request code, so replacing this notification's intent
                        // leaves the intents of notifications with other ids working.
                        .setContentIntent(PendingIntent.getActivity(ctx, notificationId, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT))
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setVibrate(new long[]{0L});

        // A null title shows app_name instead; an empty string is kept as it is.
        if (title != null) {
            mBuilder.setContentTitle(title);
        } else {
            mBuilder.setContentTitle(ctx.getString(R.string.app_name));
        }

        final Notification n = mBuilder.build();
        final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, n);
    }


}
