/*
 * Checks how ServerRequests reacts to server statuses. The first test runs MainActivity with a
 * spoiled verifying code and follows the login alert through to LoginActivity. The second calls
 * the private static handleServerError by reflection with hand-built responses and records every
 * local broadcast it sends. TestSupport.reset runs before and after each test, so account and
 * dialog state do not leak into other tests.
 */
package com.selravo.wallet.app;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.network.ServerResponse;
import com.wildwallet.makemoney.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ServerRequests.handleServerError maps each server status to the broadcast its screen listens for. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.reset();
    }


    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void wrongSessionOnResumeShowsLoginAlert() {
        // Only this test needs the server; the other one never sends a request.
        TestSupport.server();
        Account account = Account.getInstance(app);
        account.setAccountType(AccountType.GOOGLE, "google-token-" + UUID.randomUUID());
        assertTrue(ServerRequests.registerUser(account, app, null));
        // The code is spoiled after registration succeeds, so the activity's first request on
        // resume comes back with a session error.
        account.setVerifyingCode("wrong");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String msg = "Your session is no longer valid. Please log in again.";
        Dialog[] alert = new Dialog[1];
        // All shown dialogs are searched, not only the latest, since another dialog may appear
        // after the alert.
        TestSupport.waitFor("login alert", () -> (alert[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.notice_message) != null
                && msg.contentEquals(((TextView) d.findViewById(R.id.notice_message)).getText())).findFirst().orElse(null)) != null);
        // Confirming the alert clears the account, starts LoginActivity and finishes the main
        // screen.
        alert[0].findViewById(R.id.notice_button_ok).performClick();
        assertTrue(account.isUnknownType());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachStatusGivesItsBroadcast() throws Exception {
        final List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Every action the handler may send is registered, so a wrong action still lands in got
        // and fails the comparison.
        for (String a : new String[]{"logout_with_alert", "show_toast", "show_simple_alert", "err_invalid_input_params",
                "dont_get_400_credits", "load_new_app", "no_internet_close", "no_internet"}) {
            filter.addAction(a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // handleServerError is private and static, hence reflection, setAccessible, and a null
        // receiver below.
        Method handle = ServerRequests.class.getDeclaredMethod("handleServerError", ServerResponse.class, Context.class);
        handle.setAccessible(true);

        // The rows show that status 31 without a link and unknown status 77 send nothing, a body
        // with no status gives no_internet_close, and bodies that are not JSON or are empty give
        // no_internet.
        String[][] cases = {
                // body, action, "msg" extra, "length" or "link" extra
                {"{\"status\":4,\"errorMessage\":\"again\"}", "logout_with_alert", "again", null},
                {"{\"status\":4}", "logout_with_alert", null, null},
                {"{\"status\":30}", "show_toast", app.getString(R.string.err_account_blocked), "1"},
                {"{\"status\":190}", "show_simple_alert", null, null},
                {"{\"status\":60}", "err_invalid_input_params", null, null},
                {"{\"status\":191}", "show_toast", app.getString(R.string.not_enough_credits), "1"},
                {"{\"status\":3}", "dont_get_400_credits", app.getString(R.string.earn_400_coins), null},
                {"{\"status\":31,\"data\":{\"message\":\"new\",\"link\":\"http://l/\"}}", "load_new_app", "new", "http://l/"},
                {"{\"status\":31,\"data\":{\"message\":\"new\"}}", null, null, null},
                {"{\"status\":77}", null, null, null},
                {"{\"data\":{}}", "no_internet_close", null, null},
                {"<html>502</html>", "no_internet", null, null},
                {"", "no_internet", null, null},
        };
        for (String[] c : cases) {
            got.clear();
            ServerResponse response = new ServerResponse();
            response.message = c[0];
            handle.invoke(null, response, app);
            // Local broadcasts are delivered through the main looper, so it must be idled before
            // got is read.
            TestSupport.idle();
            if (c[1] == null) {
                assertTrue(c[0], got.isEmpty());
                continue;
            }
            // Exactly one broadcast per response, so a status never sends two.
            assertEquals(c[0], 1, got.size());
            Intent i = got.get(0);
            assertEquals(c[0], c[1], i.getAction());
            assertEquals(c[0], c[2], i.getStringExtra("msg"));
            if (c[3] != null) {
                // show_toast carries length as an int and load_new_app carries link as a string,
                // so both are compared as strings.
                assertEquals(c[0], c[3], "show_toast".equals(c[1]) ? String.valueOf(i.getIntExtra("length", 0)) : i.getStringExtra("link"));
            }
        }
        got.clear();
        // A null response sends no broadcast at all.
        handle.invoke(null, null, app);
        TestSupport.idle();
        assertTrue(got.isEmpty());
    }
}
