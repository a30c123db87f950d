/*
 * Builds full-width, title-less dialogs over an activity and keeps each one it creates in a shared
 * static list until its own button closes it. Each create method inflates a layout, sets a
 * transparent window background and the listeners for the chosen AlertType, stretches the window
 * to the screen width, then registers the dialog; createAmountDialog hands the per-type text and
 * OK behaviour to initDialog. Button handlers remove their dialog from the list before dismissing
 * it, so dismissAll only closes dialogs still open. The dialogs are returned unshown.
 */
package com.selravo.wallet.app.mng;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.LoginActivity;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogManager {

    /**
     * createAmountDialog uses the types handled in initDialog, and createAccountDialog uses
     * RELOGIN, UPDATE_APP and EXIT. UPDATE_APP appears in both: the account dialog shows the
     * need_update string, the amount dialog shows the passed msg.
     */
    public enum AlertType {GOT_CREDITS, GOT_DAILY_BONUS, BONUS_CREDITS, NO_INTERNET_CLOSE, NO_INTERNET,
        SIMPLE_ALERT, GO_TO_LOGIN, UPDATE_APP, RELOGIN, EXIT}

    /**
     * Every create method appends its dialog here, each click handler removes its own dialog
     * before dismissing, and dismissAll empties the list. A dialog closed any other way stays
     * listed until dismissAll.
     */
    private static List<Dialog> activeDialogs = new ArrayList<>();

    /**
     * Set to true when initDialog builds a NO_INTERNET or NO_INTERNET_CLOSE dialog and back to
     * false when its OK button is pressed, so it tells other code whether such a dialog is waiting
     * for the user.
     */
    public static boolean noInternetShown = false;

    private AlertDialogManager() {
        // don't allow to instantiate
    }

    /**
     * Dismisses all dialogs that are still open
     */
    public static void dismissAll() {
        // Clearing comes after the loop, since removing inside the for-each would throw
        // ConcurrentModificationException.
        for (Dialog d : activeDialogs) {
            d.dismiss();
        }
        activeDialogs.clear();
    }

    /**
     * Builds a non-cancelable dialog from the alert_got_credits layout whose text and OK action
     * come from initDialog for the given type; amount and msg pass through unchanged, and the
     * caller must call show().
     */
    public static Dialog createAmountDialog(final Activity activity, final AlertType type, final int amount, final String msg) {

        // dialog initialization
        final Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView, which otherwise throws, so this
        // step comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.alert_got_credits, null);
        // Replaces the default dialog window background with a transparent one, so only the
        // inflated view is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do nothing, so the dialog closes only through its buttons
        // or dismissAll.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        initDialog(dialog, type, view, activity, amount, msg);

        // Width is set on the window attributes after the content is in place, stretching the
        // dialog to the screen width; the height is left as the window had it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        activeDialogs.add(dialog);
        return dialog;
    }

    /**
     * This modal dialog is not cancelable. It's for notify the user of important things
     *
     * @param activity activity
     * @param intent   intent
     * @return AlertDialog
     */
    public static Dialog createNoticeDialog(final Activity activity, final Intent intent) {

        // dialog initialization
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.alert_logout, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(view);

        // The intent carries the text under "msg", the target address under "link" and the mode as
        // its action; a missing extra comes back as null.
        final String msg = intent.getStringExtra("msg");
        final String link = intent.getStringExtra("link");
        final String action = intent.getAction();

        ((TextView) view.findViewById(R.id.notice_message)).setText(msg);
        Button ok = view.findViewById(R.id.notice_button_ok);
        Button cancel = view.findViewById(R.id.notice_button_cancel);


        // Only the "load_new_app" action gets button listeners: OK opens the link in whatever app
        // handles ACTION_VIEW and finishes the activity, while cancel just finishes it.
        if ("load_new_app".equals(action)) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    activity.startActivity(linkIntent);
                    // Removing before dismiss keeps dismissAll from dismissing this dialog a
                    // second time.
                    if (activeDialogs.contains(dialog)) {
                        activeDialogs.remove(dialog);
                    }
                    dialog.dismiss();
                    activity.finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activeDialogs.contains(dialog)) {
                        activeDialogs.remove(dialog);
                    }
                    dialog.dismiss();
                    activity.finish();
                }
            });
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        activeDialogs.add(dialog);
        return dialog;
    }

    /**
     * Builds a non-cancelable two-button dialog on the alert_logout layout whose behaviour depends
     * on type: RELOGIN switches account, UPDATE_APP sends the user to the store, EXIT confirms
     * closing. account and autoLogin are used only by RELOGIN.
     */
    public static Dialog createAccountDialog(final AlertType type, final Activity activity, final Account account, final int autoLogin) {

        // dialog initialization
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.alert_logout, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(view);

        TextView message = view.findViewById(R.id.notice_message);
        Button ok = view.findViewById(R.id.notice_button_ok);
        Button cancel = view.findViewById(R.id.notice_button_cancel);

        switch (type) {
            // RELOGIN keeps the layout's own message text; both buttons report a screen view,
            // "SwitchAccountYes" or "SwitchAccountNo", to the analytics tracker before acting.
            case RELOGIN:
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Tracker tracker = ((CApplication) activity.getApplication()).getTracker(
                                CApplication.TrackerName.APP_TRACKER);
                        tracker.setScreenName("SwitchAccountYes");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                        // The logout runs before LoginActivity starts; autoLogin is passed on to
                        // it as the "autologin" extra.
                        account.logout();

                        final Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("autologin", autoLogin);
                        activity.startActivity(loginIntent);
                        // Finishing takes this activity off the back stack, so back from the login
                        // screen does not return here.
                        activity.finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Tracker tracker = ((CApplication) activity.getApplication()).getTracker(
                                CApplication.TrackerName.APP_TRACKER);
                        tracker.setScreenName("SwitchAccountNo");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                break;

            case UPDATE_APP:
                message.setText(activity.getString(R.string.need_update));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String appPackageName = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                        activity.finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                        // Cancel also finishes the activity, so declining the update still leaves
                        // this screen.
                        activity.finish();
                    }
                });
                break;

            case EXIT:
                // OK finishes the activity; cancel only closes the dialog and the user stays.
                message.setText(activity.getString(R.string.exit_approve));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                        activity.finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                break;
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        activeDialogs.add(dialog);
        return dialog;
    }

    /**
     * Create alert dialog to ask user for verification account
     *
     * @param activity activity
     * @return dialog
     */
    public static Dialog createVerifyAccountDialog(final Activity activity) {
        // dialog initialization
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.alert_verify_account, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This dialog alone is cancelable, so back or an outside tap closes it without running the
        // link handler or leaving activeDialogs.
        dialog.setCancelable(true);
        dialog.setContentView(view);

        // The link opens a fixed help page through ACTION_VIEW, then closes the dialog.
        view.findViewById(R.id.notice_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("https://www.facebook.com/help/398085743567023/"));
                activity.startActivity(myIntent);

                if (activeDialogs.contains(dialog)) {
                    activeDialogs.remove(dialog);
                }
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        // The "VerifyAccountNotice" screen view is sent when the dialog is built, not when it is
        // shown, so building it without showing still counts.
        Tracker tracker = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("VerifyAccountNotice");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        activeDialogs.add(dialog);
        return dialog;
    }

    /**
     * Initializes the appropriate type of dialog, adds two parameters
     * <p/>
     * amount - int amount of credits
     * msg    - String text
     *
     * @param dialog   dialog
     * @param type     type
     * @param view     view
     * @param activity activity
     * @param amount   amount
     * @param msg      msg
     */
    private static void initDialog(final Dialog dialog, final AlertType type, final View view, final Activity activity, final int amount, final String msg) {
        CLog.debug("AlertDialogManager", "init " + type.name() + ", amount=" + amount + ", msg=" + msg);
        // Both views come from the alert_got_credits layout inflated by createAmountDialog, the
        // only caller in this class.
        TextView message = view.findViewById(R.id.notice_message);
        Button ok = view.findViewById(R.id.notice_button_ok);

        switch (type) {
            case UPDATE_APP:
                // Same store-opening action as createAccountDialog's UPDATE_APP, but the text is
                // msg and only the OK button is wired.
                message.setText(msg);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String appPackageName = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                        activity.finish();
                    }
                });
                break;
            case GOT_CREDITS:

                // With amount 25 and msg null or empty, the text is you_just_received + " 25 " +
                // credits + "!"; any non-empty msg replaces it; with amount 0 or less, msg is
                // shown as given, even when null.
                if (amount > 0) {
                    if (msg == null || msg.isEmpty()) {
                        String credits = activity.getString(R.string.you_just_received) + " " + amount + " " + activity.getString(R.string.credits) + "!";
                        message.setText(credits);
                    } else {
                        message.setText(msg);
                    }

                } else {
                    message.setText(msg);
                }

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent i = new Intent("credits_amount_changed");
                        // Broadcasts the expected new balance: with 100 credits on the account and
                        // amount 25, listeners of "credits_amount_changed" get 125. The count is
                        // read at click time, not when the dialog was built.
                        i.putExtra("amount", Account.getInstance(activity).getCreditsCount() + amount);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case GOT_DAILY_BONUS:


                // The daily_bonus string's "xxx" placeholder takes the amount, or 20 when amount
                // is 0; amount 35 puts "35" in its place.
                message.setText(activity.getString(R.string.daily_bonus).replace("xxx", "" + (amount == 0 ? 20 : amount)));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent i = new Intent("credits_amount_changed");
                        i.putExtra("amount", Account.getInstance(activity).getCreditsCount() + amount);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case BONUS_CREDITS:
                message.setText(activity.getString(R.string.bonus_credits));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case NO_INTERNET_CLOSE:
                String noInet = activity.getString(R.string.no_internet_connection);

                // Only null falls back to the no_internet_connection text; an empty msg is shown
                // empty, unlike GOT_CREDITS, which also treats empty as missing.
                if (msg == null) {
                    message.setText(noInet);
                } else {
                    message.setText(msg);
                }

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noInternetShown = false;
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                        // Connection state is checked at click time: still offline finishes the
                        // activity, back online sends a local "request_settings" broadcast and
                        // keeps the activity open.
                        if (!Utils.isOnline(activity)) {
                            activity.finish();
                        } else {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("request_settings"));
                        }
                    }
                });
                // Set while building, so the flag is already true before the dialog is shown.
                noInternetShown = true;
                break;
            case NO_INTERNET:
                // Reuses the noInet variable declared in the case above, since switch cases share
                // one scope in Java; it is assigned here because that declaration's initializer
                // does not run on this path.
                noInet = activity.getString(R.string.no_internet_connection);

                if (msg == null) {
                    message.setText(noInet);
                } else {
                    message.setText(msg);
                }

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same reset as NO_INTERNET_CLOSE, but the activity stays open whatever
                        // the connection state.
                        noInternetShown = false;
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                noInternetShown = true;
                break;
            case SIMPLE_ALERT:
                message.setText(msg);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case GO_TO_LOGIN:
                // OK logs the account out, opens LoginActivity and finishes this activity, in that
                // order.
                message.setText(msg);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Account.getInstance(activity).logout();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        if (activeDialogs.contains(dialog)) {
                            activeDialogs.remove(dialog);
                        }
                        dialog.dismiss();
                        activity.finish();
                    }
                });


        }

    }

}
