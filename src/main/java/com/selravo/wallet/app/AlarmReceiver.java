/*
 * Schedules repeating broadcasts to this receiver and handles them when they fire. scheduleAlarm
 * builds the broadcast intent with the given action, and onReceive routes by that action. The
 * reminder action hands off to AlarmService, the daily action posts a notification, and any other
 * action is ignored.
 */
package com.selravo.wallet.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selravo.wallet.app.mng.LocalNotificationManager;
import com.selravo.wallet.app.utils.CLog;
import com.wildwallet.makemoney.R;

/**
 * Receives the app's alarms. The own-offer reminder (R.string.alarm_action) starts AlarmService,
 * which runs the payout check; "daily_notification" posts a notification whose tap opens
 * MainActivity with the refresh action.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String tag = "AlarmReceiver";
    private static final String dailyNotificationAction = "daily_notification";

    /**
     * Sets a repeating alarm that broadcasts the action to this receiver, first after one
     * interval. Request code 0 and the same action give the same PendingIntent, so scheduling an
     * action again replaces its earlier alarm.
     */
    public static void scheduleAlarm(Context context, String action, long intervalMs) {
        CLog.debug(tag, "scheduleAlarm: " + action + ", every " + intervalMs + " ms");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC counts wall-clock time and does not wake a sleeping device, so a due alarm may fire
        // late, when the device next wakes. With intervalMs 3,600,000, the first broadcast comes
        // an hour after the call and then about hourly.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMs,
                intervalMs, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CLog.debug(tag, "onReceive: " + action);
        // Calling equals on the resource string keeps a null action from throwing; a null action
        // simply matches neither branch.
        if (context.getString(R.string.alarm_action).equals(action)) {
            context.startService(new Intent(context, AlarmService.class));
        } else if (dailyNotificationAction.equals(action)) {
            // A null title shows the app name.
            LocalNotificationManager.notifyRefresh(context, null,
                    context.getString(R.string.credit_history_daily_reward),
                    LocalNotificationManager.notificationId);
        }
    }
}
