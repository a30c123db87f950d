/*
 * Shows the redeem form for one reward and sends the redeem request. onCreate copies resource ids,
 * cost, reward type and the attention flag from the arguments Bundle, and onAttach fetches the
 * shared Account and RewardsManager. onCreateView builds the card from those fields and prefills
 * the account field per reward type. On a click it checks connectivity, input, the e-mail for
 * PAYPAL_* types, and credits, then runs ServerRequests.refreshTotalCredits on a background
 * AsyncTask. Progress is shown and hidden through the local broadcasts "show_progress" and
 * "close_progress".
 */
package com.selravo.wallet.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.LoginActivity;
import com.selravo.wallet.app.MainActivity;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.mng.RewardsManager;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

import java.util.regex.Pattern;

public class RewardGettingFragment extends Fragment {

    private EditText accountInput;
    private Account account;
    private Activity activity;
    private RewardsManager rewardsManager;
    private Button loginButton;

    /**
     * Filled from the arguments with Bundle.getInt, so a missing key reads as 0; the code treats a
     * hintRes of 0 as "no hint".
     */
    private int iconRes, titleRes, priceRes, descriptionRes, hintRes, accountTypeRes;
    private int cost;
    private String rewardType;
    private final String logTag = "RewardGettingFragment";
    private boolean showAttention;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        iconRes = data.getInt("icon");
        titleRes = data.getInt("title");
        hintRes = data.getInt("hint");
        priceRes = data.getInt("price");
        descriptionRes = data.getInt("description");
        cost = data.getInt("cost");
        accountTypeRes = data.getInt("account_type");
        rewardType = data.getString("type");
        showAttention = data.getBoolean("show_attention");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        account = Account.getInstance(activity);
        rewardsManager = RewardsManager.getInstance((FragmentActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View v = inflater.inflate(R.layout.reward_getting_fragment, null);

        accountInput = v.findViewById(R.id.reward_enter_account);
        if (hintRes != 0)
            accountInput.setHint(hintRes);

        // Clears the hint while the field has focus and restores hintRes on focus loss. A card
        // hint set further down is therefore replaced by hintRes after the first focus change, or
        // left empty when hintRes is 0.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CLog.debug(logTag, "onFocusChange: " + hasFocus);
                if (hasFocus) {
                    accountInput.setHint("");
                } else {
                    if (hintRes != 0)
                        accountInput.setHint(hintRes);
                }
            }
        });

        loginButton = v.findViewById(R.id.reward_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: connectivity, non-empty input, the PAYPAL_* e-mail
                // format, then credits. Any failure shows a dialog or toast and sends no request.
                if (!Utils.isOnline(activity)) {
                    AlertDialogManager.createAmountDialog(activity,
                            AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
                } else {

                    final String input = accountInput.getText().toString();
                    if (input != null && !"".equals(input)) {

                        if (rewardType.equals(RewardsManager.RewardsId.PAYPAL_2.name()) ||
                                rewardType.equals(RewardsManager.RewardsId.PAYPAL_5.name()) ||
                                rewardType.equals(RewardsManager.RewardsId.PAYPAL_10.name()) ||
                                rewardType.equals(RewardsManager.RewardsId.PAYPAL_25.name()) ||
                                rewardType.equals(RewardsManager.RewardsId.PAYPAL_50.name()) ||
                                rewardType.equals(RewardsManager.RewardsId.PAYPAL_100.name())) {
                            // For PayPal rewards the input must pass isValidEmail. A valid address
                            // is stored with setPaypalAccount, so the next PayPal form can prefill
                            // it.
                            if (!isValidEmail(input)) {
                                Toast.makeText(activity,
                                        activity.getString(R.string.enter_valid_email),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                account.setPaypalAccount(input);
                            }
                        }

                        // Compared with the locally stored credit count before any request. For
                        // example, a cost of 500 against 300 credits shows the toast. A cost equal
                        // to the balance is allowed through.
                        if (cost > account.getCreditsCount()) {
                            Toast.makeText(activity,
                                    R.string.not_enough_credits,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // onPreExecute and onPostExecute run on the UI thread, and
                            // doInBackground runs on a worker thread. redeem and
                            // handleRedeemResult are helpers inside this anonymous task, called
                            // from those two callbacks.
                            new AsyncTask<Void, Void, Integer>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_progress"));
                                }

                                @Override
                                protected Integer doInBackground(Void... id) {
                                    return redeem(id);
                                }

                                @Override
                                protected void onPostExecute(Integer integer) {
                                    handleRedeemResult(integer);
                                }

                                protected Integer redeem(Void... id) {
                                    // Sends the account, the reward type name and the raw text the
                                    // user typed. The returned integer is compared with the local
                                    // credit count below.
                                    return ServerRequests.refreshTotalCredits(account, activity, rewardType, input);
                                }

                                protected void handleRedeemResult(Integer integer) {
                                    super.onPostExecute(integer);
                                    // Sent before the isAdded check, so the progress indicator is
                                    // closed even when the form is no longer attached.
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("close_progress"));
                                    // A form that is gone, with its activity, shows nothing.
                                    if (!isAdded()) return;
                                    // Success needs a non-negative result that differs from the
                                    // stored credit count. The dialog gets the difference: with
                                    // 500 stored credits and a result of 300, the amount is -200.
                                    // Any other result, including one equal to the balance, shows
                                    // the invalid-input toast.
                                    if (integer >= 0 && integer != account.getCreditsCount()) {
                                        // Called before the dialog, so the form is popped and the
                                        // dialog is shown over the host activity.
                                        activity.onBackPressed();
                                        AlertDialogManager.createAmountDialog(activity,
                                                AlertDialogManager.AlertType.GOT_CREDITS, integer - account.getCreditsCount(),
                                                activity.getString(R.string.success_redeem)
                                        ).show();
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.err_invalid_input_params), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }

                    } else {
                        Toast.makeText(activity, activity.getString(R.string.enter_valid_data), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // With no reward type the card views keep their layout defaults. The analytics hit below
        // still runs, with the screen name "Rewards-null".
        if (rewardType != null) {
            ImageView iconView = v.findViewById(R.id.reward_card_logo);
            iconView.setImageResource(iconRes);
            TextView titleView = v.findViewById(R.id.reward_card_text);
            titleView.setText(titleRes);
            TextView priceView = v.findViewById(R.id.reward_card_price);
            priceView.setTypeface(LoginActivity.georgiaTypeface);
            priceView.setText(priceRes);

            // Every type in this list also writes text or a hint into the field.
            if (rewardType.equals(RewardsManager.RewardsId.MONTH_XBOX_LIVE.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PS_MEMBERSHIP.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.STEAM_WALLET.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.BITCOIN.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.G2A_GIFT.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.XBOX_ONE.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.GOOGLE_PLAY.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.ITUNES.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.AMAZON.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PLAYSTATION_STORE.name())) {
                // Card-type rewards prefill the field with the stored redeem e-mail. When none is
                // stored, the card hint is shown instead.
                if (account.getRedeemEmail() != null && !"".equals(account.getRedeemEmail())) {
                    accountInput.setText(account.getRedeemEmail());
                } else {
                    accountInput.setHint(R.string.reward_card_hint);
                }
            }

            // Only these two types enlarge the price text; setTextSize(float) takes scaled pixels.
            if (rewardType.equals(RewardsManager.RewardsId.MONTH_XBOX_LIVE.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PS_MEMBERSHIP.name())) {
                priceView.setTextSize(20f);
            }

            TextView accountTitle = v.findViewById(R.id.reward_account_title);
            accountTitle.setText(accountTypeRes);

            if (rewardType.equals(RewardsManager.RewardsId.MONTH_XBOX_LIVE.name())) {
                accountTitle.setTextSize(18f);
            }

            TextView descView = v.findViewById(R.id.reward_desc_text);

            // The IG_* types get an extra paragraph appended after their own description.
            if (rewardType.equals(RewardsManager.RewardsId.IG_FOLLOWERS_100.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.IG_LIKES_100.name())) {
                descView.setText(activity.getString(descriptionRes) + "\n\n" +
                        activity.getString(R.string.reward_redeem_ig_desc));
            } else {
                try {
                    descView.setText(activity.getString(descriptionRes));
                } catch (NumberFormatException e) {
                }
            }

            final TextView attentionTextView = v.findViewById(R.id.earn_more_attention_text);
            ImageView arrowUp = v.findViewById(R.id.arrow_up);
            final ImageView dollarImgView = v.findViewById(R.id.dollar_img);


            // Types in this list show a currency image. MONTH_XBOX_LIVE and PS_MEMBERSHIP are not
            // in it, so they fall to the else branch: the image is hidden and the social attention
            // text is set.
            if (rewardType.equals(RewardsManager.RewardsId.PAYPAL_2.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PAYPAL_5.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PAYPAL_10.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PAYPAL_25.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PAYPAL_50.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PAYPAL_100.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.STEAM_WALLET.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.BITCOIN.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.G2A_GIFT.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.XBOX_ONE.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.GOOGLE_PLAY.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.ITUNES.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.AMAZON.name()) ||
                    rewardType.equals(RewardsManager.RewardsId.PLAYSTATION_STORE.name())) {

                // G2A_GIFT is the one type here that swaps in the euro drawable.
                if (rewardType.equals(RewardsManager.RewardsId.G2A_GIFT.name())) {
                    dollarImgView.setImageResource(R.drawable.euro);
                }

                dollarImgView.setVisibility(View.VISIBLE);

                if (rewardType.equals(RewardsManager.RewardsId.PAYPAL_2.name()) ||
                        rewardType.equals(RewardsManager.RewardsId.PAYPAL_5.name()) ||
                        rewardType.equals(RewardsManager.RewardsId.PAYPAL_10.name()) ||
                        rewardType.equals(RewardsManager.RewardsId.PAYPAL_25.name()) ||
                        rewardType.equals(RewardsManager.RewardsId.PAYPAL_50.name()) ||
                        rewardType.equals(RewardsManager.RewardsId.PAYPAL_100.name())) {

                    attentionTextView.setText(R.string.reward_redeem_attention_paypal);

                    // Prefills the address saved by setPaypalAccount on an earlier valid PAYPAL_*
                    // submit.
                    String infoEmail = account.getPaypalAccount();
                    if (infoEmail != null && !"".equals(infoEmail))
                        accountInput.setText(infoEmail);
                }

            } else {
                dollarImgView.setVisibility(View.GONE);
                attentionTextView.setText(R.string.reward_redeem_attention_social);
            }

            // Hiding only changes visibility, so the span below is still applied to the hidden
            // text.
            if (!showAttention) {
                attentionTextView.setVisibility(View.GONE);
                arrowUp.setVisibility(View.GONE);
            }

            ForegroundColorSpan orangeColor = new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_down));
            // The cast requires getText to return a Spannable. The span range comes from two
            // integer resources, start inclusive and end exclusive, and is applied to whichever
            // attention string was set above.
            Spannable spannableString = (Spannable) attentionTextView.getText();
            spannableString.setSpan(orangeColor, activity.getResources().getInteger(R.integer.earn_more_attention_start),
                    activity.getResources().getInteger(R.integer.earn_more_attention_end),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        Tracker t = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
        // The screen name carries the enum name, e.g. "Rewards-PAYPAL_5".
        t.setScreenName("Rewards-" + rewardType);
        t.send(new HitBuilders.AppViewBuilder().build());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume so that receivers of "main_menu_tabs" get REWARDS, the same message
        // RewardsFragment sends.
        Intent tabIntent = new Intent("main_menu_tabs");
        tabIntent.putExtra("tab_name", MainActivity.TabsMenu.REWARDS);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(tabIntent);
    }

    public final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            if (target.toString().startsWith(".") ||
                    target.toString().endsWith(".") ||
                    target.toString().contains("..") ||
                    target.toString().contains(".@"))
                return false;
            return emailPattern.matcher(target).matches();
        }

    }

    public final Pattern emailPattern = Pattern
            .compile("^[a-zA-Z0-9!#$%&\\'*+\\\\/=?^_`{|}~-]+(?:"
                    + "\\.[a-zA-Z0-9!#$%&\\'*+\\\\/=?^_`{|}~-]+)*@(?:(?:[a-zA-Z0-9]"
                    + "(?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:"
                    + "[a-zA-Z0-9-]*[a-zA-Z0-9])?|(?:\\[(?:[0-9]{1,3}\\.){"
                    + "3}[0-9]{1,3}\\]))$");


    public final Pattern emailIpPattern = Pattern
            .compile("^[a-zA-Z0-9!#$%&\\'*+\\\\/=?^_`{|}~-]+(?:"
                    + "\\.[a-zA-Z0-9!#$%&\\'*+\\\\/=?^_`{|}~-]+)*@\\[(?:[0-9.]{6,16}\\])?$");

    /**
     * releaseFocus climbs from the view's parent to the root. At each ViewGroup it calls
     * requestFocus on every focusable child except the given view. Each call can take focus from
     * the previous one, so the last focusable child reached usually ends up focused.
     */
    public static class FocusHelper {

        public static void releaseFocus(View currentView) {

            // Walk up the parent chain and request focus on every other focusable child.
            ViewParent viewParent = currentView.getParent();
            while (viewParent != null) {
                if (viewParent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) viewParent;

                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View view = viewGroup.getChildAt(i);
                        if (view == currentView) {
                            continue;
                        }
                        if (view.isFocusable()) {
                            view.requestFocus();
                        }
                    }
                }

                viewParent = viewParent.getParent();
            }

        }
    }

}
