/*
 * Checks the local notifications the app posts, the alarm that posts one, and the install referrer
 * broadcast, all within the Robolectric application. Notifications are posted through
 * GcmIntentService and AlarmReceiver, then read back by id from the NotificationManager shadow,
 * and each one's tap intent is followed to see where it leads. Only the reward test registers an
 * account, since it also starts MainActivity, which fetches settings from the server. Shared state
 * is reset both before and after each test.
 */
package com.selravo.wallet.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selravo.wallet.app.network.ServerRequests;
import com.wildwallet.makemoney.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Local notifications, the daily alarm and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Captured once per test; getNotification(id) returns what was posted under that id.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        TestSupport.reset();
    }


    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void rewardNotificationOpensOwnOffers() throws Exception {
        // The server is needed because MainActivity, started below, fetches the settings.
        TestSupport.server();
        Account account = Account.getInstance(app);
        account.setAccountType(AccountType.FACEBOOK, "fb-" + UUID.randomUUID());
        assertTrue(ServerRequests.registerUser(account, app, null));

        // The third argument is the notification id, read back as 7 on the next line.
        GcmIntentService.showRewardMessage(app, 1, 7, "You got 100 credits", null);
        Notification n = notifications.getNotification(7);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals("You got 100 credits", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("run_our_offerwall", tap.getStringExtra("notif"));

        // Starting MainActivity with the tap intent opens OwnOffersActivity and clears the posted
        // notifications.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(OwnOffersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, notifications.size());
        // Waits for the settings fetch begun by MainActivity so it does not outlive the test into
        // tearDown's reset.
        TestSupport.waitFor("settings", () -> account.getName() != null);
    }

    @Test
    public void dailyAlarmPostsRefreshNotification() throws Exception {
        AlarmReceiver.scheduleAlarm(app, "daily_notification", 86400000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sending the alarm's PendingIntent stands in for the alarm going off; the idle that
        // follows lets the receiver post its notification.
        alarms.getNextScheduledAlarm().operation.send();
        TestSupport.idle();

        // 11 is the id under which the alarm path posts the notification.
        Notification n = notifications.getNotification(11);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals(app.getString(R.string.credit_history_daily_reward), shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("refresh", tap.getStringExtra("notif"));
        // With SINGLE_TOP, a MainActivity already on top gets the tap through onNewIntent, which
        // is the refresh path that MainActivityTest drives with newIntent.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // A notification with another id leaves this one's tap working.
        GcmIntentService.showRewardMessage(app, 1, 7, "You got 100 credits", null);
        assertFalse(shadowOf(n.contentIntent).isCanceled());
    }

    @Test
    public void installReferrerReachesTheSdk() {
        // The broadcast goes to the application, and the receiver stores the referrer under
        // sponsorpay_referrer in the sponsorpay preferences.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        TestSupport.idle();
        assertEquals("utm_source=friend", app.getSharedPreferences("sponsorpay", Context.MODE_PRIVATE)
                .getString("sponsorpay_referrer", null));
    }
}
