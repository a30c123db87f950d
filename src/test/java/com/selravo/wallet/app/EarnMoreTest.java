/*
 * Checks the Earn more tab: each sharing row starts an intent carrying the user's invitation code,
 * and the like links open the app's pages. The test registers a fresh Google user on the test
 * server and opens MainActivity. It then waits for the code, clicks each row, and reads the
 * started intents in click order.
 */
package com.selravo.wallet.app;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.selravo.wallet.app.network.ServerRequests;
import com.wildwallet.makemoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Earn more tab shares the referral code and links the app's pages. */
@RunWith(RobolectricTestRunner.class)
public class EarnMoreTest {

    @Test
    public void sharesReferralCodeOnEveryChannelAndOpensPages() {
        TestSupport.server();
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        Account account = Account.getInstance(app);
        // A random token makes the server treat each run as a new user.
        account.setAccountType(AccountType.GOOGLE, "google-" + UUID.randomUUID());
        assertTrue(ServerRequests.registerUser(account, app, null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The share text is checked against the invitation code, so the clicks wait until the
        // account has one.
        TestSupport.waitFor("settings", () -> account.getInvitationCode() != null);
        main.findViewById(R.id.tab_earn_more).performClick();
        TestSupport.idle();
        String code = "Use code " + account.getInvitationCode();
        ShadowActivity shadow = shadowOf(main);
        // Dropping the intents already started, such as any from setup, makes each
        // getNextStartedActivity below return the one the last click started.
        shadow.clearNextStartedActivities();
        ViewGroup rows = main.findViewById(R.id.sharing_rewards_container); // rows at 0, 2, 4, 6, 8, dividers between

        rows.getChildAt(0).performClick(); // Facebook, no app: the web sharer
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        rows.getChildAt(2).performClick(); // Twitter, no app: the web intent
        Uri tweet = shadow.getNextStartedActivity().getData();
        assertEquals("twitter.com", tweet.getHost());
        assertTrue(tweet.getQueryParameter("text").contains(code));
        rows.getChildAt(4).performClick(); // e-mail, through a chooser
        // The chooser intent wraps the real one in EXTRA_INTENT, so the mail intent is read from
        // inside it.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        rows.getChildAt(6).performClick();
        // SMS is started directly, with no chooser, so its data and "sms_body" are read from the
        // started intent itself.
        Intent sms = shadow.getNextStartedActivity();
        assertEquals("smsto", sms.getData().getScheme());
        assertTrue(sms.getStringExtra("sms_body").contains(code));
        rows.getChildAt(8).performClick(); // others, through a chooser
        Intent other = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // The like links open fixed pages; the Twitter one comes from R.string.twitter_link.
        main.findViewById(R.id.fb_like_text).performClick();
        assertEquals("https://www.facebook.com/example.page", shadow.getNextStartedActivity().getDataString());
        main.findViewById(R.id.twitter_like_text).performClick();
        assertEquals(app.getString(R.string.twitter_link), shadow.getNextStartedActivity().getDataString());
    }
}
