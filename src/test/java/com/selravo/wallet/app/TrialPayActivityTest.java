/*
 * Builds TrialPayActivity for an account with id 4711 and READ_PHONE_STATE granted, then drives
 * the web view's WebViewClient directly through ShadowWebView. It checks that the wall URL carries
 * the id as its sid parameter and that ordinary links load in the same view. It also checks that
 * tpbow-prefixed links become intents for other apps, and are dropped when nothing can handle
 * them. Done is pressed twice: first it must reload the base page, then finish with RESULT_OK.
 */
package com.selravo.wallet.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wildwallet.makemoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The TrialPay wall in a web view; Done goes back to the wall's base page, or finishes there. */
@RunWith(RobolectricTestRunner.class)
public class TrialPayActivityTest {

    @Test
    public void showsWallAndDoneReturnsToBasePageThenFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so any phone-state read during its creation is
        // allowed under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Account account = Account.getInstance(app);
        account.setId("4711");
        TrialPayActivity activity = Robolectric.buildActivity(TrialPayActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        String wall = shadow.getLastLoadedUrl();
        assertTrue(wall, wall.startsWith("https://www.trialpay.com/dispatch/") && wall.contains("sid=4711&"));

        WebViewClient client = shadow.getWebViewClient();
        // Reporting a URL with tp_base_page=1 through onPageFinished is what sets the base page;
        // the later Done press must reload exactly this string.
        String base = wall + "&tp_base_page=1";
        client.onPageFinished(web, base);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.trialpay.com/offer/7"));
        assertEquals("links stay in the view", "https://www.trialpay.com/offer/7", shadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "tpbowmarket://details?id=com.example.game");
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here on Robolectric makes startActivity throw for an intent that no activity
        // resolves. Before this line the market intent above was recorded without any such check.
        shadowOf(app).checkActivities(true); // a link that no installed app handles is ignored
        assertTrue(client.shouldOverrideUrlLoading(web, "tpbowunknown://offer/7"));
        // Null because the unresolved start was never recorded, and getNextStartedActivity already
        // consumed the market intent above.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.done).performClick();
        assertEquals("back to the base page", base, shadow.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        // The view already shows the base page now, so this second press finishes the activity
        // instead of reloading.
        activity.findViewById(R.id.done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
