/*
 * Drives LoginActivity through Robolectric against the test server. It covers the screen a new
 * user sees, push-id reuse by app version, and Facebook and Google sign-in. It also covers the
 * failures from a refused token, a proxy, no network and no account picker. Each test begins from
 * setUp's state: an account reset, no push id in GlobalData and no Facebook token. Most tests read
 * the result back from the "account" and "LoginActivity" preference files or from the intents the
 * activity starts. registeredId asks the server directly which id it holds for a token.
 */
package com.selravo.wallet.app;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.selravo.wallet.app.utils.GlobalData;
import com.wildwallet.makemoney.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher LoginActivity, Facebook login and Google login against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.reset();
        // Both the push id and the Facebook token are static, so they are cleared here; otherwise
        // a value left by the previous test could satisfy this test's waits.
        GlobalData.registrationId = null;
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        // The current Facebook token is process-wide SDK state, so it is cleared after each test
        // as well as before.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void unknownAccountSeesLoginScreenAndGetsPushRegistration() {
        LoginActivity activity = launch(null);

        TextView appName = activity.findViewById(R.id.app_name);
        // The typefaces are static fields, so the check requires the same objects on the views,
        // not just equal fonts.
        assertNotNull(LoginActivity.roundsBlackTypeface);
        assertSame(LoginActivity.roundsBlackTypeface, appName.getTypeface());
        assertSame(LoginActivity.georgiaTypeface, ((TextView) activity.findViewById(R.id.welcom_to)).getTypeface());
        // The app name's text is painted with a linear gradient shader rather than a flat colour.
        assertTrue(appName.getPaint().getShader() instanceof LinearGradient);
        assertEquals("Facebook", ((TextView) activity.findViewById(R.id.fb_login)).getText().toString());
        assertEquals("Google", ((TextView) activity.findViewById(R.id.google_login)).getText().toString());

        // Play services count as present, so the push id is fetched off the main thread and stored
        // with the app's versionCode.
        SharedPreferences gcm = gcmPrefs();
        // The file gets the id only when that fetch ends, so the test polls for it.
        TestSupport.waitFor("the stored push id", () -> !gcm.getString("registration_id", "").isEmpty());
        String regId = gcm.getString("registration_id", "");
        assertEquals(1, gcm.getInt("appVersion", 0));
        // GlobalData receives the id from the registration that follows the fetch, so this is a
        // second wait.
        TestSupport.waitFor("the background push registration", () -> regId.equals(GlobalData.registrationId));
        // An unknown account stays on the login screen: nothing is started and the activity is not
        // finishing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void knownAccountGoesStraightToMain() {
        Account account = Account.getInstance(app);
        // A saved type other than UNKNOWN is all LoginActivity needs to skip the login screen.
        account.setAccountType(AccountType.GOOGLE, "google-token-" + UUID.randomUUID());
        account.saveAccount();

        LoginActivity activity = launch(null);

        assertStartedMain(activity);
        // No push id is fetched or stored when the screen goes straight to MainActivity.
        assertEquals("", gcmPrefs().getString("registration_id", ""));
    }

    @Test
    public void storedPushIdIsReusedOnlyForTheSameAppVersion() {
        // A stored id with appVersion 1, the app's versionCode here, is used at once, so no wait
        // is needed before the check.
        gcmPrefs().edit().putString("registration_id", "stored-id").putInt("appVersion", 1).commit();
        launch(null);
        assertEquals("stored-id", GlobalData.registrationId);
        assertEquals("stored-id", gcmPrefs().getString("registration_id", ""));

        // With appVersion 0, the stored id counts as stale, so a new one is fetched and stored
        // with version 1.
        gcmPrefs().edit().putString("registration_id", "stored-id").putInt("appVersion", 0).commit();
        // Cleared so the wait below can only end on the newly fetched id, not on the stale one
        // from the first launch.
        GlobalData.registrationId = null;
        launch(null);
        TestSupport.waitFor("a new push id", () -> !gcmPrefs().getString("registration_id", "").equals("stored-id"));
        String fresh = gcmPrefs().getString("registration_id", "");
        assertFalse(fresh.isEmpty());
        assertEquals(1, gcmPrefs().getInt("appVersion", 0));
        TestSupport.waitFor("the background push registration", () -> fresh.equals(GlobalData.registrationId));
    }

    @Test
    public void facebookButtonRegistersAndOpensMain() throws Exception {
        String token = "fb-" + UUID.randomUUID();
        // The Facebook button uses the SDK's current token, so the token is set here before the
        // activity starts.
        setFacebookToken(token);
        LoginActivity activity = launch(null);

        activity.findViewById(R.id.fb_login).performClick();
        // Registration answers later, so the test only peeks, which leaves the intent for
        // assertStartedMain to take.
        TestSupport.waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertStartedMain(activity);
        SharedPreferences saved = app.getSharedPreferences("account", Context.MODE_PRIVATE);
        assertEquals("FACEBOOK", saved.getString("account_type", null));
        assertEquals(token, saved.getString("token", null));
        // The server knows this Facebook token as the saved user.
        assertEquals(saved.getString("id", null), registeredId(1, token));
    }

    @Test
    public void refusedFacebookRegistrationResetsAccountAndUserStays() {
        // A blank token is refused by the server (status 60), so registration fails.
        setFacebookToken(" ");
        LoginActivity activity;
        // Held, as a network's delay would, so the answer comes after onStart registers the receiver.
        synchronized (TestSupport.server()) {
            // autologin 1 starts Facebook login at once, which sets the account type before the
            // server answers.
            activity = launch(new Intent().putExtra("autologin", 1));
        }
        Account account = Account.getInstance(app);
        assertEquals(AccountType.FACEBOOK, account.getAccountType());

        // The refusal resets the account to UNKNOWN, in memory and, as checked next, in the saved
        // file.
        TestSupport.waitFor("the account reset", account::isUnknownType);

        assertEquals("UNKNOWN", app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("account_type", null));
        // The progress dialog shown during registration is closed again, and the user stays on the
        // login screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void proxyShowsAlertAndSkipsRegistration() throws Exception {
        setFacebookToken("fb-" + UUID.randomUUID());
        LoginActivity activity = launch(null);

        // The wait stays inside the block because the proxy check finishes after the click
        // returns.
        TestSupport.throughProxy(() -> {
            activity.findViewById(R.id.fb_login).performClick();
            TestSupport.waitFor("the proxy alert", () -> ShadowDialog.getLatestDialog().findViewById(R.id.notice_message) != null);
        });

        assertEquals(app.getString(R.string.switch_off_proxy), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.notice_message)).getText().toString());
        // No id was saved, so the proxy stopped the flow before any registration.
        assertNull(Account.getInstance(app).getId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineLoginShowsNoInternetDialog() {
        setFacebookToken("fb-" + UUID.randomUUID());
        // A null active network is how Robolectric reports no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        LoginActivity activity = launch(null);
        activity.findViewById(R.id.fb_login).performClick();
        Dialog dialog = assertNoInternetDialog(activity);
        // OK while still offline closes the login screen.
        dialog.findViewById(R.id.notice_button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // autologin 2 starts Google login, which also checks the network first, so the dialog
        // appears before any picker.
        LoginActivity google = launch(new Intent().putExtra("autologin", 2));
        assertNoInternetDialog(google);
        assertTrue(Account.getInstance(app).isUnknownType());
    }

    @Test
    public void googleLoginPicksAccountThenRegistersAndOpensMain() throws Exception {
        LoginActivity activity = launch(new Intent().putExtra("autologin", 2));
        ShadowActivity shadow = shadowOf(activity);

        // The picker is dismissed: the progress closes and nothing is registered.
        Intent picker = shadow.getNextStartedActivity();
        // Google login first opens the Play services account picker and shows a progress dialog
        // until a result comes back.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // receiveResult delivers the cancel to the activity as if the picker had closed.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Account.getInstance(app).isUnknownType());

        // The button opens it again; this time an account is picked.
        activity.findViewById(R.id.google_login).performClick();
        picker = shadow.getNextStartedActivity();
        // A random account name makes the server register a new user on each run.
        String name = "user-" + UUID.randomUUID() + "@gmail.com";
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        TestSupport.waitFor("MainActivity", () -> shadow.peekNextStartedActivity() != null);

        assertStartedMain(activity);
        SharedPreferences saved = app.getSharedPreferences("account", Context.MODE_PRIVATE);
        assertEquals("GOOGLE", saved.getString("account_type", null));
        // The token sent for a Google account is "google-token-" followed by its name, and this
        // lookup relies on that.
        assertEquals(saved.getString("id", null), registeredId(2, "google-token-" + name));
    }

    @Test
    public void googleLoginFailuresCloseTheProgress() {
        LoginActivity activity = launch(null);
        // No account picker on the device: a toast, and no dialog left waiting for a result.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, the click's attempt to start the picker throws, because no
        // installed activity handles it.
        activity.findViewById(R.id.google_login).performClick();
        assertEquals("Not found users!", ShadowToast.getTextOfLatestToast());
        // Either no dialog was ever made, or the one that was made was closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // An account whose token Play services refuse: the dialog closes and the user can try again.
        shadowOf(app).checkActivities(false);
        activity.findViewById(R.id.google_login).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An empty account name is what gets the token refused here.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ""));
        // The token request ends later, so the test polls for the closing.
        TestSupport.waitFor("the progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Account.getInstance(app).isUnknownType());
        assertFalse(activity.isFinishing());
    }

    /**
     * Extras are copied into the launch intent, so the activity already sees values such as
     * "autologin" during setup, which runs create, start and resume and makes the activity
     * visible.
     */
    private LoginActivity launch(Intent extras) {
        Intent intent = new Intent(app, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private SharedPreferences gcmPrefs() {
        // LoginActivity keeps the push id, and the app version it was fetched for, in this file.
        return app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
    }

    private static void setFacebookToken(String token) {
        // Only the token string varies between tests; the other values are fixed or null.
        AccessToken.setCurrentAccessToken(new AccessToken(token, "1234567890123456", "fb-user",
                null, null, null, null, null, null));
    }

    private static void assertStartedMain(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call here would find
        // nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private Dialog assertNoInternetDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the dialog so that a test can press its button; the checks here are the outcome
        // every offline login shares.
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_internet_connection),
                ((TextView) dialog.findViewById(R.id.notice_message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        return dialog;
    }

    /** The id the server holds for a login (type 1 Facebook, 2 Google) with this token: registering again returns it. */
    private static String registeredId(int type, String token) throws IOException, org.json.JSONException {
        // Posts straight to the server's user_registration endpoint at its base address, bypassing
        // the app's Retrofit client.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + "user_registration").openConnection();
        c.setDoOutput(true);
        // The token is URL-encoded so that the "@" in Google names and any spaces arrive unchanged
        // in the form body.
        c.getOutputStream().write(("type=" + type + "&social_access_token="
                + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Reads the user id from the data object of the JSON reply.
        return new JSONObject(body).getJSONObject("data").getString("id");
    }
}
