/*
 * Builds the reward catalogue and starts the two user actions on it: sharing an invitation code
 * through other apps, and opening a redeem screen for a chosen reward. getInstance stores the
 * caller's activity in a static field used by the single, lazily created instance, so it has to be
 * called with a live activity before shareReward or openRedeemFragment, which both launch through
 * that activity. The four list getters return new RewardItem lists that pair each RewardsId with
 * an icon, title, description and cost. openRedeemFragment maps the same ids to a Bundle of
 * resource ids and costs for RewardGettingFragment. shareReward first targets an installed app and
 * otherwise falls back to web or generic intents.
 */
package com.selravo.wallet.app.mng;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;

import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.fragments.RewardGettingFragment;
import com.selravo.wallet.app.utils.CLog;
import com.wildwallet.makemoney.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RewardsManager {
    /**
     * Log tag passed to CLog when URL encoding fails.
     */
    private final String tag = "RewardsManager";
    /**
     * Static, so it is shared with every caller and replaced on each getInstance call; it stays
     * null until the first call, and both launching methods dereference it.
     */
    private static FragmentActivity activity;

    private RewardsManager() {
    }

    /**
     * Returns the same object every time but swaps in the given activity first, so a kept
     * reference launches from whichever activity was passed most recently.
     */
    public static RewardsManager getInstance(FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
        return RewardsManagerHolder.instance;
    }

    /**
     * The JVM initialises this holder class on first access to instance, so the singleton is
     * created once, lazily, and without explicit locking.
     */
    private static class RewardsManagerHolder {
        private static RewardsManager instance = new RewardsManager();
    }

    /**
     * Uses form encoding for a query parameter: spaces become '+' and reserved characters are
     * percent-escaped, so "#Wallet app" becomes "%23Wallet+app".
     */
    public String urlEncode(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform has to support, so this branch is not
            // expected; it turns the checked exception into an unchecked one so callers need no
            // try block.
            CLog.debug(tag, "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + input);
        }
    }

    /**
     * Dispatches on the sharing ids only; any other RewardsId falls through every branch and
     * nothing happens. The account is read for its invitation code in every branch except
     * SHARING_FB.
     */
    public void shareReward(RewardsId type, Account account) {
        if (type.equals(RewardsId.SHARING_TW)) {
            String tweetText = "Get #WildWallet Mobile App - http://rewards.example/ to earn Rewards for Trying free apps. Use code " + account.getInvitationCode() + " for 200 Bonus Credits!";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, tweetText);
            intent.setType("text/plain");
            PackageManager pm = activity.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the ones
            // startActivity can reach with an implicit intent.
            List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            boolean twitterFound = false;
            for (final ResolveInfo app : activityList) {
                // A prefix match, so any package whose name starts with this string qualifies; the
                // break keeps the first one in the returned list.
                if ((app.activityInfo.packageName).startsWith("com.twitter.android")) {
                    // Setting package and class makes the intent explicit, so no chooser appears
                    // and that activity receives the text directly.
                    intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                    twitterFound = true;
                    break;
                }
            }
            // Without the Twitter app, fall back to the web intent
            if (!twitterFound) {
                // The %s placeholder is filled by String.format below.
                Uri originalURI = Uri.parse("https://twitter.com/intent/tweet?text=%s");
                // Encoding before substitution stops spaces, '#' and '&' in the message from
                // splitting the query; "Use code AB12" becomes "text=Use+code+AB12".
                String result = String.format(originalURI.toString(), urlEncode(tweetText));
                Uri intentUri = Uri.parse(result);
                // ACTION_VIEW on an https URI lets a browser or any app that claims the link
                // handle it.
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, intentUri);
                activity.startActivity(twitterIntent);
            } else {
                activity.startActivity(intent);
            }
        } else if (type.equals(RewardsId.SHARING_FB)) {
            String url = "http://rewards.example";
            Intent shareIntent;
            boolean facebookAppFound = false;
            shareIntent = new Intent(Intent.ACTION_VIEW);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            PackageManager pm = activity.getPackageManager();
            // Flags 0 here, unlike the Twitter branch, so activities without CATEGORY_DEFAULT are
            // also returned.
            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
            for (final ResolveInfo app : activityList) {
                // The package name is lower-cased before the prefix test, so the comparison
                // ignores case.
                if ((app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana"))) {
                    // setPackage restricts resolution to that package but still leaves the choice
                    // of activity within it to the system.
                    shareIntent.setPackage(app.activityInfo.packageName);
                    facebookAppFound = true;
                    break;
                }
            }
            // Without the Facebook app, fall back to the web sharer
            if (!facebookAppFound) {
                // The link is appended without encoding; it contains no '&', '?' or spaces, so the
                // query still parses.
                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url + "&app_id=YOUR_FACEBOOK_APP_ID";
                // Replaces shareIntent entirely, dropping the type and text extra set earlier.
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            }
            // One launch serves both paths, because shareIntent now holds either the app-targeted
            // or the web intent.
            activity.startActivity(shareIntent);
        } else if (type.equals(RewardsId.SHARING_EMAIL)) {
            // Uri.fromParts with an empty address yields a bare "mailto:", which limits
            // ACTION_SENDTO handlers to email apps and leaves the recipient for the user to enter.
            Intent emailPage = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "", null));
            emailPage.putExtra(Intent.EXTRA_SUBJECT, "Wild Wallet: PayPal Cash & Gift Cards for Free!");
            String referrerWithCode = "Use code " + account.getInvitationCode() + " for 200 Bonus Credits.\n\n";
            emailPage.putExtra(Intent.EXTRA_TEXT, "Hey,\n\n" +
                    "Earn Up to 100 usd Daily with your Android or iOS Smartphone!\n\n" +
                    "Install Wild Wallet on your Mobile Device - http://rewards.example/ - to earn amazing rewards for trying free apps.\n\n" +
                    referrerWithCode + "" +
                    "Thanks!\n\n");

            // Wrapping in a chooser makes the user pick an email app each time; the subject and
            // body travel inside the wrapped intent.
            emailPage = Intent.createChooser(emailPage, "Send email...");
            activity.startActivity(emailPage);
        } else if(type.equals(RewardsId.SHARING_SMS)) {
            String smsMsg = "Get Wild Wallet on your Mobile Device - http://rewards.example/ - to earn amazing rewards for trying free apps. Use code " + account.getInvitationCode() + " for 200 Bonus Credits!";
            // Try "smsto:", then "sms:", then a plain text share
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            // An empty "smsto:" recipient opens a messaging app with no number filled in.
            sendIntent.setData(Uri.parse("smsto:"));
            // "sms_body" is the extra key messaging apps read for prefilled text; it is set on
            // every attempt because each one builds a new intent.
            sendIntent.putExtra("sms_body", smsMsg);
            boolean isAppInstalled = false;
            // startActivity throws ActivityNotFoundException when no activity matches, so the flag
            // is set only after a launch that did not throw.
            try {
                activity.startActivity(sendIntent);
                isAppInstalled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Second attempt, with the "sms:" scheme and ACTION_VIEW, for devices whose messaging
            // app does not handle SENDTO with "smsto:".
            if(!isAppInstalled) {
                Intent sendIntent2nd = new Intent(Intent.ACTION_VIEW);
                sendIntent2nd.setData(Uri.parse("sms:"));
                sendIntent2nd.putExtra("sms_body", smsMsg);
                try {
                    activity.startActivity(sendIntent2nd);
                    isAppInstalled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Last attempt: a plain text share, which any text/plain handler can receive.
            if(!isAppInstalled) {
                Intent sendIntent3th = new Intent(Intent.ACTION_SEND);
                sendIntent3th.setType("text/plain");
                sendIntent3th.putExtra(Intent.EXTRA_TEXT, smsMsg);
                // Telephony.Sms.getDefaultSmsPackage exists only from API 19 (KitKat), so older
                // devices skip it and get an untargeted share.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
                    // It returns null when no default messaging app is set; the intent then stays
                    // untargeted and the system picks among all text/plain handlers.
                    if (defaultSmsPackageName != null) {
                        sendIntent3th.setPackage(defaultSmsPackageName);
                    }
                }
                // A failure here is only printed; the user sees nothing and the method returns
                // normally.
                try {
                    activity.startActivity(sendIntent3th);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals(RewardsId.SHARING_OTHERS)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Get Wild Wallet on your Mobile Device - http://rewards.example/ " +
                    "- to earn amazing rewards for trying free apps. Use code " +
                    account.getInvitationCode() + " for 200 Bonus Credits!");
            sendIntent.setType("text/plain");
            // The chooser lists every app that accepts text/plain and asks the user to pick one
            // each time.
            activity.startActivity(Intent.createChooser(sendIntent, "Share to:"));
        }
    }

    /**
     * Fills the fragment arguments from the id: "type" holds the enum name, "icon" a drawable id,
     * "cost" a point amount, "show_attention" a flag, and every other key a string resource id. An
     * id with no branch here, such as any sharing id, leaves the Bundle empty, and the fragment is
     * still shown.
     */
    public void openRedeemFragment(RewardsId type) {
        RewardGettingFragment redeemF = new RewardGettingFragment();
        Bundle args = new Bundle();
        if (type.equals(RewardsId.PAYPAL_2)) {
            // The enum is stored by name(), so the receiving fragment can rebuild it with
            // RewardsId.valueOf; renaming a constant changes this value.
            args.putString("type", RewardsId.PAYPAL_2.name());
            args.putInt("account_type", R.string.reward_redeem_paypal_account);
            args.putInt("icon", R.drawable.ic_paypal);
            args.putInt("title", R.string.reward_redeem_paypal);
            args.putInt("hint", R.string.reward_redeem_paypal_hint);
            args.putInt("price", R.string.reward_redeem_1);
            args.putInt("cost", 2000);
            args.putInt("description", R.string.reward_redeem_paypal_desc);
            // show_attention is true for every cash and social entry and false for every gift-card
            // entry below.
            args.putBoolean("show_attention", true);
        } else if(type.equals(RewardsId.PAYPAL_5)) {
            args.putString("type", RewardsId.PAYPAL_5.name());
            args.putInt("account_type", R.string.reward_redeem_paypal_account);
            args.putInt("icon", R.drawable.ic_paypal);
            args.putInt("title", R.string.reward_redeem_paypal);
            args.putInt("hint", R.string.reward_redeem_paypal_hint);
            args.putInt("price", R.string.reward_redeem_5);
            // These costs repeat those in getPaypalRewards (5000 here, up to 75000 for
            // PAYPAL_100), so a price change has to be made in both places.
            args.putInt("cost", 5000);
            args.putInt("description", R.string.reward_redeem_paypal_desc);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.PAYPAL_10)) {
            args.putString("type", RewardsId.PAYPAL_10.name());
            args.putInt("account_type", R.string.reward_redeem_paypal_account);
            args.putInt("icon", R.drawable.ic_paypal);
            args.putInt("title", R.string.reward_redeem_paypal);
            args.putInt("hint", R.string.reward_redeem_paypal_hint);
            args.putInt("price", R.string.reward_redeem_10);
            args.putInt("cost", 10000);
            args.putInt("description", R.string.reward_redeem_paypal_desc);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.PAYPAL_25)) {
            args.putString("type", RewardsId.PAYPAL_25.name());
            args.putInt("account_type", R.string.reward_redeem_paypal_account);
            args.putInt("icon", R.drawable.ic_paypal);
            args.putInt("title", R.string.reward_redeem_paypal);
            args.putInt("hint", R.string.reward_redeem_paypal_hint);
            args.putInt("price", R.string.reward_redeem_25);
            args.putInt("cost", 25000);
            args.putInt("description", R.string.reward_redeem_paypal_desc);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.PAYPAL_50)) {
            args.putString("type", RewardsId.PAYPAL_50.name());
            args.putInt("account_type", R.string.reward_redeem_paypal_account);
            args.putInt("icon", R.drawable.ic_paypal);
            args.putInt("title", R.string.reward_redeem_paypal);
            args.putInt("hint", R.string.reward_redeem_paypal_hint);
            args.putInt("price", R.string.reward_redeem_50);
            args.putInt("cost", 50000);
            args.putInt("description", R.string.reward_redeem_paypal_desc);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.PAYPAL_100)) {
            args.putString("type", RewardsId.PAYPAL_100.name());
            args.putInt("account_type", R.string.reward_redeem_paypal_account);
            args.putInt("icon", R.drawable.ic_paypal);
            args.putInt("title", R.string.reward_redeem_paypal);
            args.putInt("hint", R.string.reward_redeem_paypal_hint);
            args.putInt("price", R.string.reward_redeem_100);
            // PAYPAL_100 is charged 75000, not 100 × 1000, and its list entry in getPaypalRewards
            // carries the same 75000.
            args.putInt("cost", 75000);
            args.putInt("description", R.string.reward_redeem_paypal_desc);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.FB_FOLLOWERS_100)) {
            args.putString("type", RewardsId.FB_FOLLOWERS_100.name());
            // Social rewards each cost 500, the same as their entries in getSocialRewards;
            // account_type names the kind of link the user is asked for.
            args.putInt("account_type", R.string.reward_redeem_fb_page_url);
            args.putInt("icon", R.drawable.ic_facebookfolowers);
            args.putInt("title", R.string.reward_redeem_fb_followers);
            args.putInt("hint", R.string.reward_redeem_fb_follow_hint);
            args.putInt("price", R.string.reward_redeem_100);
            args.putInt("description", R.string.reward_redeem_fb_follow_desc);
            args.putInt("cost", 500);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.FB_LIKES_100)) {
            args.putString("type", RewardsId.FB_LIKES_100.name());
            args.putInt("account_type", R.string.reward_redeem_fb_photo_post);
            args.putInt("icon", R.drawable.ic_facebooklikes);
            args.putInt("title", R.string.reward_redeem_fb_likes);
            args.putInt("hint", R.string.reward_redeem_fb_like_hint);
            args.putInt("price", R.string.reward_redeem_100);
            args.putInt("description", R.string.reward_redeem_fb_like_desc);
            args.putInt("cost", 500);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.TW_FOLLOWERS_100)) {
            args.putString("type", RewardsId.TW_FOLLOWERS_100.name());
            args.putInt("account_type", R.string.reward_redeem_tw_follow_acc_type);
            args.putInt("icon", R.drawable.ic_twitterfollowers);
            args.putInt("title", R.string.reward_redeem_tw_followers);
            args.putInt("hint", R.string.reward_redeem_tw_follow_hint);
            args.putInt("price", R.string.reward_redeem_100);
            args.putInt("description", R.string.reward_redeem_tw_follow_desc);
            args.putInt("cost", 500);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.IG_FOLLOWERS_100)) {
            args.putString("type", RewardsId.IG_FOLLOWERS_100.name());
            args.putInt("account_type", R.string.reward_redeem_ig_follow_acc_type);
            args.putInt("icon", R.drawable.ic_instagramfollowers);
            args.putInt("title", R.string.reward_redeem_ig_followers);
            args.putInt("hint", R.string.reward_redeem_ig_follow_hint);
            args.putInt("price", R.string.reward_redeem_100);
            args.putInt("description", R.string.reward_redeem_ig_follow_desc);
            args.putInt("cost", 500);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.IG_LIKES_100)) {
            args.putString("type", RewardsId.IG_LIKES_100.name());
            args.putInt("account_type", R.string.reward_redeem_ig_like_acc_type);
            args.putInt("icon", R.drawable.ic_instagram_likes);
            args.putInt("title", R.string.reward_redeem_ig_likes);
            args.putInt("hint", R.string.reward_redeem_ig_like_hint);
            args.putInt("price", R.string.reward_redeem_100);
            args.putInt("description", R.string.reward_redeem_ig_like_desc);
            args.putInt("cost", 500);
            args.putBoolean("show_attention", true);
        } else if (type.equals(RewardsId.STEAM_WALLET)) {
            args.putString("type", RewardsId.STEAM_WALLET.name());
            args.putInt("account_type", R.string.reward_steam_wallet_acc_type);
            args.putInt("icon", R.drawable.steam);
            args.putInt("title", R.string.reward_steam_wallet_title);
            // Every gift-card entry passes 0 as its hint instead of a string id; Android never
            // assigns 0 as a resource id, so the reader cannot resolve it as text.
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_20);
            args.putInt("description", R.string.reward_redeem_steam_wallet_desc);
            args.putInt("cost", 7000);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.BITCOIN)) {
            args.putString("type", RewardsId.BITCOIN.name());
            args.putInt("account_type", R.string.reward_bitcoin_acc_type);
            args.putInt("icon", R.drawable.bitcoin);
            args.putInt("title", R.string.reward_bitcoin_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_25);
            args.putInt("description", R.string.reward_redeem_bitcoin_desc);
            args.putInt("cost", 7500);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.G2A_GIFT)) {
            args.putString("type", RewardsId.G2A_GIFT.name());
            args.putInt("account_type", R.string.reward_g2a_acc_type);
            args.putInt("icon", R.drawable.g2a);
            args.putInt("title", R.string.reward_g2a_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_20);
            args.putInt("description", R.string.reward_redeem_g2a_desc);
            args.putInt("cost", 7500);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.XBOX_ONE)) {
            args.putString("type", RewardsId.XBOX_ONE.name());
            args.putInt("account_type", R.string.reward_xbox_one_acc_type);
            args.putInt("icon", R.drawable.xbox);
            args.putInt("title", R.string.reward_xbox_one_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_25);
            args.putInt("description", R.string.reward_redeem_xbox_one_desc);
            args.putInt("cost", 7500);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.MONTH_XBOX_LIVE)) {
            args.putString("type", RewardsId.MONTH_XBOX_LIVE.name());
            // Reuses the account type and description strings of XBOX_ONE; only the title and
            // price differ.
            args.putInt("account_type", R.string.reward_xbox_one_acc_type);
            args.putInt("icon", R.drawable.xbox);
            args.putInt("title", R.string.reward_xbox_month_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_3_month);
            args.putInt("description", R.string.reward_redeem_xbox_one_desc);
            args.putInt("cost", 7500);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.GOOGLE_PLAY)) {
            args.putString("type", RewardsId.GOOGLE_PLAY.name());
            args.putInt("account_type", R.string.reward_google_play_acc_type);
            args.putInt("icon", R.drawable.google_play);
            args.putInt("title", R.string.reward_google_play_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_25);
            args.putInt("description", R.string.reward_redeem_google_play_desc);
            args.putInt("cost", 7500);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.ITUNES)) {
            args.putString("type", RewardsId.ITUNES.name());
            args.putInt("account_type", R.string.reward_itunes_acc_type);
            args.putInt("icon", R.drawable.itunes);
            args.putInt("title", R.string.reward_itunes_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_25);
            args.putInt("description", R.string.reward_redeem_itunes_desc);
            args.putInt("cost", 7500);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.AMAZON)) {
            args.putString("type", RewardsId.AMAZON.name());
            args.putInt("account_type", R.string.reward_amazon_acc_type);
            args.putInt("icon", R.drawable.amazon);
            args.putInt("title", R.string.reward_amazon_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_25);
            args.putInt("description", R.string.reward_redeem_amazon_desc);
            args.putInt("cost", 7500);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.PLAYSTATION_STORE)) {
            args.putString("type", RewardsId.PLAYSTATION_STORE.name());
            args.putInt("account_type", R.string.reward_playstation_store_acc_type);
            args.putInt("icon", R.drawable.playstation);
            args.putInt("title", R.string.reward_playstation_store_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_20);
            args.putInt("description", R.string.reward_redeem_playstation_desc);
            args.putInt("cost", 7000);
            args.putBoolean("show_attention", false);
        } else if (type.equals(RewardsId.PS_MEMBERSHIP)) {
            args.putString("type", RewardsId.PS_MEMBERSHIP.name());
            // Shares the account type and description strings with PLAYSTATION_STORE; only the
            // title and price differ.
            args.putInt("account_type", R.string.reward_playstation_store_acc_type);
            args.putInt("icon", R.drawable.playstation);
            args.putInt("title", R.string.reward_playstation_membership_title);
            args.putInt("hint", 0);
            args.putInt("price", R.string.reward_redeem_3_month);
            args.putInt("description", R.string.reward_redeem_playstation_desc);
            args.putInt("cost", 7000);
            args.putBoolean("show_attention", false);
        }

        // The arguments have to be attached before the transaction, while the fragment has not yet
        // been added.
        redeemF.setArguments(args);
        // The activity layout needs a view with id container; addToBackStack lets Back return to
        // the previous screen. commit runs asynchronously and throws IllegalStateException if the
        // activity has already saved its state.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, redeemF, null)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Builds a new list on each call, so callers may change it freely; ArrayList keeps this
     * insertion order. Description is 0 for each entry.
     */
    public List<RewardItem> getPaypalRewards() {
        List<RewardItem> rewardsList = new ArrayList<>();
        rewardsList.add(new RewardItem(RewardsId.PAYPAL_5, R.drawable.ic_pp, R.string.reward_paypal_5, 0, 5000));
        rewardsList.add(new RewardItem(RewardsId.PAYPAL_10, R.drawable.ic_pp, R.string.reward_paypal_10, 0, 10000));
        rewardsList.add(new RewardItem(RewardsId.PAYPAL_25, R.drawable.ic_pp, R.string.reward_paypal_25, 0, 25000));
        rewardsList.add(new RewardItem(RewardsId.PAYPAL_50, R.drawable.ic_pp, R.string.reward_paypal_50, 0, 50000));
        rewardsList.add(new RewardItem(RewardsId.PAYPAL_100, R.drawable.ic_pp, R.string.reward_paypal_100, 0, 75000));
        return rewardsList;
    }

    /**
     * All five social entries cost 500 and carry no description.
     */
    public List<RewardItem> getSocialRewards() {
        List<RewardItem> rewardsList = new ArrayList<>();
        rewardsList.add(new RewardItem(RewardsId.FB_FOLLOWERS_100, R.drawable.ic_fb_reward, R.string.reward_fb_followers_100,
                0, 500));
        rewardsList.add(new RewardItem(RewardsId.FB_LIKES_100, R.drawable.ic_fb_likes, R.string.reward_fb_likes_100, 0, 500));
        rewardsList.add(new RewardItem(RewardsId.TW_FOLLOWERS_100, R.drawable.ic_tw_reward, R.string.reward_tw_followers_100,
                0, 500));
        rewardsList.add(new RewardItem(RewardsId.IG_FOLLOWERS_100, R.drawable.ic_insta, R.string.reward_ig_followers_100, 0, 500));
        rewardsList.add(new RewardItem(RewardsId.IG_LIKES_100, R.drawable.ic_insta_likes, R.string.reward_ig_likes_100, 0, 500));
        return rewardsList;
    }

    /**
     * Costs are 7000 or 7500 and must match the "cost" values set for the same ids in
     * openRedeemFragment.
     */
    public List<RewardItem> getGiftRewards() {
        List<RewardItem> rewardsList = new ArrayList<>();
        rewardsList.add(new RewardItem(RewardsId.STEAM_WALLET, R.drawable.steam, R.string.reward_steam_wallet, 0, 7000));
        rewardsList.add(new RewardItem(RewardsId.BITCOIN, R.drawable.bitcoin, R.string.reward_bitcoin, 0, 7500));
        rewardsList.add(new RewardItem(RewardsId.G2A_GIFT, R.drawable.g2a, R.string.reward_g2a_gift_card, 0, 7500));
        rewardsList.add(new RewardItem(RewardsId.XBOX_ONE, R.drawable.xbox, R.string.reward_xbox, 0, 7500));
        rewardsList.add(new RewardItem(RewardsId.MONTH_XBOX_LIVE, R.drawable.xbox, R.string.reward_xbox_3month, 0, 7500));
        rewardsList.add(new RewardItem(RewardsId.GOOGLE_PLAY, R.drawable.google_play, R.string.reward_google_play, 0, 7500));
        rewardsList.add(new RewardItem(RewardsId.ITUNES, R.drawable.itunes, R.string.reward_itunes, 0, 7500));
        rewardsList.add(new RewardItem(RewardsId.AMAZON, R.drawable.amazon, R.string.reward_amazon, 0, 7500));
        rewardsList.add(new RewardItem(RewardsId.PLAYSTATION_STORE, R.drawable.playstation, R.string.reward_playstation, 0, 7000));
        rewardsList.add(new RewardItem(RewardsId.PS_MEMBERSHIP, R.drawable.playstation, R.string.reward_playstation_3month, 0, 7000));
        return rewardsList;
    }

    /**
     * The only list whose entries carry a description resource; the order here (Facebook, Twitter,
     * email, SMS, others) is set by these calls, not by the enum order.
     */
    public List<RewardItem> getSharingRewards() {
        List<RewardItem> rewardsList = new ArrayList<>();
        rewardsList.add(new RewardItem(RewardsId.SHARING_FB, R.drawable.ic_fb_reward, R.string.sharing_rewards_facebook_title,
                R.string.sharing_rewards_Facebook_desc, 200));
        rewardsList.add(new RewardItem(RewardsId.SHARING_TW, R.drawable.ic_tw_reward, R.string.sharing_rewards_twitter_title,
                R.string.sharing_rewards_twitter_desc, 200));
        rewardsList.add(new RewardItem(RewardsId.SHARING_EMAIL, R.drawable.ic_email, R.string.sharing_rewards_mail_title,
                R.string.sharing_rewards_mail_desc, 200));
        rewardsList.add(new RewardItem(RewardsId.SHARING_SMS, R.drawable.ic_sms, R.string.sharing_rewards_sms_title,
                R.string.sharing_rewards_sms_desc, 200));
        rewardsList.add(new RewardItem(RewardsId.SHARING_OTHERS, R.drawable.share,
                R.string.sharing_rewards_others_title, R.string.sharing_rewards_others_desc, 200));
        return rewardsList;
    }

    /**
     * A non-static inner class, so each item needs an enclosing RewardsManager to be created and
     * keeps a reference to it. All fields are final and set once in the constructor.
     */
    public class RewardItem {
        public final RewardsId rewardId;
        public final int iconRes;
        public final int titleRes;
        /**
         * 0 where the item has no description; only the sharing entries set a real resource id.
         */
        public final int descriptionRes;
        /**
         * Points in the same units as the "cost" argument set by openRedeemFragment for the same
         * id.
         */
        public final int cost;

        public RewardItem(RewardsId rewardId, int iconRes, int titleRes, int descriptionRes, int cost) {
            this.rewardId = rewardId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.cost = cost;
        }
    }

    /**
     * Names these rewards in both the catalogue lists and the redeem arguments; name() of a
     * constant is the "type" string passed to RewardGettingFragment.
     */
    public enum RewardsId {
        PAYPAL_2,
        PAYPAL_5,
        PAYPAL_10,
        PAYPAL_25,
        PAYPAL_50,
        PAYPAL_100,
        FB_FOLLOWERS_100,
        FB_LIKES_100,
        TW_FOLLOWERS_100,
        IG_FOLLOWERS_100,
        IG_LIKES_100,
        SHARING_TW,
        SHARING_FB,
        SHARING_EMAIL,
        SHARING_SMS,
        SHARING_OTHERS,
        STEAM_WALLET,
        BITCOIN,
        G2A_GIFT,
        XBOX_ONE,
        MONTH_XBOX_LIVE,
        GOOGLE_PLAY,
        ITUNES,
        AMAZON,
        PLAYSTATION_STORE,
        PS_MEMBERSHIP
    }
}
