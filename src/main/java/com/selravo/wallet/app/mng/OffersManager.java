/*
 * Builds the lists of offer entries that the wallet UI shows and opens the chosen offer's ad
 * network, screen or dialog. initialize must run first: it stores the activity and account that
 * resume, runOffer and the dialogs read, and it sets up each network's SDK with the account id.
 * resume and pause pass the host activity's lifecycle on to the SDKs. On each resume a new NativeX
 * session starts, and when it succeeds it prefetches the Store_Open ad that runOffer later checks.
 * Vungle videos are held to one per 15 minutes, and the time of the last play is kept in the
 * "offers" SharedPreferences file so the limit holds across restarts.
 */
package com.selravo.wallet.app.mng;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.by.mobis.sdk.BMManager;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.trialpay.android.base.TrialpayManager;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;
import com.white.mobi.sdk.WMManager;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.OwnOffersActivity;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;
import com.woobi.Woobi;

import java.util.ArrayList;
import java.util.List;

import ly.persona.sdk.PersonaSdk;

/**
 * A single shared object is used, reached through getInstance. The AdColony listener methods below
 * only write log lines and do not change any balance.
 */
public class OffersManager implements AdColonyAdListener, AdColonyV4VCListener {

    /**
     * Created on the first getInstance call and reused after that, so every activity sees the same
     * SDK state and the same Vungle timestamp.
     */
    private static OffersManager instance;
    private final String tag = "OffersManager";
    /**
     * Each flag decides whether one entry is added in getMainOffers or getVideoOffers. They are
     * public and static, so other code can switch a network off before the lists are built.
     */
    public static boolean fyberEnabled = true,
            trialPayEnabled = true,
            viroolEnabled = true,
            supersonicEnabled = true,
            personaEnabled = true,
            tokenAdsEnabled = true,
            adColonyEnabled = true,
            vungleEnabled = true,
            ourSponsorEnabled = true,
            byMobisEnabled = true,
            nativeXEnabled = true,
            whiteMobiEnabled = true;
    private TrialpayManager trialpayManager;
    private Supersonic supersonic;
    /**
     * Replaced by both initialize and resume, so intents, toasts, preferences and dialogs always
     * use the activity that called in most recently.
     */
    private Activity activity;
    private Account account;
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Marked as incentivized and tied to the account id in initialize, then passed to every Vungle
     * playAd call.
     */
    private AdConfig adConfig = new AdConfig();
    /**
     * Wall-clock milliseconds of the last Vungle play. It is 0 when nothing has been saved yet.
     */
    private long vungleLastShownTime;
    String supersonicAppKey = "YOUR_SUPERSONIC_APP_KEY";

    private OffersManager() {
    }

    /**
     * Creates the instance lazily on the first call. Later calls return the same object.
     */
    public static OffersManager getInstance() {
        if (instance == null) {
            instance = new OffersManager();
        }
        return instance;
    }

    /**
     * runOffer has one branch per value, and OfferItem entries carry one of these values so that a
     * tapped row can be sent back to runOffer.
     */
    public enum OfferId {
        FYBER,
        TRIAL_PAY,
        SUPERSONIC,
        PERSONA,
        TOKEN_ADS,
        NATIVEX,
        WHITE_MOBI,
        AD_COLONY,
        VUNGLE,
        VIROOL,
        OUR_SPONSOR,
        BY_MOBIS,
        RATE_US
    }

    /**
     * Holds only resource ids, so the adapter resolves the icon and strings itself. It is an inner
     * class, so instances are created through an OffersManager.
     */
    public class OfferItem {
        public final OfferId offerId;
        public final int iconRes;
        public final int titleRes;
        public final int descRes;

        public OfferItem(OfferId offerId, int iconRes, int titleRes, int descRes) {
            this.offerId = offerId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descRes = descRes;
        }
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        CLog.debug(tag, "onAdColonyV4VCReward");
        if (reward.a()) {
            CLog.debug(tag, "onAdColonyV4VCReward count: " + reward.b());
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        CLog.debug(tag, "onAdColonyAdAttemptFinished");
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        CLog.debug(tag, "onAdColonyAdStarted");
    }

    /**
     * The activity must be stored before loadVungleTime, which reads preferences through it. The
     * account must be loaded before any SDK call that needs its id.
     */
    public void initialize(Activity activity) {
        this.activity = activity;

        account = Account.getInstance(activity);
        loadVungleTime();
        vunglePub.init(activity, "YOUR_VUNGLE_APP_ID");
        // The account id is attached to Vungle's incentivized config, so every later play is
        // linked to this user.
        adConfig.setIncentivizedUserId(account.getId());
        adConfig.setIncentivized(true);


        trialpayManager = TrialpayManager.a(activity);
        trialpayManager.a(account.getId());
        trialpayManager.a("1", "YOUR_TRIALPAY_VIC");
        AdColony.a(account.getId());
        AdColony.b(account.getId());
        AdColony.a(activity,
                "version:1.0,store:google",
                "YOUR_ADCOLONY_APP_ID",
                "YOUR_ADCOLONY_ZONE_ID");

        // Only logs availability changes for each zone. runOffer checks readiness itself when the
        // offer is opened.
        AdColony.a(new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
                CLog.debug(tag, "AdColony.addAdAvailabilityListener " + available + " " + zoneId);
            }
        });
        // Kept in a field because showOfferwall, onResume and onPause all use this same instance.
        // resume and pause skip it while it is still null.
        supersonic = SupersonicFactory.a();
        supersonic.initOfferwall(activity, supersonicAppKey, account.getId());

        PersonaSdk.a(activity.getApplicationContext(), "YOUR_PERSONA_APP_KEY", account.getId());

        BMManager.init(activity, "YOUR_BYMOBIS_APP_ID", account.getId());
    }

    /**
     * Runs on every resume of the host activity. The activity is swapped in first so that all SDK
     * calls below, and any later runOffer, use the foreground activity.
     */
    public void resume(Activity activity) {
        this.activity = activity;
        BMManager.onResume(activity);
        // A RuntimeException from Fyber setup is only logged, so the other networks still resume.
        try {
            SponsorPay.a("YOUR_FYBER_APP_ID", account.getId(), "YOUR_FYBER_SECURITY_TOKEN", activity);
            SponsorPayPublisher.a(activity, new SPCurrencyServerListener() {
                @Override
                public void onSPCurrencyServerError(SPCurrencyServerErrorResponse spCurrencyServerErrorResponse) {
                    CLog.error(tag, "SponsorPay.onSPCurrencyServerError ");
                }

                @Override
                public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse spCurrencyServerSuccesfulResponse) {
                    CLog.debug(tag, "SponsorPay.onSPCurrencyDeltaReceived: " + spCurrencyServerSuccesfulResponse.b() + ", coins:  " + spCurrencyServerSuccesfulResponse.a());
                }
            });
        } catch (RuntimeException e) {
            CLog.error(tag, e.getLocalizedMessage());
        }
        AdColony.a(activity);
        vunglePub.onResume();

        if (supersonic != null) {
            supersonic.onResume(activity);
        }
        // Starts a new NativeX session on each resume. Its listener fetches the Store_Open ad that
        // runOffer needs.
        MonetizationManager.createSession(activity.getApplicationContext(), "YOUR_NATIVEX_APP_ID", account.getId(), sessionListener);
        WMManager.onResume(activity);
    }

    /**
     * Supersonic gets the activity saved by the last resume or initialize, because pause takes no
     * argument.
     */
    public void pause() {
        BMManager.onPause();
        AdColony.c();
        vunglePub.onPause();

        if (supersonic != null) {
            supersonic.onPause(activity);
        }
        WMManager.onPause();
    }

    public void release() {
    }

    /**
     * When the device is offline, no network is contacted and a no-internet dialog is shown
     * instead. When it is online, the offer id chooses exactly one branch.
     */
    public void runOffer(OfferId offerId) {
        CLog.debug(tag, "runOffer " + offerId.name());
        if (Utils.isOnline(activity)) {
            if (offerId.equals(OfferId.OUR_SPONSOR)) {
                Intent intent = new Intent(activity, OwnOffersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } else if (offerId.equals(OfferId.FYBER)) {
                Intent i = SponsorPayPublisher.a(activity, true);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 901 marks this launch in the host activity's result callback.
                activity.startActivityForResult(i, 901);
            } else if (offerId.equals(OfferId.BY_MOBIS)) {
                BMManager.showOfferWall();
            } else if (offerId.equals(OfferId.TRIAL_PAY)) {
                trialpayManager.e("1");
            } else if (offerId.equals(OfferId.SUPERSONIC)) {
                supersonic.showOfferwall();
            } else if (offerId.equals(OfferId.PERSONA)) {
                PersonaSdk.h();
            } else if (offerId.equals(OfferId.TOKEN_ADS)) {
                Woobi.showOffers(activity, "YOUR_WOOBI_APP_ID", account.getId());
            } else if (offerId.equals(OfferId.NATIVEX)) {
                // This is true only after the session listener's fetch has finished. Otherwise the
                // user sees the no-offers toast.
                if (MonetizationManager.isAdReady(NativeXAdPlacement.Store_Open)) {
                    MonetizationManager.showReadyAd(activity, NativeXAdPlacement.Store_Open, null);
                } else {
                    Toast.makeText(activity, R.string.no_offers_desc, Toast.LENGTH_SHORT).show();
                }
            } else if (offerId.equals(OfferId.WHITE_MOBI)) {
                WMManager.showOfferWall("YOUR_WHITEMOBI_APP_ID", account.getId());
            } else if (offerId.equals(OfferId.AD_COLONY)) {
                AdColonyV4VCAd ad = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID");
                if (ad.b()) {
                    CLog.debug(tag, "runOffer AD_COLONY Ready");
                    ad.k();
                } else {
                    CLog.debug(tag, "runOffer AD_COLONY not Ready");
                    Toast.makeText(activity, R.string.no_video_offers, Toast.LENGTH_SHORT).show();
                }
            } else if (offerId.equals(OfferId.VUNGLE)) {
                // The gap is 1000*60*15 = 900000 ms. For example, a video played at time T allows
                // the next one only once now − T is greater than 900000, so the first attempt
                // after 14 minutes gets the toast.
                if (System.currentTimeMillis() - vungleLastShownTime > 1000 * 60 * 15) {
                    if (vunglePub.isAdPlayable()) {
                        vunglePub.playAd(adConfig);
                        // The time is recorded and saved only after a real play, so a request with
                        // no playable ad does not restart the 15-minute wait.
                        vungleLastShownTime = System.currentTimeMillis();
                        saveVungleTime();
                    } else {
                        Toast.makeText(activity, R.string.no_video_offers, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.no_video_offers, Toast.LENGTH_SHORT).show();
                }
            } else if (offerId.equals(OfferId.VIROOL)) {

            } else if (offerId.equals(OfferId.RATE_US)) {
                showRateUsDialog(activity);
            }
        } else {
            AlertDialogManager.createAmountDialog(activity, AlertDialogManager.AlertType.NO_INTERNET_CLOSE, 0, null).show();
        }
    }


    /**
     * Entries appear in the order of these checks, filtered by the static flags. A new list is
     * built on each call.
     */
    public List<OfferItem> getMainOffers() {
        List<OfferItem> offers = new ArrayList<OfferItem>();

        if (ourSponsorEnabled)
            offers.add(new OfferItem(OfferId.OUR_SPONSOR, R.drawable.ic_wildoffers, R.string.offer_our_title, R.string.offer_our_desc));
        if (byMobisEnabled)
            offers.add(new OfferItem(OfferId.BY_MOBIS, R.drawable.by_mobis, R.string.by_mobis_title, R.string.by_mobis_desc));
        if (whiteMobiEnabled)
            offers.add(new OfferItem(OfferId.WHITE_MOBI, R.drawable.ic_whitem, R.string.owhite_mobi_title, R.string.offer_our_desc));
        if (supersonicEnabled)
            offers.add(new OfferItem(OfferId.SUPERSONIC, R.drawable.ic_supersonic, R.string.offer_supersonic_title, R.string.offer_supersonic_desc));
        if (fyberEnabled)
            offers.add(new OfferItem(OfferId.FYBER, R.drawable.ic_fyber, R.string.offer_fyber_title, R.string.offer_fyber_desc));
        if (trialPayEnabled)
            offers.add(new OfferItem(OfferId.TRIAL_PAY, R.drawable.ic_logo_trial_pay, R.string.offer_trial_pay_title, R.string.offer_trial_pay_desc));
        if (nativeXEnabled)
            offers.add(new OfferItem(OfferId.NATIVEX, R.drawable.ic_logo_nativex, R.string.offer_nativex_title, R.string.offer_nativex_desc));
        if (tokenAdsEnabled)
            offers.add(new OfferItem(OfferId.TOKEN_ADS, R.drawable.ic_logo_token_ads, R.string.offer_token_ads_title, R.string.offer_token_ads_desc));
        if (personaEnabled)
            offers.add(new OfferItem(OfferId.PERSONA, R.drawable.ic_personaly, R.string.offer_persona_title, R.string.offer_nativex_desc));

        // The rate-us entry stays in the list until rated is set, which the rate-us dialog
        // button does.
        if (!Account.getInstance(activity).rated)
            offers.add(new OfferItem(OfferId.RATE_US, R.drawable.ic_wildoffers, R.string.offer_rate_us_title, R.string.offer_rate_us_desc));

        return offers;
    }

    /**
     * Holds the two video networks, each gated by its own flag. The list is empty when both flags
     * are false.
     */
    public List<OfferItem> getVideoOffers() {
        List<OfferItem> offers = new ArrayList<OfferItem>();

        if (adColonyEnabled)
            offers.add(new OfferItem(OfferId.AD_COLONY, R.drawable.ic_logo_ad_colony, R.string.offer_ad_colony_title, R.string.offer_ad_colony_desc));
        if (vungleEnabled)
            offers.add(new OfferItem(OfferId.VUNGLE, R.drawable.ic_logo_vungle, R.string.offer_vungle_title, R.string.offer_vungle_desc));

        return offers;
    }

    /**
     * Reads 0 when nothing has been saved yet, so the first Vungle request always passes the
     * 15-minute check.
     */
    private void loadVungleTime() {
        SharedPreferences prefs = activity.getSharedPreferences("offers", Context.MODE_PRIVATE);
        vungleLastShownTime = prefs.getLong("vungle_time", 0);
    }

    /**
     * apply writes in the background. It uses the same file and key that loadVungleTime reads.
     */
    private void saveVungleTime() {
        SharedPreferences prefs = activity.getSharedPreferences("offers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("vungle_time", vungleLastShownTime);
        editor.apply();
    }

    /**
     * Called when the session started by resume finishes. On success it fetches the Store_Open ad,
     * and fetch events are only logged. On failure nothing is fetched, so NativeX offers show the
     * no-offers toast until a later resume succeeds.
     */
    private SessionListener sessionListener = new SessionListener() {
        @Override
        public void createSessionCompleted(boolean success, boolean needsKill, String errorString) {
            if (success) {
                CLog.debug(tag, "Nativex createSessionCompleted success");
                MonetizationManager.fetchAd(activity, NativeXAdPlacement.Store_Open, new OnAdEvent() {
                    @Override
                    public void onEvent(AdEvent adEvent, String errorMessage) {
                        CLog.debug(tag, "Nativex event: " + errorMessage);
                    }
                });
            } else {
                CLog.debug(tag, "Nativex createSessionCompleted failed");
            }
        }
    };

    /**
     * Reuses the own-offers alert layout, swapping in the rate-us title, text, button label and
     * launcher icon. The dialog can be cancelled, and dismissing it without the button leaves
     * rated false, so the entry stays in the list.
     */
    private void showRateUsDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_own_offers, null);
        // A transparent window background lets the inflated layout's own shape show, instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(layout);

        final Button button = layout.findViewById(R.id.notice_button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server reward is requested first. Then rated is set so the next
                // getMainOffers call leaves out RATE_US. Then "update_ui" is broadcast so
                // listeners can rebuild their lists before the store page opens.
                ServerRequests.rewardRateUs(account, activity);
                account.rated = true;

                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_ui"));

                // Opens this app's own store listing, built from the runtime package name.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                dialog.dismiss();
            }
        });
        ImageView icon = layout.findViewById(R.id.app_logo);
        TextView title = layout.findViewById(R.id.title);
        title.setText(R.string.rate_us);
        TextView desc = layout.findViewById(R.id.desc);
        button.setText(R.string.rate_now);
        desc.setText(R.string.rate_us_desc);
        icon.setImageResource(R.drawable.ic_launcher);

        // The width is changed on the window attributes after setContentView and before show, so
        // the dialog fills the screen width.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(wmlp);
        dialog.show();
    }
}
