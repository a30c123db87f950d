/*
 * Exercises the Offers tab of MainActivity: what the offer rows do when clicked, which rows appear
 * for the server's sponsor switches, and the VUNGLE cooldown kept in the offers preferences. setUp
 * turns on every OffersManager flag through reflection, resets shared state and registers a fresh
 * account. launchMain starts the screen and blocks until the update_ui broadcast shows that the
 * offer lists have been rebuilt. click finds a row anywhere in the window by its OfferId tag, and
 * ids reads the tags of a container back in order. tearDown destroys the screen but does not reset
 * shared state.
 */
package com.selravo.wallet.app;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravo.wallet.app.fragments.EarnMoreFragment;
import com.selravo.wallet.app.mng.OffersManager;
import com.selravo.wallet.app.mng.OffersManager.OfferId;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.WalletServer;

import static com.selravo.wallet.app.mng.OffersManager.OfferId.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Offers tab, and the rules OffersManager's lists and the Vungle cooldown rest on. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // getFields returns the public fields, and setBoolean(null, ...) works only on static
        // boolean fields, so any other public field here would make it throw
        // IllegalArgumentException.
        for (Field flag : OffersManager.class.getFields()) { // the sponsor flags
            flag.setBoolean(null, true);
        }
        TestSupport.reset();
        account = Account.getInstance(app);
        account.setAccountType(AccountType.FACEBOOK, "fb-" + UUID.randomUUID());
        assertTrue(ServerRequests.registerUser(account, app, null));
    }

    @After
    public void tearDown() {
        // Null when launchMain never ran; otherwise the screen is taken down so its receivers and
        // dialogs do not carry into the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void offerRowsRunTheirOffers() throws Exception {
        launchMain();
        click(OUR_SPONSOR);
        // The start is awaited rather than checked at once, because the row opens
        // OwnOffersActivity only after work that finishes later.
        TestSupport.waitFor("own offers", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OwnOffersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(FYBER);
        TestSupport.waitFor("Fyber wall", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult wall = shadowOf(main).getNextStartedActivityForResult();
        // The wall is started for a result with request code 901.
        assertEquals(901, wall.requestCode);
        assertEquals("com.sponsorpay.publisher.OFFER_WALL", wall.intent.getAction());
        // Clearing the record is needed so the null checks after the proxy and blocked clicks see
        // only what those clicks started.
        shadowOf(main).clearNextStartedActivities();

        click(RATE_US);
        TestSupport.waitFor("rate-us dialog", () -> latestDialog(R.id.title, R.string.rate_us) != null);
        // OK on the rate-us dialog opens the app's store page; after the idle, the RATE_US row is
        // gone from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_button_ok).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.wildwallet.makemoney", store.getDataString());
        TestSupport.idle();
        assertFalse(ids(R.id.app_offers_container).contains(RATE_US));
        // The fetch runs inside the condition, so each poll asks the server again until the
        // credits equal DAY_BONUS plus RATE_US_REWARD; the credit count is checked only when the
        // fetch returns true.
        TestSupport.waitFor("rate-us reward", () -> ServerRequests.fetchUserAccountSettings(account, main)
                && account.getCreditsCount() == WalletServer.DAY_BONUS + WalletServer.RATE_US_REWARD);

        // Inside throughProxy, the OUR_SPONSOR click ends in the switch_off_proxy alert, and no
        // activity is started.
        TestSupport.throughProxy(() -> {
            click(OUR_SPONSOR);
            TestSupport.waitFor("proxy alert", () -> latestDialog(R.id.notice_message, R.string.switch_off_proxy) != null);
        });
        assertNull(shadowOf(main).getNextStartedActivity());

        // Setting blocked on the account makes the same click show only the err_account_blocked
        // toast.
        account.blocked = true;
        click(OUR_SPONSOR);
        String blocked = app.getString(R.string.err_account_blocked);
        TestSupport.waitFor("blocked toast", () -> blocked.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The share row leaves the Offers tab and puts EarnMoreFragment in the container.
        main.findViewById(R.id.share_get_credits).performClick();
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EarnMoreFragment);
    }

    @Test
    public void listsFollowTheSponsorFlags() {
        WalletServer server = TestSupport.server();
        int[] off = {1, 7, 8}; // Fyber, Vungle, own offers
        // The server keeps the switches after this test, so the finally block turns all three back
        // on even if launch fails. The lists are read after it from views built while they were
        // off.
        try {
            for (int id : off) {
                server.setSponsor(id, false);
            }
            launchMain();
        } finally {
            for (int id : off) {
                server.setSponsor(id, true);
            }
        }
        // ids keeps child order, so this assertion also fixes the order of the rows.
        assertEquals(List.of(BY_MOBIS, WHITE_MOBI, SUPERSONIC, TRIAL_PAY, NATIVEX, TOKEN_ADS, PERSONA, RATE_US),
                ids(R.id.app_offers_container));
        assertEquals(List.of(AD_COLONY), ids(R.id.video_offers_container));
    }

    @Test
    public void vunglePlaysAtMostOnceIn15Minutes() {
        SharedPreferences prefs = app.getSharedPreferences("offers", Context.MODE_PRIVATE);
        // 14 minutes ago is inside the 15-minute window, so the play is refused with
        // no_video_offers and vungle_time stays as it was.
        long lastPlay = System.currentTimeMillis() - 14 * 60_000L;
        prefs.edit().putLong("vungle_time", lastPlay).commit();
        launchMain(); // OffersManager.initialize reads the last play time
        OffersManager offers = OffersManager.getInstance();
        String noVideos = app.getString(R.string.no_video_offers);
        offers.runOffer(VUNGLE);
        assertEquals(noVideos, ShadowToast.getTextOfLatestToast());
        assertEquals(lastPlay, prefs.getLong("vungle_time", 0));

        // 14 plus 2 makes the last play 16 minutes ago. initialize reads the time again, and the
        // play goes ahead with no toast and writes the current time. That time is about lastPlay +
        // 16 minutes, which passes the check against lastPlay + 15 minutes.
        lastPlay -= 2 * 60_000L;
        prefs.edit().putLong("vungle_time", lastPlay).commit();
        offers.initialize(main);
        // Clears the toast record, so the null check below sees only what this play shows.
        ShadowToast.reset();
        offers.runOffer(VUNGLE);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(prefs.getLong("vungle_time", 0) > lastPlay + 15 * 60_000L);

        // The last play is now moments ago, so a second play right away is refused again.
        offers.runOffer(VUNGLE);
        assertEquals(noVideos, ShadowToast.getTextOfLatestToast());
    }

    /** Starts the main screen and waits until its get_settings has rebuilt the offer lists. */
    private void launchMain() {
        // An array, because the anonymous receiver cannot assign to a local variable. The receiver
        // is registered before the activity is built, so an early update_ui cannot be missed.
        boolean[] updated = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated[0] = true;
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("update_ui"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.waitFor("settings", () -> updated[0]);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    private void click(OfferId id) {
        // Searches the whole window by tag, so the row need not be on the visible tab; a missing
        // row throws NullPointerException here.
        main.getWindow().getDecorView().findViewWithTag(id).performClick();
    }

    private List<OfferId> ids(int container) {
        List<OfferId> ids = new ArrayList<>();
        ViewGroup rows = main.findViewById(container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Children without an OfferId tag are skipped, so only offer rows are listed.
            if (rows.getChildAt(i).getTag() instanceof OfferId) {
                ids.add((OfferId) rows.getChildAt(i).getTag());
            }
        }
        return ids;
    }

    /** The dialog shown last, if it is showing the text in the view. */
    private Dialog latestDialog(int view, int text) {
        // Looks only at the last dialog shown; it returns null when there is none, when it lacks
        // the view, when it is dismissed, or when its text differs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView shown = dialog == null ? null : dialog.findViewById(view);
        return shown != null && dialog.isShowing() && app.getString(text).contentEquals(shown.getText()) ? dialog : null;
    }
}
