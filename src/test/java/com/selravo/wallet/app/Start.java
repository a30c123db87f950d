/*
 * Makes sure TestSupport's shared WalletServer is running, then builds LoginActivity from a
 * MAIN/LAUNCHER intent and idles the main looper so the work queued during setup has run. After
 * that it walks the window's view tree depth first, printing each non-empty TextView indented two
 * spaces per level.
 */
package com.selravo.wallet.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.WalletServer;

/**
 * The start: launches LoginActivity under Robolectric as a new user's first launch would, with the
 * server replacement listening, and prints what the screen shows. Run it with the README's start
 * command; the test suite leaves it out (its name has no "Test").
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        // Called before the activity is built, so requests the activity makes while it is created
        // can already reach the server.
        WalletServer server = TestSupport.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // setup() can leave posted work on the main looper; running it first means the printed
        // tree includes what that work changed.
        TestSupport.idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " (server " + server.baseUrl() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so its children
        // never print even when they are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and EditText extend TextView, so their labels and contents print too; views with
        // empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
