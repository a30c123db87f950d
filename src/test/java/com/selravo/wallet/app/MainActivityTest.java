/*
 * Drives MainActivity under Robolectric against the server from TestSupport.server(), checking
 * what the screen does on launch and how it reacts to local broadcasts and new intents. setUp
 * clears shared state, turns off both OffersManager sponsor flags and registers a fresh FACEBOOK
 * account, so every test starts as a first run. launch() builds the activity and blocks until
 * get_settings has filled in the account name and the progress dialog has closed. The helpers
 * shown and dialog find showing dialogs by their notice_message text, or by a progress view when
 * the text is null. send posts a local broadcast and then drains the loopers, and tearDown resets
 * the shared state again.
 */
package com.selravo.wallet.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.selravo.wallet.app.fragments.EarnMoreFragment;
import com.selravo.wallet.app.fragments.OffersFragment;
import com.selravo.wallet.app.fragments.RewardsFragment;
import com.selravo.wallet.app.fragments.SettingsFragment;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.mng.OffersManager;
import com.selravo.wallet.app.network.ServerRequests;
import com.wildwallet.makemoney.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application from RuntimeEnvironment, used for strings, system services and the local
     * broadcast manager.
     */
    private Application app;
    /**
     * The Account singleton; its name doubles as the signal that a settings fetch has finished.
     */
    private Account account;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Both flags start false, so the check that they are true after launch shows get_settings
        // set them rather than an earlier test.
        OffersManager.fyberEnabled = false;
        OffersManager.ourSponsorEnabled = false;
        account = Account.getInstance(app);
        // A new random id gives each test its own user on the server, so first-run state such as
        // the bonus dialog and the day bonus applies to every test.
        account.setAccountType(AccountType.FACEBOOK, "fb-" + UUID.randomUUID());
        // Registration must succeed before anything else; the test fails here otherwise.
        assertTrue(ServerRequests.registerUser(account, app, null));
    }


    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /**
     * Clearing the name first makes a non-null name mean that this launch's get_settings has
     * completed, not the registration in setUp. Waiting for the progress dialog to close as well
     * lets callers assert on the settled screen.
     */
    private ActivityController<MainActivity> launch() {
        account.setName(null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("settings", () -> account.getName() != null);
        TestSupport.waitFor("progress closed", () -> dialog(null) == null);
        return c;
    }

    /** The showing dialogs with that message, or (text null) the showing progress dialogs. */
    private static List<Dialog> shown(String text) {
        // ShadowDialog.getShownDialogs keeps dialogs that were dismissed, so the isShowing check
        // is what limits the result to dialogs still on screen.
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(R.id.notice_message);
            // getText returns a CharSequence, so contentEquals compares characters rather than
            // String identity; a dialog without notice_message never matches a text.
            if (d.isShowing() && (text == null ? d.findViewById(R.id.progress) != null
                    : m != null && text.contentEquals(m.getText()))) {
                found.add(d);
            }
        }
        return found;
    }

    /**
     * Returns the first match, or null when nothing matches, which callers use as the check that a
     * dialog has closed.
     */
    private static Dialog dialog(String text) {
        List<Dialog> found = shown(text);
        return found.isEmpty() ? null : found.get(0);
    }

    private void send(Intent intent) {
        // LocalBroadcastManager delivers on the main looper rather than inside sendBroadcast, so
        // the idle that follows is what lets receivers run before the caller asserts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        TestSupport.idle();
    }

    private String score(MainActivity a) {
        // Reads the on-screen total, which the count-up animates and so can lag behind
        // account.getCreditsCount().
        return ((TextView) a.findViewById(R.id.score_count)).getText().toString();
    }

    @Test
    public void resumeFetchesSettingsWithFirstRunAndDailyBonus() {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        // first run: bonus dialog and the daily alarm, once, every 24 h
        assertNotNull(dialog(app.getString(R.string.bonus_credits)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm: the daily one, read from the AlarmManager shadow.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(86400000L, daily.interval);
        // The PendingIntent's saved intent is what identifies this alarm as the daily
        // notification.
        assertEquals("daily_notification", shadowOf(daily.operation).getSavedIntent().getAction());
        // get_settings: profile, flags, sponsors; the day bonus (20) is shown and held back
        assertEquals("Facebook user " + account.getId(), account.getName());
        assertNotNull(account.getInvitationCode());
        assertTrue(OffersManager.fyberEnabled && OffersManager.ourSponsorEnabled && account.isSocialRewardsEnabled());
        // The credits and the shown score stay at 0 until the bonus dialog's OK is tapped.
        assertEquals(0, account.getCreditsCount());
        assertEquals("0", score(a));
        // The daily_bonus string holds the placeholder xxx, replaced here by the amount 20.
        Dialog bonus = dialog(app.getString(R.string.daily_bonus).replace("xxx", "20"));
        bonus.findViewById(R.id.notice_button_ok).performClick();
        // the count-up ends on the new total, which the account keeps
        TestSupport.waitFor("count-up", () -> "20".equals(score(a)) && account.getCreditsCount() == 20);

        // the next launch: no first-run dialog, no second day bonus, no new alarm
        c.pause().stop();
        // Clearing the dialog record means the checks below see only dialogs from the second
        // launch.
        ShadowDialog.reset();
        MainActivity b = launch().get();
        assertEquals("20", score(b));
        assertNull(dialog(app.getString(R.string.bonus_credits)));
        assertNull(dialog(app.getString(R.string.daily_bonus).replace("xxx", "20")));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void newerAppVersionOnTheServerAsksForAnUpdate() {
        // Reporting 1.1 from the server triggers the update dialog; the finally block puts 1.0
        // back so later tests do not get it even when an assertion fails.
        TestSupport.server().setNewestVersion("1.1");
        try {
            MainActivity a = launch().get();
            TestSupport.waitFor("update dialog", () -> dialog(app.getString(R.string.need_update)) != null);
            dialog(app.getString(R.string.need_update)).findViewById(R.id.notice_button_ok).performClick();
            // Tapping OK starts a VIEW intent for this package's store page and finishes the
            // screen.
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
            assertTrue(a.isFinishing());
        } finally {
            TestSupport.server().setNewestVersion("1.0");
        }
    }

    @Test
    public void tabsSwitchFragmentsAndBackAsksBeforeExit() {
        MainActivity a = launch().get();
        // Closes the dialogs from launch so they do not cover the tab clicks or the exit-dialog
        // lookups.
        AlertDialogManager.dismissAll();
        // tabs and shown are paired by index: clicking tabs[i] must put shown[i] into the
        // container.
        int[] tabs = {R.id.tab_rewards, R.id.tab_earn_more, R.id.tab_settings, R.id.tab_affers};
        Class<?>[] shown = {RewardsFragment.class, EarnMoreFragment.class, SettingsFragment.class, OffersFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            TestSupport.idle();
            assertEquals(shown[i], a.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
        // The broadcast switches tabs by a TabsMenu value instead of a click.
        send(new Intent("main_menu_tabs_changed").putExtra("tab_name", MainActivity.TabsMenu.EARN_MORE));
        assertEquals(EarnMoreFragment.class, a.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        // The first back returns from EarnMoreFragment to the Offers tab without asking; only a
        // back pressed on the Offers tab shows exit_approve.
        a.onBackPressed();
        TestSupport.idle();
        assertEquals(OffersFragment.class, a.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertNull(dialog(app.getString(R.string.exit_approve)));
        a.onBackPressed();
        Dialog exit = dialog(app.getString(R.string.exit_approve));
        // Cancel keeps the activity running; OK on a second exit dialog finishes it.
        exit.findViewById(R.id.notice_button_cancel).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        dialog(app.getString(R.string.exit_approve)).findViewById(R.id.notice_button_ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void progressOfASettingsFetchClosesWithTheScreen() {
        ActivityController<MainActivity> c;
        // Held, so the fetch is still running when the screen goes.
        synchronized (TestSupport.server()) {
            // Built directly rather than through launch(), since launch() would wait for the very
            // fetch that the lock holds back.
            c = Robolectric.buildActivity(MainActivity.class).setup();
            Dialog progress = dialog(null);
            assertNotNull(progress);
            c.pause().stop().destroy();
            // Destroying the screen must dismiss the progress dialog it owns while the fetch is
            // still under way.
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void localBroadcastsReachTheScreen() {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        // Dismisses the launch dialogs so each broadcast below is checked against a clean set.
        AlertDialogManager.dismissAll();

        send(new Intent("show_progress"));
        assertNotNull(dialog(null));
        send(new Intent("close_progress"));
        assertNull(dialog(null));

        send(new Intent("show_toast").putExtra("msg", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        send(new Intent("show_simple_alert").putExtra("msg", "simple"));
        assertNotNull(dialog("simple"));
        send(new Intent("err_invalid_input_params"));
        assertNotNull(dialog(app.getString(R.string.err_invalid_input_params)));
        send(new Intent("dont_get_400_credits").putExtra("msg", "earn 400"));
        assertNotNull(dialog("earn 400"));
        send(new Intent("load_new_app").putExtra("msg", "new app").putExtra("link", "http://x/"));
        assertNotNull(dialog("new app"));
        // a no-internet dialog is not stacked on one already showing
        send(new Intent("no_internet"));
        send(new Intent("no_internet_close"));
        assertEquals(1, shown(app.getString(R.string.no_internet_connection)).size());

        // "request_settings" and the notification's "refresh" fetch the settings again
        account.setName(null);
        send(new Intent("request_settings"));
        TestSupport.waitFor("request_settings", () -> account.getName() != null);
        account.setName(null);
        // newIntent delivers the intent to the running activity, as a tap on a notification does.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("notif", "refresh"));
        TestSupport.waitFor("refresh", () -> account.getName() != null);
        // run_our_offerwall starts OwnOffersActivity instead of fetching settings.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("notif", "run_our_offerwall"));
        assertEquals(OwnOffersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
