/*
 * Wraps each backend call of the wallet app in a static, blocking method. Each method reads the
 * app's version name and calls one endpoint through Rest.getInstance(context).getService(), mostly
 * passing the account id, the verifying code, GlobalData.deviceId and the device build fields. It
 * runs the call with execute() and parses the JSON reply. A reply counts as success when the HTTP
 * code is 200 and the JSON status is 0; some methods also accept status 30, which sets
 * account.blocked, or status 31. Most other outcomes go to handleServerError, which turns the
 * status into a LocalBroadcastManager intent for the UI. Results go into the passed Account,
 * OffersManager's static sponsor flags, or the returned lists and numbers. Exceptions are logged
 * and replaced by a default return value, and the methods that don't start their own thread must
 * run off the main thread.
 */
package com.selravo.wallet.app.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.AccountType;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.items.CList;
import com.selravo.wallet.app.items.CreditHistoryItem;
import com.selravo.wallet.app.items.OwnOfferItem;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.mng.OffersManager;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.GlobalData;
import com.wildwallet.makemoney.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Keeps no state between calls. Every method builds its own ServerResponse, so calls only share
 * the Account passed in, OffersManager's static flags and GlobalData.deviceId.
 */
public class ServerRequests {
    private static boolean initialized = false;

    /**
     * @param account - user own account
     * @return true - if registered successfully
     */
    public static boolean registerUser(Account account, Context context, String inviteFrom) {
        CLog.debug("ServerRequests", "registerUser");
        try {

            // Registration sends the secure-settings ANDROID_ID as the device identifier, while
            // the later requests in this class send GlobalData.deviceId instead.
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            int authType = 0;
            // Maps the account type to a numeric auth type: FACEBOOK gives 1, GOOGLE gives 2, and
            // any other type keeps 0. A null account type throws a NullPointerException here,
            // which the outer catch turns into a registration_failed broadcast.
            if (account.getAccountType().equals(AccountType.FACEBOOK)) {
                authType = 1;
            }
            if (account.getAccountType().equals(AccountType.GOOGLE)) {
                authType = 2;
            }
            // Stays empty if the package lookup fails; the failure is only printed and the request
            // still goes out with an empty version.
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            // The same version lookup is repeated at the start of each request method, so a change
            // to how the version is read must be made in every copy.
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // execute() runs the request synchronously on the calling thread, so this method must
            // not be called on the main thread. Network errors throw and reach the outer catch,
            // which broadcasts registration_failed.
            Response<ResponseBody> response = Rest.getInstance(context).getService().userRegistration(String.valueOf(authType), appVersion, inviteFrom, String.valueOf(1), android_id,
                    account.getToken(), Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            ServerResponse serverResponse = new ServerResponse();
            // ServerResponse keeps the HTTP code and the raw body text together so
            // handleServerError can read both later.
            serverResponse.code = response.code();
            // For a non-2xx code the error body is read instead of the normal body, so
            // handleServerError can still see a JSON status sent with an error code.
            // ResponseBody.string() reads the whole body and closes it.
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            // Registration succeeds only when the HTTP code is 200 and the JSON status is 0. On
            // the other paths the method sends registration_failed, so the UI hears either
            // registered_user or registration_failed.
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                // getInt throws when the status key is missing or not a number, which also ends in
                // registration_failed through the outer catch.
                int status = json.getInt("status");
                if (status == 0) {
                    // getJSONObject and getString throw JSONException when data, id or
                    // verifying_code is missing, and the outer catch then broadcasts
                    // registration_failed.
                    JSONObject data = json.getJSONObject("data");
                    String id = data.getString("id");
                    if (id != null) {
                        // The id and verifying_code become the credentials that later requests
                        // send. saveAccount runs before the registered_user broadcast, so
                        // receivers that read the account see the new values.
                        account.setId(id);
                        account.setVerifyingCode(data.getString("verifying_code"));
                        account.saveAccount();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registered_user"));
                        return true;
                    } else {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registration_failed"));
                    }
                } else {
                    // A 200 reply with a non-zero status goes to handleServerError first, so the
                    // UI can get a specific action such as logout_with_alert or show_toast in
                    // addition to registration_failed.
                    handleServerError(serverResponse, context);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registration_failed"));
                }
            } else {
                handleServerError(serverResponse, context);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registration_failed"));
            }
        } catch (Exception e) {
            // Any exception, from network I/O, JSON parsing or saving the account, ends here, and
            // the method falls through to return false.
            e.printStackTrace();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registration_failed"));
        }
        return false;
    }

    /**
     * get user settings
     *
     * @return true if all gone fine.
     */
    public static boolean fetchUserAccountSettings(final Account account, final Activity context) {
        CLog.debug("ServerRequests", "getUserAccountSettings");
        // Takes an Activity rather than a Context because it posts work with runOnUiThread and
        // reads the analytics tracker through getApplication().
        ServerResponse serverResponse = new ServerResponse();
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().getSettings(account.getId(), account.getVerifyingCode(),
                    GlobalData.deviceId, appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            // Like every request method here, an HTTP code other than 200 is passed to
            // handleServerError with the error body text.
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                // Status 30 still applies all settings and returns true. It additionally sets
                // blocked at the end.
                if (status == 0 || status == 30) {
                    // The reads from total_credits to used_invitation_code, and set_stars further
                    // down, have no has() check. If one of these keys is missing, the
                    // JSONException ends the method with false, and the setters that already ran
                    // keep their new values on the account.
                    JSONObject data = json.getJSONObject("data");
                    // The server total overwrites the stored count directly here; the reward
                    // endpoints below subtract the granted amount first.
                    account.setCreditsCount(data.getInt("total_credits"));
                    account.setInvitationCode(data.getString("invitation_code"));
                    account.setPaypalAccount(data.getString("paypal_acc"));
                    account.setName(data.getString("user_name"));
                    account.setEmail(data.getString("user_email"));
                    account.setPhotoUrl(data.getString("user_photo_url"));
                    account.setRedeemEmail(data.getString("redeem_email"));
                    account.setInvitationCodeUsed(data.getBoolean("used_invitation_code"));
                    if (data.has("day_bonus")) {
                        if (data.getBoolean("day_bonus")) {
                            // When day_bonus is true, the stored count is 20 below the server
                            // total: total_credits 520 stores 500. The dialog posted next reports
                            // the same 20 credits.
                            account.setCreditsCount(account.getCreditsCount() - 20);
                            // The tracker hit and the dialog are posted to the UI thread because
                            // views must be touched there while this method blocks on the network.
                            // The Runnable runs later with the captured account and context.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Tracker tracker = ((CApplication) context.getApplication()).getTracker(
                                            CApplication.TrackerName.APP_TRACKER);
                                    tracker.setScreenName("DailyReward");
                                    tracker.send(new HitBuilders.AppViewBuilder().build());
                                    try {
                                        // An exception while building or showing the dialog is
                                        // caught inside the Runnable. It can't reach this method's
                                        // catch, which has already returned by the time the
                                        // Runnable runs.
                                        AlertDialogManager.createAmountDialog(context, AlertDialogManager.AlertType.GOT_DAILY_BONUS, 20,
                                                "Daily Reward\nYou just received 20 Credits!").show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    // rated is true only for the value 1; any other number leaves it false.
                    account.rated = data.getInt("set_stars") == 1;
                    // fraud_check and the four keys after it are optional. When one is absent, the
                    // matching account value keeps whatever it held before instead of being reset.
                    if (data.has("fraud_check")) {
                        account.setFraudCheck(data.getInt("fraud_check") == 1);
                    }
                    if (data.has("social_reward")) {
                        account.setSocialRewardsEnabled(data.getInt("social_reward") == 1);
                    }
                    if (data.has("gift_card_reward")) {
                        account.setGiftCardRewardsEnabled(data.getInt("gift_card_reward") == 1);
                    }
                    if (data.has("referrals")) {
                        account.setReferrals(data.getInt("referrals"));
                    }
                    if (data.has("total_reward")) {
                        account.setTotalReward(data.getInt("total_reward"));
                    }
                    // A need_update value of 1 queues an update dialog on the UI thread. The
                    // method still applies the remaining settings and returns true.
                    if (data.has("need_update") && data.getInt("need_update") == 1) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogManager.createAccountDialog(AlertDialogManager.AlertType.UPDATE_APP, context, account, 0).show();
                            }
                        });
                    }
                    // Sponsor flags are static fields of OffersManager, so they are shared across
                    // the whole process. Keys 1, 2, 3, 5, 6, 7 and 8 must all be present; a
                    // missing one throws, the method returns false, and the flags set before it
                    // keep their new values. Keys 4 and 9 to 12 are optional, and an absent one
                    // leaves its flag as it was.
                    if (data.has("sponsors")) {
                        JSONObject sponsors = data.getJSONObject("sponsors");
                        OffersManager.fyberEnabled = sponsors.getInt("1") == 1;
                        OffersManager.trialPayEnabled = sponsors.getInt("2") == 1;
                        OffersManager.viroolEnabled = sponsors.getInt("3") == 1;
                        OffersManager.tokenAdsEnabled = sponsors.getInt("5") == 1;
                        OffersManager.adColonyEnabled = sponsors.getInt("6") == 1;
                        OffersManager.vungleEnabled = sponsors.getInt("7") == 1;
                        OffersManager.ourSponsorEnabled = sponsors.getInt("8") == 1;
                        if (sponsors.has("9")) {
                            OffersManager.supersonicEnabled = sponsors.getInt("9") == 1;
                        }
                        if (sponsors.has("10")) {
                            OffersManager.personaEnabled = sponsors.getInt("10") == 1;
                        }
                        if (sponsors.has("4")) {
                            OffersManager.nativeXEnabled = sponsors.getInt("4") == 1;
                        }
                        if (sponsors.has("11")) {
                            OffersManager.whiteMobiEnabled = sponsors.getInt("11") == 1;
                        }
                        if (sponsors.has("12")) {
                            OffersManager.byMobisEnabled = sponsors.getInt("12") == 1;
                        }
                    }
                    // blocked is set only after every setting above has been applied. Nothing in
                    // this class sets it back to false, so a later status 0 reply does not clear
                    // it.
                    if (status == 30) {
                        account.blocked = true;
                    }
                    return true;
                } else {
                    // A 200 reply with any other status goes to handleServerError, which picks the
                    // broadcast action from that status.
                    handleServerError(serverResponse, context);
                }
            } else {
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            // Network, parsing and missing-key failures all return false here. Unlike
            // registerUser, this method sends no broadcast of its own for them.
            CLog.error("ServerRequests", "exception", e);
        }
        return false;
    }

    /**
     * Get offwall list
     *
     * @return own offwall offers list
     */
    public static List<OwnOfferItem> getOwnOffers(final Account account, final Activity context) {
        CLog.debug("ServerRequests", "getUserAccountSettings");
        ServerResponse serverResponse = new ServerResponse();
        // The list is never null. On failure it is empty, or holds the offers parsed before the
        // error, so callers can't tell an error from a reply with no offers.
        List<OwnOfferItem> arrayList = new ArrayList<>();
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().getOwnOffers(account.getId(), account.getVerifyingCode(),
                    GlobalData.deviceId, appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            // Without a status 0 reply nothing is parsed, and the empty list comes back after the
            // error broadcast.
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                boolean installed;
                if (json.getInt("status") == 0) {
                    JSONArray offers = json.getJSONArray("data");
                    // The installed-app list is fetched once before the loop and reused for every
                    // offer, not queried per offer.
                    List<ApplicationInfo> packages = context.getPackageManager().
                            getInstalledApplications(PackageManager.GET_META_DATA);
                    for (int i = 0; i < offers.length(); i++) {
                        JSONObject offer = offers.getJSONObject(i);
                        // getOfferId() carries offer_id, which completeOwnOffer sends back.
                        // getAppPackage() carries the package name, which the installed check
                        // below compares.
                        OwnOfferItem offerItem = new OwnOfferItem();
                        // Every key read for an offer is required. A missing one throws out of the
                        // loop, and the method returns the offers collected up to that point.
                        offerItem.setOfferId(offer.getInt("offer_id"));
                        // Each item gets a copy of the account id and verifying code at parse
                        // time, so it holds the credentials that were current when the list was
                        // fetched.
                        offerItem.setUserId(account.getId());
                        offerItem.setVerifyingCode(account.getVerifyingCode());
                        offerItem.imageUrl = offer.getString("img_url");
                        // Only a scheme-relative value that starts with two slashes gets the http:
                        // prefix; every other value, including one that already has a scheme, is
                        // kept as given.
                        if (offerItem.imageUrl != null && offerItem.imageUrl.startsWith("//")) {
                            offerItem.imageUrl = "http:" + offerItem.imageUrl;
                        }
                        offerItem.apkUrl = offer.getString("apk_url");
                        offerItem.title = offer.getString("title");
                        offerItem.countLeft = offer.getInt("count_left");
                        offerItem.credits = offer.getInt("credits");
                        offerItem.description = offer.getString("description");
                        offerItem.descriptionAlert = offer.getString("description_alert");
                        offerItem.setAppPackage(offer.getString("package"));
                        offerItem.setType(offer.getInt("type"));
                        // Reset for each offer so the result of the previous package search
                        // doesn't carry over.
                        installed = false;
                        // A linear search by exact package name. An offer whose app is already
                        // installed is dropped, so the returned list holds only offers for apps
                        // not on the device. With 10 offers and 200 installed apps this is up to
                        // 2000 string comparisons.
                        for (ApplicationInfo packageInfo : packages) {
                            if (packageInfo.packageName.equals(offerItem.getAppPackage())) {
                                installed = true;
                                break;
                            }
                        }
                        if (!installed) {
                            arrayList.add(offerItem);
                        }
                    }
                } else {
                    handleServerError(serverResponse, context);
                }
            } else {
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        // Returned on every path, including non-zero statuses and exceptions, where it is empty or
        // partly filled.
        return arrayList;
    }

    /**
     * Fire-and-forget: the reward amount is discarded. Each call starts a new thread, so
     * repeated calls can overlap.
     */
    public static void rewardRateUs(final Account account, final Context context) {
        // An unnamed thread runs the blocking claim so the caller doesn't wait on the network.
        // Each call starts its own thread, and nothing tracks or joins it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // super.run() does nothing here because the thread was created without a Runnable
                // target.
                super.run();
                claimRateUsReward(account, context);
            }
        };
        thread.start();
    }

    /**
     * @return the rate-us reward amount, 0 on failure
     */
    public static int claimRateUsReward(Account account, Context context) {
        CLog.debug("ServerRequests", "redeem");
        ServerResponse serverResponse;
        // Stays 0 unless the server answers 200 with status 0, so a failure and a real zero reward
        // both return 0.
        int rewardAmount = 0;
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().setStars(account.getId(), account.getVerifyingCode(),
                    GlobalData.deviceId, appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse = new ServerResponse();
            // The request has already run by this point; this method builds the ServerResponse
            // after execute(), unlike the others.
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                if (status == 0) {
                    JSONObject data = json.getJSONObject("data");
                    // total_credits is required here; a missing key throws, and 0 is returned
                    // because rewardAmount hasn't been set yet.
                    int credits = data.getInt("total_credits");
                    rewardAmount = data.getInt("reward_amount");
                    // The stored count is the server total minus the reward just granted. For
                    // example, total_credits 1000 with reward_amount 250 stores 750.
                    account.setCreditsCount(credits - rewardAmount);
                } else {
                    // Status 30 marks the account blocked, and handleServerError then shows the
                    // blocked toast; no reward is returned.
                    if (status == 30) {
                        account.blocked = true;
                    }
                    handleServerError(serverResponse, context);
                }
            } else {
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return rewardAmount;
    }

    /**
     * Update user account
     *
     * @return true if updated successfully
     */
    public static boolean sendAccountUpdate(final Account account, final Context context, final String value, final boolean email) {
        CLog.debug("ServerRequests", "getUserAccountSettings");
        // The email flag selects which of two setSettings slots carries value: true sends it in
        // the first slot and null in the second, false does the reverse. Exactly one slot carries
        // value on any call.
        ServerResponse serverResponse = new ServerResponse();
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().setSettings(account.getId(), account.getVerifyingCode(), email ? value : null, !email ? value : null,
                    GlobalData.deviceId, appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            // Success needs both HTTP 200 and status 0. The local account fields are not updated
            // here; only the server is told.
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                if (status == 0) {
                    return true;
                } else {
                    if (status == 30) {
                        // Status 30 is recorded on the account before handleServerError shows the
                        // blocked toast, and the method still returns false.
                        account.blocked = true;
                    }
                    handleServerError(serverResponse, context);
                }
            } else {
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return false;
    }


    /**
     * Reports a click to the server on a background thread.
     */
    public static void sendClickAsync(final Account account, final Context context, final long click) {
        CLog.debug("ServerRequests", "sendClickAsync");
        // Runs on a thread named sendClickAsync and returns at once. The click value goes out as
        // its decimal string, so 42 is sent as "42".
        Thread thread = new Thread("sendClickAsync") {
            @Override
            public void run() {
                super.run();
                // Created inside the thread, so each call has its own response holder even when
                // several reports overlap.
                ServerResponse serverResponse = new ServerResponse();
                try {
                    String appVersion = "";
                    PackageManager manager = context.getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(
                                context.getPackageName(), 0);
                        appVersion = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    //retrofit
                    Response<ResponseBody> response = Rest.getInstance(context).getService().setClickCounter(account.getId(), account.getVerifyingCode(),
                            GlobalData.deviceId, click + "", appVersion, Build.MANUFACTURER,
                            Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
                    //retrofit
                    serverResponse.code = response.code();
                    serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    if (serverResponse.code == 200) {
                        JSONObject json = new JSONObject(serverResponse.message);
                        int status = json.getInt("status");
                        // Status 0 needs no further work. Any other status goes to
                        // handleServerError, and 30 also marks the account blocked from this
                        // background thread.
                        if (status != 0) {
                            if (status == 30) {
                                account.blocked = true;
                            }
                            handleServerError(serverResponse, context);
                        }
                    } else {
                        handleServerError(serverResponse, context);
                    }
                } catch (Exception e) {
                    // A failed report is only logged. The caller already returned and gets no
                    // result.
                    CLog.error("ServerRequests", "exception", e);
                }
            }
        };
        thread.start();
    }

    /**
     * get users credit history
     */
    public static CList<CreditHistoryItem> getCreditHistory(final Account account, final Context context, final int count, final long lastTimeStamp) {
        CLog.debug("ServerRequests", "getCreditHistory");
        ServerResponse serverResponse = new ServerResponse();
        // CList holds the items and, on success, the server's last_timestamp. lastTimeStamp and
        // count are sent as decimal strings.
        CList<CreditHistoryItem> creditHistoryItemList = new CList<>();
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().getCreditsHistory(account.getId(), account.getVerifyingCode(), GlobalData.deviceId,
            String.valueOf(lastTimeStamp), String.valueOf(count), appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                // Status 30 still returns the parsed history and then sets blocked.
                if (status == 0 || status == 30) {
                    // A missing data key is not treated as an error. The list comes back empty and
                    // setTimestamp is never called. When data is present, last_timestamp is
                    // required and a missing one throws before any item is added.
                    if (json.has("data")) {
                        JSONArray history = json.getJSONArray("data");
                        creditHistoryItemList.setTimestamp(json.getLong("last_timestamp"));
                        for (int i = 0; i < history.length(); i++) {
                            JSONObject key = history.getJSONObject(i);
                            CreditHistoryItem item = new CreditHistoryItem();
                            // amount, status, timestamp and type are required per entry. A missing
                            // one stops the loop and returns the items added so far.
                            item.credits = key.getInt("amount");
                            // Only entry status 1 marks an item pending; any other value leaves
                            // pending false.
                            item.pending = key.getInt("status") == 1;
                            // Multiplying by 1000 turns a seconds value into milliseconds, so 1500
                            // becomes 1500000.
                            item.timestamp = key.getLong("timestamp") * 1000;
                            // An unlisted type leaves description and icon at their defaults, but
                            // the item is still added.
                            switch (key.getInt("type")) {
                                // Each type code picks a string resource and an icon. Several
                                // codes share an icon and differ only in the amount text, such as
                                // 0 to 4, 34 and 35.
                                case 0:
                                    item.description = context.getString(R.string.reward_paypal_1);
                                    item.iconRes = R.drawable.ic_paypal;
                                    break;
                                case 1:
                                    item.description = context.getString(R.string.reward_paypal_5);
                                    item.iconRes = R.drawable.ic_paypal;
                                    break;
                                case 2:
                                    item.description = context.getString(R.string.reward_paypal_10);
                                    item.iconRes = R.drawable.ic_paypal;
                                    break;
                                case 3:
                                    item.description = context.getString(R.string.reward_paypal_25);
                                    item.iconRes = R.drawable.ic_paypal;
                                    break;
                                case 4:
                                    item.description = context.getString(R.string.reward_paypal_50);
                                    item.iconRes = R.drawable.ic_paypal;
                                    break;
                                case 5:
                                    item.description = context.getString(R.string.reward_fb_followers_100);
                                    item.iconRes = R.drawable.ic_fb_reward;
                                    break;
                                case 6:
                                    item.description = context.getString(R.string.reward_fb_likes_100);
                                    item.iconRes = R.drawable.ic_fb_likes;
                                    break;
                                case 7:
                                    item.description = context.getString(R.string.reward_tw_followers_100);
                                    item.iconRes = R.drawable.ic_tw_reward;
                                    break;
                                case 8:
                                    item.description = context.getString(R.string.reward_ig_followers_100);
                                    item.iconRes = R.drawable.ic_insta;
                                    break;
                                case 9:
                                    item.description = context.getString(R.string.reward_ig_likes_100);
                                    item.iconRes = R.drawable.ic_insta_likes;
                                    break;
                                case 10:
                                    item.description = context.getString(R.string.offer_fyber_title);
                                    item.iconRes = R.drawable.ic_fyber;
                                    break;
                                case 11:
                                    item.description = context.getString(R.string.offer_trial_pay_title);
                                    item.iconRes = R.drawable.ic_logo_trial_pay;
                                    break;
                                case 12:
                                    item.description = context.getString(R.string.offer_aarki_title);
                                    item.iconRes = R.drawable.ic_logo_aarki;
                                    break;
                                case 13:
                                    item.description = context.getString(R.string.offer_nativex_title);
                                    item.iconRes = R.drawable.ic_logo_nativex;
                                    break;
                                case 14:
                                    item.description = context.getString(R.string.offer_token_ads_title);
                                    item.iconRes = R.drawable.ic_logo_token_ads;
                                    break;
                                case 15:
                                    item.description = context.getString(R.string.offer_ad_colony_title);
                                    item.iconRes = R.drawable.ic_logo_ad_colony;
                                    break;
                                case 16:
                                    item.description = context.getString(R.string.offer_vungle_title);
                                    item.iconRes = R.drawable.ic_logo_vungle;
                                    break;
                                case 17:
                                    item.description = context.getString(R.string.offer_our_title);
                                    item.iconRes = R.drawable.ic_wildoffers;
                                    break;
                                case 18:
                                    item.description = context.getString(R.string.credit_history_daily_reward);
                                    item.iconRes = R.drawable.ic_wildoffers;
                                    break;
                                case 19:
                                    // The only case that builds its text from the entry itself:
                                    // 150 credits reads as "150 " followed by the manual-credits
                                    // string.
                                    item.description = item.credits + " " + context.getString(R.string.credit_history_manual_credits);
                                    item.iconRes = R.drawable.ic_wildoffers;
                                    break;
                                case 20:
                                // Codes 20 and 21 fall through to the same description and icon.
                                case 21:
                                    item.description = context.getString(R.string.credit_history_inv_code);
                                    item.iconRes = R.drawable.ic_wildoffers;
                                    break;
                                case 22:
                                    item.description = context.getString(R.string.offer_supersonic_title);
                                    item.iconRes = R.drawable.ic_supersonic;
                                    break;
                                case 23:
                                    item.description = context.getString(R.string.offer_persona_title);
                                    item.iconRes = R.drawable.ic_personaly;
                                    break;
                                case 24:
                                    item.description = context.getString(R.string.reward_steam_wallet_history_title);
                                    item.iconRes = R.drawable.steam;
                                    break;
                                case 25:
                                    item.description = context.getString(R.string.reward_bitcoin_history_title);
                                    item.iconRes = R.drawable.bitcoin;
                                    break;
                                case 26:
                                    item.description = context.getString(R.string.reward_g2a_history_title);
                                    item.iconRes = R.drawable.g2a;
                                    break;
                                case 27:
                                    item.description = context.getString(R.string.reward_xbox_one_history_title);
                                    item.iconRes = R.drawable.xbox;
                                    break;
                                case 28:
                                    item.description = context.getString(R.string.reward_xbox_month_history_title);
                                    item.iconRes = R.drawable.xbox;
                                    break;
                                case 29:
                                    item.description = context.getString(R.string.reward_google_play_history_title);
                                    item.iconRes = R.drawable.google_play;
                                    break;
                                case 30:
                                    item.description = context.getString(R.string.reward_itunes_history_title);
                                    item.iconRes = R.drawable.itunes;
                                    break;
                                case 31:
                                    item.description = context.getString(R.string.reward_amazon_history_title);
                                    item.iconRes = R.drawable.amazon;
                                    break;
                                case 32:
                                    item.description = context.getString(R.string.reward_playstation_store_history_title);
                                    item.iconRes = R.drawable.playstation;
                                    break;
                                case 33:
                                    item.description = context.getString(R.string.reward_playstation_membership_history_title);
                                    item.iconRes = R.drawable.playstation;
                                    break;
                                case 34:
                                    item.description = context.getString(R.string.reward_paypal_2);
                                    item.iconRes = R.drawable.ic_paypal;
                                    break;
                                case 35:
                                    item.description = context.getString(R.string.reward_paypal_100);
                                    item.iconRes = R.drawable.ic_paypal;
                                    break;
                                case 36:
                                    item.description = context.getString(R.string.owhite_mobi_title);
                                    item.iconRes = R.drawable.ic_whitem;
                                    break;
                                case 37:
                                    item.description = context.getString(R.string.by_mobis_title);
                                    item.iconRes = R.drawable.by_mobis;
                                    break;
                            }
                            creditHistoryItemList.add(item);
                        }
                    }
                    if (status == 30) {
                        account.blocked = true;
                    }
                } else {
                    // Any status other than 0 or 30 returns the empty list after handleServerError
                    // broadcasts an action.
                    handleServerError(serverResponse, context);
                }
            } else {
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return creditHistoryItemList;
    }

    /**
     * @return new total credits if they differ from the account's count, -1 otherwise
     */
    public static int refreshTotalCredits(final Account account, final Context context, final String type, final String content) {
        CLog.debug("ServerRequests", "redeem");
        // Sends type and content as given to the redeem endpoint. The account's stored count is
        // only compared with the server total, never written here.
        ServerResponse serverResponse = new ServerResponse();
        try {

            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().redeem(account.getId(), account.getVerifyingCode(), GlobalData.deviceId, type, content,
                    appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                if (status == 0) {
                    JSONObject data = json.getJSONObject("data");
                    int credits = data.getInt("total_credits");
                    // With 500 stored, a server total of 300 returns 300, while a total of 500
                    // returns -1, the same value used for failures.
                    if (account.getCreditsCount() != credits) {
                        return credits;
                    }
                } else {
                    if (status == 30) {
                        account.blocked = true;
                    }
                    handleServerError(serverResponse, context);
                }
            } else {
                // On a non-200 reply the error body is parsed to detect status 30. If the body is
                // not valid JSON, the JSONException skips handleServerError and the method returns
                // -1 with only a log entry.
                JSONObject json = new JSONObject(serverResponse.message);
                if (json.has("status") && json.getInt("status") == 30) {
                    account.blocked = true;
                }
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return -1;
    }

    /**
     * Reports the offer's id to the own-offer callback endpoint and returns the granted
     * reward_amount, or 0 on a failure or non-zero status. Status 30 also marks the account
     * blocked, and HTTP errors go to handleServerError.
     */
    public static int completeOwnOffer(Account account, Context context, OwnOfferItem offerItem) {
        CLog.debug("ServerRequests", "ownOffer");
        ServerResponse serverResponse = new ServerResponse();
        int rewardAmount = 0;
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response =  Rest.getInstance(context).getService().ownOfferCallback(account.getId(), account.getVerifyingCode(), GlobalData.deviceId,
                    offerItem.getOfferId() + "", appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                if (status == 0) {
                    JSONObject data = json.getJSONObject("data");
                    // total_credits is read before reward_amount. If either key is missing, the
                    // stored count stays unchanged and 0 is returned.
                    int credits = data.getInt("total_credits");
                    rewardAmount = data.getInt("reward_amount");
                    // Same rule as claimRateUsReward: the stored count is total_credits minus
                    // reward_amount. For example, 600 and 100 stores 500.
                    account.setCreditsCount(credits - rewardAmount);
                } else {
                    if (status == 30) {
                        account.blocked = true;
                    }
                    handleServerError(serverResponse, context);
                }
            } else {
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return rewardAmount;
    }

    /**
     * Asks the server whether the connection looks like a proxy before an account exists, so it
     * sends only GlobalData.deviceId and the build fields. The JSON status is never checked and
     * handleServerError is never called. True comes only from data.proxy equal to 1 in a 200
     * reply; a missing data object throws into the catch and gives false.
     */
    public static boolean checkProxyBeforeStart(Context context) {
        CLog.debug("ServerRequests", "chackProxyBeforeStart");
        ServerResponse serverResponse = new ServerResponse();
        boolean isProxy = false;
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().checkProxyBeforeReg(GlobalData.deviceId, appVersion, Build.MANUFACTURER, Build.MODEL,
                    Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit

            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                JSONObject data = json.getJSONObject("data");
                if (data.has("proxy")) {
                    isProxy = data.getInt("proxy") == 1;
                }
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return isProxy;
    }

    /**
     * @return true if proxy detected
     */
    public static boolean isProxy(Account account, Context context) {
        CLog.debug("ServerRequests", "isProxy");
        ServerResponse serverResponse = new ServerResponse();
        // Defaults to false, so errors, missing keys and non-200 replies all read as no proxy.
        boolean isProxy = false;
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().trackingCountry(account.getId(), account.getVerifyingCode(),
                    GlobalData.deviceId, appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                // Status 30 and 31 are handled like 0 here. Neither one reaches handleServerError,
                // so 30 sets blocked without showing the blocked toast, and 31 sends no
                // load_new_app broadcast from this method.
                if (status == 0 || status == 30 || status == 31) {
                    if (status == 30) {
                        account.blocked = true;
                    }
                    // With an accepted status, a missing data object throws and gives false, while
                    // a data object without proxy also gives false.
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("proxy")) {
                        isProxy = data.getInt("proxy") == 1;
                    }
                } else {
                    handleServerError(serverResponse, context);
                }
            } else {
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return isProxy;
    }

    /**
     * Notifies the server that the device is online, on a background thread.
     */
    public static void notifyOnline(final Context context, final Account account) {
        CLog.debug("ServerRequests", "callbackOnline");
        // Runs on a thread named callback and returns at once, so the caller gets no result.
        // Unlike the other methods, this one takes the context before the account.
        Thread thread = new Thread("callback") {
            @Override
            public void run() {
                super.run();
                try {
                    String appVersion = "";
                    PackageManager manager = context.getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(
                                context.getPackageName(), 0);
                        appVersion = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The response is not inspected, only closed. Failures are only logged, and
                    // nothing is broadcast.
                    Response<ResponseBody> response = Rest.getInstance(context).getService().onlineCallback( account.getId(), account.getVerifyingCode(), GlobalData.deviceId,
                            appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
                    (response.isSuccessful() ? response.body() : response.errorBody()).close();
                } catch (Exception e) {
                    CLog.error("ServerRequests", "exception", e);
                }
            }
        };
        thread.start();
    }

    /**
     * @param account - user own account
     * @return server result, true for success
     */
    public static boolean submitInvitationCode(final Account account, final Activity context, final String invitationCode) {
        // Takes an Activity because the invalid-code path reads the analytics tracker through
        // getApplication().
        CLog.debug("ServerRequests", "sendChatMessage");
        ServerResponse serverResponse = new ServerResponse();
        try {
            String appVersion = "";
            PackageManager pManager = context.getPackageManager();
            try {
                PackageInfo pInfo = pManager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().setInvitationCode(account.getId(), account.getVerifyingCode(),
                    GlobalData.deviceId, invitationCode, appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                if (status == 0) {
                    JSONObject data = json.getJSONObject("data");
                    int credits = data.getInt("total_credits");
                    // Success needs status 0 and a total_credits that differs from the stored
                    // count. For example, 100 stored with a total of 300 returns true. An
                    // unchanged total returns false even though the status was 0, and the stored
                    // count is not updated in either case.
                    if (account.getCreditsCount() != credits) {
                        return true;
                    }
                } else if (status == 30) {
                    // The account is marked blocked before handleServerError shows the blocked
                    // toast.
                    account.blocked = true;
                    handleServerError(serverResponse, context);
                } else if (status == 2) {
                    Tracker tracker = ((CApplication) context.getApplication()).getTracker(
                            CApplication.TrackerName.APP_TRACKER);
                    tracker.setScreenName("InvalidInvitationCode");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                    Intent intent = new Intent("err_invalid_input_params");
                    intent.putExtra("msg", context.getString(R.string.enter_valid_inv_code));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    handleServerError(serverResponse, context);
                }
            } else {
                // Status 2 can also arrive with a non-200 code, so the error body gets the same
                // check. getInt throws if status is absent or the body is not JSON, which skips
                // handleServerError and only logs.
                JSONObject json = new JSONObject(serverResponse.message);
                if (json.getInt("status") == 2) {
                    Tracker tracker = ((CApplication) context.getApplication()).getTracker(
                            CApplication.TrackerName.APP_TRACKER);
                    tracker.setScreenName("InvalidInvitationCode");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                    Intent intent = new Intent("err_invalid_input_params");
                    intent.putExtra("msg", context.getString(R.string.enter_valid_inv_code));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    handleServerError(serverResponse, context);
                }
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return false;
    }

    /**
     * Fetches a text from the server by its text id.
     *
     * @return received text
     */
    public static String fetchText(Account account, Context context, int textId) {
        CLog.debug("ServerRequests", "getText");
        ServerResponse serverResponse = new ServerResponse();
        // Stays null on every failure path, including a status 0 or 30 reply whose data or text
        // key is missing, so callers must check for null.
        String responseText = null;
        try {
            String appVersion = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //retrofit
            Response<ResponseBody> response = Rest.getInstance(context).getService().getText(account.getId(), account.getVerifyingCode(), GlobalData.deviceId,
                    textId + "", appVersion, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT + "", Build.VERSION.RELEASE + "", "android", context.getPackageName()).execute();
            //retrofit
            serverResponse.code = response.code();
            serverResponse.message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
            if (serverResponse.code == 200) {
                JSONObject json = new JSONObject(serverResponse.message);
                int status = json.getInt("status");
                // Status 30 still returns the text and then sets blocked.
                if (status == 0 || status == 30) {
                    JSONObject data = json.getJSONObject("data");
                    // Read before blocked is set, so a status 30 reply returns the text and also
                    // marks the account.
                    responseText = data.getString("text");
                    if (status == 30) {
                        account.blocked = true;
                    }
                } else {
                    handleServerError(serverResponse, context);
                }
            } else {
                handleServerError(serverResponse, context);
            }
        } catch (Exception e) {
            CLog.error("ServerRequests", "exception", e);
        }
        return responseText;
    }

    /**
     * Checking server response error and send broadcast with that error.
     *
     * @param response     server response
     * @param context      Context
     */
    private static void handleServerError(ServerResponse response, Context context) {
        // A null response is ignored. Otherwise one broadcast is sent: its action comes from the
        // JSON status, becomes no_internet_close when the body has no status key, or becomes
        // no_internet when the body is not JSON, as with an empty body or an HTML error page.
        if (response != null) {
            Intent msgIntent = new Intent();
            try {
                JSONObject json = new JSONObject(response.message);
                if (json.has("status")) {
                    switch (json.getInt("status")) {
                        case 4:
                            // Status 4 passes the server's errorMessage, or a null extra when it
                            // is absent, with the logout_with_alert action.
                            msgIntent.putExtra("msg", json.has("errorMessage") ? json.getString("errorMessage") : null);
                            msgIntent.setAction("logout_with_alert");
                            break;

                        // Status 30, like 191 below, becomes a long show_toast whose text comes
                        // from local string resources, not from the server reply.
                        case 30:
                            msgIntent.setAction("show_toast");
                            msgIntent.putExtra("msg", context.getString(R.string.err_account_blocked));
                            msgIntent.putExtra("length", Toast.LENGTH_LONG);
                            break;

                        // Status 190 and 60 set only an action, with no extras.
                        case 190:
                            msgIntent.setAction("show_simple_alert");
                            break;

                        case 60:
                            msgIntent.setAction("err_invalid_input_params");
                            break;

                        case 191:
                            msgIntent.setAction("show_toast");
                            msgIntent.putExtra("msg", context.getString(R.string.not_enough_credits));
                            msgIntent.putExtra("length", Toast.LENGTH_LONG);
                            break;

                        // Status 3 sends its own action with a localized message extra.
                        case 3:
                            msgIntent.setAction("dont_get_400_credits");
                            msgIntent.putExtra("msg", context.getString(R.string.earn_400_coins));
                            break;

                        // Status 31 gets load_new_app only when data carries both message and
                        // link. Otherwise, as with any status that has no case here, the intent is
                        // broadcast with no action set.
                        case 31:
                            if (json.has("data")) {
                                JSONObject data = json.getJSONObject("data");
                                if (data.has("message") && data.has("link")) {
                                    msgIntent.putExtra("msg", data.getString("message"));
                                    msgIntent.putExtra("link", data.getString("link"));
                                    msgIntent.setAction("load_new_app");
                                }
                            }
                            break;
                    }
                } else {
                    msgIntent.setAction("no_internet_close");
                }
            } catch (Exception e) {
                msgIntent.setAction("no_internet");
            }
            // LocalBroadcastManager delivers the intent only to receivers registered inside this
            // app's process; those receivers decide how to show each action.
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
