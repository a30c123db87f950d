/*
 * Covers OwnOffersActivity's list of offered apps, what a tap on a row does, and the payouts that
 * OwnOffersActivity.OwnOfferAppChecker makes for stored clicks. The list holds those of APP1 to
 * APP3 that the package manager shadow does not report as installed, so install and deletePackage
 * decide both what is listed and what pays. A tap confirms a dialog, opens the store, stores an
 * OwnOfferItem in DBHelper, schedules the reminder alarm and sends the click on a thread named
 * sendClickAsync; waitForThread polls until such a named thread is gone. The type tests skip the
 * screen: they store items with click times in the past and run check() directly. Offer ids 1 to 3
 * go with APP1 to APP3.
 */
package com.selravo.wallet.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selravo.wallet.app.items.OwnOfferItem;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.receivers.InstalledAppsReceiver;
import com.wildwallet.makemoney.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own offers list and tap, the own-offer payout by OwnOfferAppChecker, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class OwnOffersTest {
    private static final String APP1 = "com.example.offerapp1", APP2 = "com.example.offerapp2", APP3 = "com.example.offerapp3";
    /**
     * Durations in milliseconds, for click times and alarm times.
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN;
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.reset();
        // The activity keeps static state, so an offer or resumed flag from an earlier test would
        // otherwise change this test's payouts. isResumed is not reachable directly, so
        // ReflectionHelpers sets it.
        OwnOffersActivity.currentOffer = null;
        ReflectionHelpers.setStaticField(OwnOffersActivity.class, "isResumed", false);
        account = Account.getInstance(app);
        account.setAccountType(AccountType.FACEBOOK, "fb-" + UUID.randomUUID());
        assertTrue(ServerRequests.registerUser(account, app, null));
    }

    @Test
    public void listsUninstalledOffersAndStoresTheTappedOne() {
        // APP3 is installed before the screen opens, so only APP1 and APP2 are listed.
        install(APP3);
        OwnOffersActivity activity = open().get();
        ListView list = activity.findViewById(R.id.offer_list);
        assertEquals(List.of(APP1, APP2), packages(list));

        // Taken before the tap, so the stored click time must not be earlier.
        long clicked = System.currentTimeMillis();
        tap(list, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + APP1, store.getDataString());
        assertEquals(1, stored().size());
        OwnOfferItem offer = stored().get(0);
        assertEquals(List.of(APP1, 1, account.getId()), List.of(offer.getAppPackage(), offer.getType(), offer.getUserId()));
        assertTrue(offer.getClickTime() >= clicked);
        // The reminder is due 10 minutes after the click, within one second.
        assertEquals(offer.getClickTime() + 10 * MIN, reminder().triggerAtTime, 1000);
        // Waiting for the click thread makes sure the server has the click before completeOwnOffer
        // asks for its reward.
        waitForThread("sendClickAsync");
        assertEquals(100, ServerRequests.completeOwnOffer(account, app, offer)); // the click was counted
    }

    @Test
    public void emptyListRefreshesAndRefersFriends() {
        install(APP1);
        install(APP2);
        install(APP3);
        OwnOffersActivity activity = open().get();
        ListView list = activity.findViewById(R.id.offer_list);
        // With all three apps installed, the list is empty and the empty view shows instead.
        assertEquals(List.of(), packages(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        // After APP3 is removed, the refresh lists it again; the wait is needed because the
        // refresh completes later.
        shadowOf(app.getPackageManager()).deletePackage(APP3);
        activity.findViewById(R.id.refresh_offers).performClick();
        TestSupport.waitFor("refreshed offers", () -> packages(list).equals(List.of(APP3)));

        List<Object> tabs = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tabs.add(intent.getSerializableExtra("tab_name"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("main_menu_tabs_changed"));
        activity.findViewById(R.id.refer_friends).performClick();
        assertTrue(activity.isFinishing());
        // Advancing the main looper 100 ms lets a broadcast posted now, or within that time, reach
        // the receiver before it is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        assertEquals(List.of(MainActivity.TabsMenu.EARN_MORE), tabs);
    }

    /** The offered app gets installed while the store covers the offers screen: paid by notification after 10 s. */
    @Test
    public void installingTheOfferedAppPaysByNotification() {
        ActivityController<OwnOffersActivity> own = open();
        tap(own.get().findViewById(R.id.offer_list), 0);
        waitForThread("sendClickAsync");
        // Pausing and stopping the screen is what stands in for the store covering it.
        own.pause().stop();

        install(APP1);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP1))
                .setClass(app, InstalledAppsReceiver.class)); // as the system hands it to the manifest's receiver
        // The payout arrives as a notification because the offers screen is not resumed; it
        // credits 100 and removes the stored click.
        TestSupport.waitFor("payout", () -> notified("You just received 100 credits!"));
        assertEquals(100, account.getCreditsCount());
        assertTrue(stored().isEmpty());
    }

    /** The reminder alarm pays on the resumed main screen; returning to the offers screen pays there. */
    @Test
    public void reminderAlarmAndReturnToOffersPayWithDialogs() {
        ActivityController<OwnOffersActivity> own = open();
        ListView list = own.get().findViewById(R.id.offer_list);
        tap(list, 0);
        waitForThread("sendClickAsync");
        own.pause().stop();
        install(APP1);
        // The main screen is started and resumed, so the reminder's payout has a screen on which
        // to show its dialog.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(reminder());
        TestSupport.idle();
        ComponentName alarmService = new ComponentName(app, AlarmService.class);
        Intent service = shadowOf(app).getAllStartedServices().stream() // the Facebook SDK starts its own too
                .filter(i -> alarmService.equals(i.getComponent())).findFirst().get();
        // The alarm only records a started service, so AlarmService is built with that intent and
        // its command is run here.
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor("dialog on the main screen", () -> shownOn(main.get(), "You just received 100 credits!"));

        main.pause().stop();
        // Resuming the offers screen reloads the list; APP1, now installed, drops out, leaving
        // APP2 at position 0 and APP3 at position 1.
        own.restart().resume();
        TestSupport.waitFor("offer 1 dropped", () -> packages(list).equals(List.of(APP2, APP3)));
        tap(list, 1);
        waitForThread("sendClickAsync");
        own.pause().stop();
        install(APP3);
        // Resuming with APP3 installed pays its 60 credits in a dialog on the offers screen
        // itself.
        own.restart().resume();
        TestSupport.waitFor("dialog on the offers screen", () -> shownOn(own.get(), "You just received 60 credits!"));
    }

    @Test
    public void type1OfferPaysOnlyIfInstalledWithin15Minutes() throws Exception {
        // The clicks for offers 1 and 3 must reach the server before it pays their rewards.
        sendClicks(1, 3);
        install(APP1);
        // 14 minutes is inside the 15-minute window, so APP1 pays 100.
        store(1, APP1, 1, 14 * MIN, false);
        store(3, APP3, 1, 5 * MIN, false); // not installed: dropped
        assertEquals(100, check());
        assertTrue(stored().isEmpty());

        install(APP3);
        // 16 minutes is past the 15-minute window, so nothing is paid and the row is removed.
        store(3, APP3, 1, 16 * MIN, false); // too late
        assertEquals(0, check());
        assertTrue(stored().isEmpty());

        store(3, APP3, 1, 5 * MIN, false);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the check pays nothing, keeps the row and posts the
        // can_get_credits notification; once the network is back, the same row pays 60.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, check());
        assertEquals(1, stored().size());
        assertTrue(notified(app.getString(R.string.can_get_credits)));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(60, check());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void type2OfferPaysOnInstallAndAgainAfter74Hours() throws Exception {
        sendClicks(2);
        install(APP2);
        store(2, APP2, 2, 5 * MIN, false);
        // Taken before the check, so the reminder for the second stage is expected at 74 hours
        // from now, within 5 seconds.
        long now = System.currentTimeMillis();
        // A type-2 install pays 150 at once, marks the row rewarded and keeps it for the second
        // stage.
        assertEquals(150, check());
        assertTrue(stored().get(0).isRewarded());
        assertEquals(now + 74 * HOUR, reminder().triggerAtTime, 5000);
        // A row already marked rewarded pays no first stage again.
        assertEquals(0, check()); // the first stage pays once
        assertEquals(1, stored().size());

        store(2, APP2, 2, 73 * HOUR, true); // between the stages: kept
        assertEquals(0, check());
        assertEquals(1, stored().size());

        // 75 hours is past 74 and within the day after, so the rewarded row pays 150 a second time
        // and is removed.
        store(2, APP2, 2, 75 * HOUR, true);
        assertEquals(150, check());
        assertTrue(stored().isEmpty());

        store(2, APP2, 2, 99 * HOUR, true); // the day after 74 h is over
        assertEquals(0, check());
        assertTrue(stored().isEmpty());

        // Once APP2 is uninstalled, a row inside the second-stage window pays nothing and is
        // dropped.
        shadowOf(app.getPackageManager()).deletePackage(APP2);
        store(2, APP2, 2, 75 * HOUR, true);
        assertEquals(0, check());
        assertTrue(stored().isEmpty());
    }

    /**
     * The list's empty view is set once the offers have loaded, which is the signal waited for
     * here. The installedAppsCheck thread is then awaited so the list has settled.
     */
    private ActivityController<OwnOffersActivity> open() {
        ActivityController<OwnOffersActivity> controller = Robolectric.buildActivity(OwnOffersActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.offer_list);
        TestSupport.waitFor("own offers", () -> list.getEmptyView() != null);
        waitForThread("installedAppsCheck");
        return controller;
    }

    private void tap(ListView list, int position) {
        // The row view comes from the adapter, as the list would build it. The confirmation that
        // the tap opens is the latest dialog, and its OK goes on to open the store.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_button_ok).performClick();
    }

    private static List<String> packages(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((OwnOfferItem) list.getAdapter().getItem(i)).getAppPackage());
        }
        return names;
    }

    private static boolean shownOn(android.app.Activity activity, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.notice_message);
            // A dialog's context wraps the activity it was created for, so comparing the base
            // context ties the dialog to one screen and ignores dialogs on the other.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity && message != null
                    && text.contentEquals(message.getText())) {
                return true;
            }
        }
        return false;
    }

    private boolean notified(String text) {
        // Looks at every posted notification; String.valueOf turns a missing text into the string
        // null, which matches none of the texts used here.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    private static void waitForThread(String name) {
        // Passes at once when no thread of that name is alive, including one not yet started. The
        // idle afterwards runs the main-thread work the thread posted.
        TestSupport.waitFor(name, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(name)));
        TestSupport.idle();
    }

    private void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ScheduledAlarm reminder() {
        // Picks the alarm whose saved intent has the alarm_action action; get() throws when no
        // such alarm is scheduled.
        String action = app.getString(R.string.alarm_action);
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
    }

    private void sendClicks(int... offerIds) {
        // Each click is awaited before the next is sent, because every click runs on a thread of
        // the same name.
        for (int id : offerIds) {
            ServerRequests.sendClickAsync(account, app, id);
            waitForThread("sendClickAsync");
        }
    }

    private void store(int offerId, String name, int type, long clickedAgo, boolean rewarded) {
        OwnOfferItem offer = new OwnOfferItem();
        offer.setOfferId(offerId);
        offer.setUserId(account.getId());
        offer.setAppPackage(name);
        offer.setType(type);
        // clickedAgo is turned into an earlier click time; for example 14 * MIN puts the click
        // 840000 ms before now.
        offer.setClickTime(System.currentTimeMillis() - clickedAgo);
        offer.setRewarded(rewarded);
        DBHelper.getInstance(app).insertOffer(offer);
    }

    private List<OwnOfferItem> stored() {
        return DBHelper.getInstance(app).getAllOffers();
    }

    /** Runs the payout check as AlarmService does and returns the reward it paid. */
    private int check() throws Exception {
        // The task is started here instead of by AlarmService. Once FINISHED, get() returns the
        // reward at once, and a failure inside the task is thrown from check as an
        // ExecutionException.
        AsyncTask<Void, Void, Integer> task = new OwnOffersActivity.OwnOfferAppChecker(app).execute();
        TestSupport.waitFor("payout check", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task.get();
    }
}
