/*
 * Drives MainActivity under Robolectric against the test server and checks both what the screens
 * show and the balance the server reports afterwards. Every test registers a fresh account in
 * setUp and seeds server state straight through post (settings, referrals, redemptions). It then
 * calls open, which builds the activity and waits until the score shows the expected credits
 * before any tab or row is tapped. The helpers tab, row and edit click and then drain the main
 * looper through TestSupport.idle, so assertions see the finished UI. Shadow dialogs and toasts
 * carry what the user sees, and get_settings is read back to confirm effects on the server.
 */
package com.selravo.wallet.app;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selravo.wallet.app.fragments.CreditHistoryFragment;
import com.selravo.wallet.app.fragments.TextFragment;
import com.selravo.wallet.app.network.ServerRequests;
import com.wildwallet.makemoney.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Rewards tab and its redeem form; the Settings tab, its credit history, FAQ and terms. */
@RunWith(RobolectricTestRunner.class)
public class RewardsSettingsTest {
    /**
     * Shared context for resources, the Account singleton and the local broadcast manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same singleton the activity reads, so post acts as the user the screens show.
     */
    private Account account;
    /**
     * Kept so tapThenClose can pause, stop and destroy the activity while a request is still
     * pending.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // The server is fetched before reset, and registration has to succeed here because post
        // signs every request with this account's id and verifying code.
        TestSupport.server();
        TestSupport.reset();
        account = Account.getInstance(app);
        // A random token gives each test a distinct server user, so credits never carry over
        // between tests.
        account.setAccountType(AccountType.FACEBOOK, "fb-" + UUID.randomUUID());
        assertTrue(ServerRequests.registerUser(account, app, null));
    }

    // The Rewards tab and its redeem form.

    @Test
    public void redeemSocialRewardReducesServerBalance() throws Exception {
        referrals(3); // with the day bonus: 620 credits
        // 620 is 20 from the day bonus plus 3 referrals at 200 each.
        open(620);
        tab(R.id.tab_rewards);
        assertEquals(View.VISIBLE, main.findViewById(R.id.social_rewards).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.gift_card_rewards).getVisibility());
        row(R.id.social_rewards_container); // Facebook followers, 500
        ((EditText) main.findViewById(R.id.reward_enter_account)).setText("https://facebook.com/mypage");
        main.findViewById(R.id.reward_login).performClick();
        // The redeem answer arrives asynchronously, so the test polls for the success dialog
        // instead of asserting at once.
        TestSupport.waitFor("the success dialog", () -> app.getString(R.string.success_redeem).equals(latestDialogText()));
        assertNull("the form is left", main.findViewById(R.id.reward_enter_account));
        // 620 minus the 500 the reward costs leaves 120, which shows the server deducted it.
        assertEquals(120, post("get_settings").getInt("total_credits"));
    }

    @Test
    public void formsPrefillAndPaypalChecksEmailThenBalanceBeforeRedeem() throws Exception {
        post("set_settings", "paypal_acc", "me@pay.example", "redeem_email", "cards@mail.example");
        // Reading settings takes the day bonus, so the score open waits for is 20.
        post("get_settings");
        open(20);
        tab(R.id.tab_rewards);
        row(R.id.gift_card_rewards_container); // Steam wallet card
        assertEquals("cards@mail.example", ((EditText) main.findViewById(R.id.reward_enter_account)).getText().toString());
        // Back closes the Steam form, and idle lets that finish before the next row is tapped.
        main.onBackPressed();
        TestSupport.idle();
        row(R.id.paypal_rewards_container); // PayPal $5, 5000
        EditText input = main.findViewById(R.id.reward_enter_account);
        assertEquals("me@pay.example", input.getText().toString());
        // Empty input yields enter_valid_data, while the missing @ and the double dot both yield
        // enter_valid_email.
        for (String bad : new String[]{"no-at-sign", "a..b@pay.example", ""}) {
            input.setText(bad);
            main.findViewById(R.id.reward_login).performClick();
            assertEquals(app.getString(bad.isEmpty() ? R.string.enter_valid_data : R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        }
        input.setText("new@pay.example");
        main.findViewById(R.id.reward_login).performClick();
        // refused at once from the local balance (20 < 5000), with no request
        assertEquals(app.getString(R.string.not_enough_credits), ShadowToast.getTextOfLatestToast());
        // The address is stored on the account even though the redeem itself was refused.
        assertEquals("a valid address is kept for the next form", "new@pay.example", account.getPaypalAccount());
        // After idle the form is still open, and the server's total_reward of 0 confirms no redeem
        // was recorded.
        TestSupport.idle();
        assertNotNull(main.findViewById(R.id.reward_enter_account));
        assertEquals(0, post("get_settings").getInt("total_reward"));
    }

    @Test
    public void sectionsFollowAccountFlagsAndBlockedAccountGetsToast() throws Exception {
        // Takes the day bonus, giving the 20 credits that open waits for.
        post("get_settings");
        open(20);
        // The flags change after open but before the tab is shown, so the Rewards tab reads them
        // when it is drawn.
        account.setSocialRewardsEnabled(false);
        account.blocked = true; // as status 30 sets it
        tab(R.id.tab_rewards);
        assertEquals(View.GONE, main.findViewById(R.id.social_rewards).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.gift_card_rewards).getVisibility());
        // A blocked account gets the toast instead of the form even for a visible section.
        row(R.id.paypal_rewards_container);
        assertEquals(app.getString(R.string.err_account_blocked), ShadowToast.getTextOfLatestToast());
        assertNull("no redeem form", main.findViewById(R.id.reward_enter_account));
    }

    // The Settings tab, its credit history, FAQ and terms.

    @Test
    public void profileInvitationCodeAccountFieldsSupportAndSwitchAccount() throws Exception {
        // The friend's own code is read by posting as the friend, using its id and verifying_code
        // pairs.
        JSONObject friend = user();
        String friendCode = post("get_settings", "id", friend.getString("id"), "verifying_code", friend.getString("verifying_code")).getString("invitation_code");
        openSettings(20);
        // The name label is name_dp, a space, then the account name.
        assertEquals(app.getString(R.string.name_dp) + " " + account.getName(), ((TextView) main.findViewById(R.id.name)).getText().toString());
        ImageView photo = main.findViewById(R.id.photo);
        // Waits until the photo bitmap is both in the loader's memory cache and drawn at 96 px
        // wide.
        TestSupport.waitFor("the photo", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(account.getPhotoUrl(), ImageLoader.getInstance().getMemoryCache()).isEmpty()
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96); // the server's 96 px image, not the 48 px placeholder

        ((EditText) main.findViewById(R.id.input_inv_code)).setText(friendCode);
        main.findViewById(R.id.enter_code).performClick();
        TestSupport.waitFor("the invitation dialog", () -> app.getString(R.string.got_inv_credits).equals(latestDialogText()));
        assertEquals(View.GONE, main.findViewById(R.id.inv_code_layout).getVisibility());
        // 20 from the day bonus plus 200 for entering a valid code makes 220.
        assertEquals(220, post("get_settings").getInt("total_credits"));

        // The app updates the account field first; the server copy is checked only afterwards.
        edit(R.id.paypal_account, R.id.paypal_edit, "me@pay.example");
        TestSupport.waitFor("the PayPal address saved", () -> "me@pay.example".equals(account.getPaypalAccount()));
        edit(R.id.email_account, R.id.email_edit, "cards@mail.example");
        TestSupport.waitFor("the e-mail saved", () -> "cards@mail.example".equals(account.getRedeemEmail()));
        JSONObject stored = post("get_settings");
        assertEquals("me@pay.example", stored.getString("paypal_acc"));
        assertEquals("cards@mail.example", stored.getString("redeem_email"));

        main.findViewById(R.id.support_layout).performClick();
        // The started activity is a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + account.getId()));

        main.findViewById(R.id.choose_google).performClick();
        // The account switch only proceeds after the notice is confirmed with OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_button_ok).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is asked to log in again automatically with value 2, and the current
        // account is cleared.
        assertEquals(2, login.getIntExtra("autologin", 0));
        assertTrue(account.isUnknownType());
        assertTrue(main.isFinishing());
    }

    @Test
    public void invitationCodeEmptyOrUnknownGivesAlertAndNoCredits() throws Exception {
        openSettings(20);
        // Dialogs of this activity are counted before the tap, so the test can tell whether a
        // progress dialog also appeared.
        long shown = dialogsOfMain();
        main.findViewById(R.id.enter_code).performClick(); // empty input
        TestSupport.idle();
        assertEquals(app.getString(R.string.enter_valid_inv_code), latestDialogText());
        // Exactly one new dialog, the alert, means the empty code never reached the network.
        assertEquals("the alert but no progress dialog: no request", shown + 1, dialogsOfMain());
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_button_ok).performClick();
        ((EditText) main.findViewById(R.id.input_inv_code)).setText(account.getInvitationCode()); // its own code: refused (status 2)
        main.findViewById(R.id.enter_code).performClick();
        TestSupport.waitFor("the refusal", () -> app.getString(R.string.enter_valid_inv_code).equals(latestDialogText()));
        // After a refusal the code entry stays visible, and the balance stays at the day bonus of
        // 20.
        assertEquals(View.VISIBLE, main.findViewById(R.id.inv_code_layout).getVisibility());
        assertEquals(20, post("get_settings").getInt("total_credits"));
    }

    @Test
    public void answersThatComeAfterTheMainScreenIsGoneShowNothing() throws Exception {
        JSONObject friend = user();
        // Reads the friend's code before the referrals, so this user has a code to enter once its
        // screen is gone.
        String friendCode = post("get_settings", "id", friend.getString("id"), "verifying_code", friend.getString("verifying_code")).getString("invitation_code");
        referrals(3); // with the day bonus: 620 credits
        openSettings(620);
        ((EditText) main.findViewById(R.id.input_inv_code)).setText(friendCode);
        tapThenClose(R.id.enter_code);
        assertNotEquals(app.getString(R.string.got_inv_credits), latestDialogText());
        // The server still credited 200 (620 + 200 = 820) although the destroyed screen showed no
        // dialog.
        assertEquals(820, post("get_settings").getInt("total_credits"));

        open(820);
        tab(R.id.tab_rewards);
        row(R.id.social_rewards_container); // Facebook followers, 500
        ((EditText) main.findViewById(R.id.reward_enter_account)).setText("https://facebook.com/mypage");
        tapThenClose(R.id.reward_login);
        assertNotEquals(app.getString(R.string.success_redeem), latestDialogText());
        // 820 minus 500 for the reward leaves 320, again with no success dialog.
        assertEquals(320, post("get_settings").getInt("total_credits"));
    }

    /** Taps while the server is held, closes the main screen for good, then lets the answer come. */
    private void tapThenClose(int button) {
        // A one-element array lets the receiver's callback set a flag the lambda below can read.
        boolean[] answered = {false};
        // close_progress is the broadcast this test treats as the sign that the held answer
        // arrived.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answered[0] = true;
            }
        }, new IntentFilter("close_progress"));
        // The click and the destroy both happen inside the synchronized block, so the activity is
        // gone before the answer goes out.
        synchronized (TestSupport.server()) {
            main.findViewById(button).performClick();
            controller.pause().stop().destroy();
        }
        // Returns only after the answer has reached a destroyed activity; the caller then checks
        // that no dialog appeared.
        TestSupport.waitFor("the answer", () -> answered[0]);
    }

    @Test
    public void creditHistoryTabsPageUntilTheLastPage() throws Exception {
        referrals(10); // 12 entries: these ten, the day bonus and a redeemed reward
        // This redeem is posted straight to the server, so the history holds a pending reward
        // without the form being used.
        post("redeem", "type", "FB_LIKES_100", "content", "https://facebook.com/photo/1");
        // 20 + 10 × 200 − 500 = 1520.
        openSettings(1520);
        main.findViewById(R.id.credit_history_layout).performClick();
        TestSupport.idle();
        ViewPager pager = main.findViewById(R.id.pager);
        ListView all = page(pager, R.string.all_history);
        // Adapter position 0 is the page header, so 11 rows means the first 10 entries.
        TestSupport.waitFor("the first page", () -> all.getCount() == 1 + 10);
        scrollDown(all);
        // Scrolling to the end loads the second page, bringing all 12 entries plus the header.
        TestSupport.waitFor("the second page", () -> all.getCount() == 1 + 12);
        scrollDown(all); // the last page was reached (-1): nothing more is asked for
        // The sleep plus idle gives any late page request time to land, so an unchanged count
        // proves none was made.
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(1 + 12, all.getCount());

        // The tab buttons are found through the pager's parent because MainActivity has its own
        // tab_rewards id.
        View tabs = (View) pager.getParent();
        tabs.findViewById(R.id.tab_rewards).performClick();
        ListView rewards = page(pager, R.string.rewards_history);
        // Index 1 holds the rewards page: its header plus the one redeemed reward.
        TestSupport.waitFor("the rewards page", () -> pager.getCurrentItem() == 1 && rewards.getCount() == 1 + 1);
        assertStatus(rewards, R.id.status_proccesing); // the redeemed reward is still pending
        tabs.findViewById(R.id.tab_offers).performClick();
        ListView offers = page(pager, R.string.offers_history);
        // Index 2 holds the offers page: its header plus the ten referral credits, shown as
        // complete.
        TestSupport.waitFor("the offers page", () -> pager.getCurrentItem() == 2 && offers.getCount() == 1 + 10);
        assertStatus(offers, R.id.status_complete);

        main.onBackPressed();
        TestSupport.idle();
        assertTrue("the pages leave with their screen", main.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof CreditHistoryFragment.HistoryListFragment));
    }

    /** The first row of the list shows this status label and not the other. */
    private static void assertStatus(ListView list, int shown) {
        // Position 1 is the first real entry, because position 0 holds the page header.
        View row = list.getAdapter().getView(1, null, list);
        // Whichever label is expected, the other one must be hidden.
        int hidden = shown == R.id.status_complete ? R.id.status_proccesing : R.id.status_complete;
        assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
        assertEquals(View.GONE, row.findViewById(hidden).getVisibility());
    }

    @Test
    public void faqAndTermsShowTheServerTexts() throws Exception {
        openSettings(20);
        main.findViewById(R.id.faq_layout).performClick();
        // The text arrives from the server, so the test polls for it.
        TestSupport.waitFor("the FAQ", () -> shownText().contains("How do I earn credits?"));
        main.onBackPressed();
        TestSupport.idle();
        main.findViewById(R.id.terms_layout).performClick();
        TestSupport.waitFor("the terms", () -> shownText().contains("One account per person"));
    }

    @Test
    public void tagHandlerNumbersOrderedItemsAndBulletsUnorderedOnes() {
        // ListTagHandler is an inner class, so it needs an enclosing TextFragment instance.
        TextFragment.ListTagHandler handler = new TextFragment().new ListTagHandler();
        SpannableStringBuilder out = new SpannableStringBuilder();
        // Single letters are appended as item text; every other token is a tag, opening unless it
        // starts with a slash.
        for (String t : "ol li A /li li B /li /ol ul li C /li li D /li /ul".split(" ")) {
            if (t.length() == 1) out.append(t);
            else handler.handleTag(!t.startsWith("/"), t.replace("/", ""), out, null);
        }
        // Ordered items are numbered from 1 after a tab, and unordered ones get a bullet and a
        // tab.
        assertEquals("\n\t1. A\n\t2. B\n\t\u2022\tC\n\t\u2022\tD", out.toString());
    }

    private void openSettings(int credits) throws Exception {
        post("get_settings"); // takes the day bonus, so no bonus dialog comes up
        open(credits);
        tab(R.id.tab_settings);
    }

    private void open(int credits) {
        // setup drives the activity through create, start and resume, which sends its first
        // requests.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TextView score = main.findViewById(R.id.score_count);
        // The score showing the given credits is the sign that settings have loaded and the screen
        // is ready for input.
        TestSupport.waitFor("settings", () -> String.valueOf(credits).contentEquals(score.getText()));
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        TestSupport.idle();
    }

    private void row(int container) {
        ((ViewGroup) main.findViewById(container)).getChildAt(0).performClick();
        TestSupport.idle();
    }

    /** Types into a field the way its edit button is used: tap to edit, type, tap to finish. */
    private void edit(int field, int button, String text) {
        // The first tap makes the field editable, and the second commits the text.
        main.findViewById(button).performClick();
        ((EditText) main.findViewById(field)).setText(text);
        main.findViewById(button).performClick();
    }

    private static void scrollDown(ListView list) {
        // The two-second idle lets the smooth scroll run and trigger any request for the next
        // page.
        list.smoothScrollToPosition(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private ListView page(ViewPager pager, int header) {
        TestSupport.idle();
        // Pages are matched by the header text at adapter position 0 rather than by child index,
        // since pager children need not follow page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.history_list);
            if (app.getString(header).contentEquals(((TextView) list.getAdapter().getView(0, null, list)).getText())) return list;
        }
        throw new AssertionError("no page " + app.getString(header));
    }

    private long dialogsOfMain() {
        // Dialogs are counted only if their base context is this activity.
        return ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == main).count();
    }

    /** The message of the latest dialog while it shows (a progress dialog has none). */
    private static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog exists, the latest is hidden, or it has no notice_message view, as
        // with a progress dialog.
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(R.id.notice_message);
        return message == null ? null : message.getText().toString();
    }

    private String shownText() {
        TextView text = main.findViewById(R.id.text);
        // An empty string while no text view is shown lets waitFor keep polling.
        return text == null ? "" : text.getText().toString();
    }

    /** A fresh user registered straight on the server: its id and verifying_code. */
    private JSONObject user() throws Exception {
        // Type 1 with a random token registers a new user without touching the app's Account.
        return post("user_registration", "type", "1", "social_access_token", "fb-" + UUID.randomUUID());
    }

    /** Takes the day bonus (20), then n fresh users enter this user's invitation code (200 each). */
    private void referrals(int n) throws Exception {
        // The code being entered belongs to this test's user, so every referral credits it with
        // 200.
        String code = post("get_settings").getString("invitation_code");
        for (int i = 0; i < n; i++) {
            JSONObject friend = user();
            post("set_invitation_code", "id", friend.getString("id"), "verifying_code", friend.getString("verifying_code"), "invitation_code", code);
        }
    }

    /** A POST to the server replacement as this test's user (or the user the pairs name); returns "data". */
    private JSONObject post(String endpoint, String... pairs) throws Exception {
        // The account's id and code always come first; pairs can add another id and code to act as
        // a different user. Only pair values are URL-encoded.
        String body = "id=" + account.getId() + "&verifying_code=" + account.getVerifyingCode();
        for (int i = 0; i < pairs.length; i += 2) body += "&" + pairs[i] + "=" + URLEncoder.encode(pairs[i + 1], "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url) + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Only the data object is returned, and a response without one throws a JSONException.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }
}
