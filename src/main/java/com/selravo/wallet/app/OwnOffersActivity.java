/*
 * Lists offers fetched from the server, opens one through a dialog, and pays out credits once the
 * offered app is found installed. A click reports to the server, stamps the click time, saves the
 * offer in the local database and may set an alarm. Later, OwnOfferAppChecker reloads every saved
 * offer, tests its package against timed windows, completes or drops each one, and sends the
 * reward to whichever screen is showing. The static fields uiHandler, visibleInstance and
 * isResumed are how the background checker reaches the UI. A worker-thread scan removes installed
 * apps from the visible list, and its result is applied on the UI thread.
 */
package com.selravo.wallet.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selravo.wallet.app.adapters.OwnOffersAdapter;
import com.selravo.wallet.app.items.OwnOfferItem;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.mng.LocalNotificationManager;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

import java.util.ArrayList;
import java.util.List;

public class OwnOffersActivity extends Activity {
    private final String logTag = "OwnOffersActivity";
    private List<OwnOfferItem> offers = new ArrayList<OwnOfferItem>();
    private OwnOffersAdapter adapter;
    private ListView offerList;
    /**
     * Set to the clicked offer only for type 1 offers; being static, it outlives the activity
     * instance.
     */
    public static OwnOfferItem currentOffer;
    private LinearLayout refreshOffersView;
    private TextView referFriendsView;
    private View emptyView;
    private Dialog loadingDialog;
    /**
     * Holds a clicked type 2 offer until the next onResume, which reads it and clears it.
     */
    private OwnOfferItem pendingOffer;
    /**
     * Non-null between onStart and onStop; the checker shows its dialog here only while this is
     * set and isResumed is true.
     */
    private static OwnOffersActivity visibleInstance;
    private static boolean isResumed;
    /**
     * Recreated on the UI thread in each onCreate and null before the first one; the checker and
     * the install scan post to it.
     */
    private static Handler uiHandler;
    /**
     * RTC fires on wall-clock time and does not wake a sleeping device.
     */
    private static int alarmType = AlarmManager.RTC;
    /**
     * 10 minutes, 600,000 ms; it is also the base of the 15-minute payout window, 600,000 * 3 / 2
     * = 900,000 ms.
     */
    private static long checkIntervalMs = 10 * 60 * 1000L;
    /**
     * 3 days + 2 hours = 259,200,000 + 7,200,000 = 266,400,000 ms (74 hours). The second payout
     * for type 2 offers opens after this delay.
     */
    private static long waitPeriodMs = 3 * 24 * 60 * 60 * 1000L + 2 * 60 * 60 * 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_own_offers);
        setTitle(R.string.title_activity_own_offers_fragment);
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        OwnOfferItem item = null;
                        for (OwnOfferItem offer : offers) {
                            // Only the first entry whose package is like_us is removed; the
                            // checker sends message 1 after a nonzero reward.
                            if (offer.getAppPackage().equals("like_us")) {
                                item = offer;
                                break;
                            }
                        }
                        if (item != null)
                            offers.remove(item);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        offerList = findViewById(R.id.offer_list);
        emptyView = findViewById(R.id.empty);
        refreshOffersView = emptyView.findViewById(R.id.refresh_offers);
        referFriendsView = emptyView.findViewById(R.id.refer_friends);
        referFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is captured because this activity finishes before the
                // delayed broadcast runs.
                final Context context = getApplicationContext();
                // The runnable fires 100 ms later, after finish() below has already been called,
                // and asks the main screen to switch to the earn-more tab.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // sending broadcast for change main menu tab
                        Intent intent = new Intent("main_menu_tabs_changed");
                        intent.putExtra("tab_name", MainActivity.TabsMenu.EARN_MORE);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }, 100);
                finish();
            }
        });
        refreshOffersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only from the empty view, so it reloads when the list has nothing to
                // show.
                new OwnOffersActivity.AppGetter().execute();
            }
        });

        if (adapter == null) {
            adapter = new OwnOffersAdapter(this, offers);
        }
        offerList.setAdapter(adapter);

        offerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OwnOfferItem ad = adapter.getOwnOfferItem(position);
                showOfferDialog(ad);
            }
        });
        if (offers.isEmpty()) {
            // Starts the first load; AppGetter fills the list and then attaches the empty view.
            new OwnOffersActivity.AppGetter().execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        visibleInstance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visibleInstance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Each resume rescans installs and runs the checker, so coming back after installing an
        // app leads to payout if the click is still inside its window.
        removeInstalledOffers();
        new OwnOffersActivity.OwnOfferAppChecker(this).execute();
        // pendingOffer is set only for type 2 offers. The notice shows once, on the first
        // resume after the click, and only if the app is installed by then.
        if (pendingOffer != null) {
            if (isAppInstalled(pendingOffer, this)) {
                AlertDialogManager.createAmountDialog(this, AlertDialogManager.AlertType.SIMPLE_ALERT,
                        0, getString(R.string.hr_notice)).show();
            }
            pendingOffer = null;
        }
    }

    /**
     * Package lookups run on a worker thread, over a copy of the list taken on the UI thread. The
     * removal is posted to uiHandler so the list and adapter change only on the UI thread.
     */
    private void removeInstalledOffers() {
        if (offers != null)
            new Thread("installedAppsCheck") {
                // The copy is made when the thread object is built on the calling UI thread, so
                // the scan never iterates the live list.
                private final List<OwnOfferItem> offersToCheck = new ArrayList<OwnOfferItem>(offers);

                @Override
                public void run() {
                    super.run();
                    final List<OwnOfferItem> appsToRemove = new ArrayList<OwnOfferItem>();
                    for (final OwnOfferItem offer: offersToCheck) {
                        if (isAppInstalled(offer, OwnOffersActivity.this)) {
                            appsToRemove.add(offer);
                        }
                    }

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // removeAll drops every element equal to one in appsToRemove,
                            // duplicates included.
                            offers.removeAll(appsToRemove);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Builds a custom dialog for one offer; its OK button is the only place here that records a
     * click.
     */
    private void showOfferDialog(final OwnOfferItem offer) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_own_offers, null);
        // A transparent window background lets the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(view);

        Button okButton = view.findViewById(R.id.notice_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The order matters here. The click is reported first, then the click time is
                // stamped and the offer stored, because OwnOfferAppChecker measures its windows
                // from getClickTime().
                ServerRequests.sendClickAsync(Account.getInstance(OwnOffersActivity.this),
                        OwnOffersActivity.this, offer.getOfferId());
                offer.setClickTime(System.currentTimeMillis());
                saveOffer(OwnOffersActivity.this, offer);
                // The type 2 notice appears on the next resume; see onResume.
                if (offer.getType() == 2)
                    pendingOffer = offer;

                // Only type 1 offers get the 10-minute reminder at click time. Type 2
                // offers get theirs after the first payout.
                if (offer.getType() == 1) {
                    scheduleReminder(OwnOffersActivity.this, offer.getType());
                    currentOffer = offer;
                }
                // The offer's apk link is the URI that is opened.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.apkUrl)));
                dialog.dismiss();
            }
        });

        // Icons are cached on disk but not in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        ImageView icon = view.findViewById(R.id.app_logo);
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(offer.title);
        TextView descTextView = view.findViewById(R.id.desc);
        // An offer whose package is like_us gets a rate button, only its alert text and the app's
        // launcher icon, instead of a credits label and a remote image.
        if (offer.getAppPackage().equals("like_us")) {
            okButton.setText(R.string.rate_now);
            descTextView.setText(offer.descriptionAlert);
            icon.setImageResource(R.drawable.ic_launcher);
        } else {
            // The label is the earn string, the credits value and the credits string, joined by
            // spaces.
            okButton.setText(getString(R.string.earn) + " " + offer.credits + " " + getString(R.string.credits));
            descTextView.setText(offer.description + "\n\n" + offer.descriptionAlert);
            ImageLoader.getInstance().displayImage(offer.imageUrl, icon, options);
        }

        // Widening the window after setContentView and before show makes the dialog span the
        // screen width.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();
    }

    /**
     * insertOffer is also used to rewrite an offer after its first type 2 payout.
     */
    public static void saveOffer(Context context, OwnOfferItem offer) {
        DBHelper.getInstance(context).insertOffer(offer);
    }

    /**
     * Called once per checker run with every offer that run marked.
     */
    public static void deleteOffers(Context context, List<OwnOfferItem> offers) {
        // OwnOfferAppChecker passes the offers that are finished or expired.
        DBHelper.getInstance(context).deleteOffers(offers);
    }

    /**
     * Read by OwnOfferAppChecker on its background thread.
     */
    public static List<OwnOfferItem> loadOffers(Context context) {
        return DBHelper.getInstance(context).getAllOffers();
    }

    /**
     * getAppPackage() holds the package name that is looked up. Any NameNotFoundException means not
     * installed.
     */
    public static boolean isAppInstalled(OwnOfferItem item, Context context) {
         PackageManager pm = context.getPackageManager();
         boolean installed = false;
         try {
            // GET_ACTIVITIES only shapes the lookup; the returned info is discarded, and success
            // alone means installed.
            pm.getPackageInfo(item.getAppPackage(), PackageManager.GET_ACTIVITIES);
            installed = true;
         } catch (PackageManager.NameNotFoundException e) {
            installed = false;
         }
         return installed;
    }

    /**
     * The same intent and request code 0 yield the same PendingIntent, so each call replaces any
     * pending alarm instead of adding another.
     */
    private static void scheduleReminder(Context context, int offerType) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getString(R.string.alarm_action));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Type 1 fires at now + 600,000 ms and type 2 at now + 266,400,000 ms; any other type uses
        // the 10-minute interval.
        long intervalMillis = checkIntervalMs;
        if (offerType == 2)
            intervalMillis = waitPeriodMs;
        alarmManager.set(alarmType, System.currentTimeMillis() + intervalMillis, pendingIntent);
    }

    /**
     * Loads offers behind a progress dialog and writes the enclosing activity's loadingDialog and
     * offers list.
     */
    class AppGetter extends AsyncTask<Void, Void, List<OwnOfferItem>> {

        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = Utils.showProgress(OwnOffersActivity.this);
        }

        protected List<OwnOfferItem> doInBackground(Void... arg0) {
            return ServerRequests.getOwnOffers(Account.getInstance(OwnOffersActivity.this),
                    OwnOffersActivity.this);
        }

        protected void onPostExecute(final List<OwnOfferItem> newOffers) {
            super.onPostExecute(newOffers);
            // onPostExecute already runs on the UI thread, so this runnable executes at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    offers.clear();
                    offers.addAll(newOffers);
                    Utils.closeProgress(loadingDialog);
                    // The empty view is attached only after a result arrives, so it does not show
                    // while loading.
                    offerList.setEmptyView(emptyView);
                    // Offers whose apps are already installed are dropped after a background scan.
                    removeInstalledOffers();
                }
            });
        }
    }

    /**
     * Needs only the context passed to its constructor, so it can run from a resume or from
     * elsewhere; it reaches the UI only through the static fields.
     */
    public static class OwnOfferAppChecker extends AsyncTask<Void, Void, Integer> {
        private Context context;

        protected Integer doInBackground(Void... arg0) {
            List<OwnOfferItem> offersToDelete = new ArrayList<OwnOfferItem>();
            List<OwnOfferItem> ownOffers = loadOffers(context);
            // Each completeOwnOffer call that assigns it overwrites it; the value left after the
            // loop is what onPostExecute reports.
            int creditsReward = 0;
            for (OwnOfferItem offer : ownOffers) {
                boolean appInstalled = isAppInstalled(offer, context);
                // Type 1: paid if installed within 15 minutes of the click. Offline, the
                // offer is kept for the next check. Expired or not installed, it is deleted.
                if (offer.getType() == 1) {
                    // Example: a click at 12:00:00 gives a deadline of 12:15:00, so a check at
                    // 12:14 with the app installed qualifies, and one at 12:16 deletes the offer.
                    if (offer.getClickTime() + checkIntervalMs * 3 / 2 > System.currentTimeMillis()
                            && appInstalled) {
                        if (Utils.isOnline(context)) {
                            creditsReward = ServerRequests.completeOwnOffer(
                                    Account.getInstance(context), context, offer);
                            offersToDelete.add(offer);
                        } else {
                            GcmIntentService.showRewardMessage(context, 1, 0,
                                    context.getString(R.string.can_get_credits), null);
                        }
                    } else {
                        offersToDelete.add(offer);
                    }
                } else if (offer.getType() == 2) {
                    // First payout uses the same 15-minute window, and the rewarded flag keeps it
                    // to once.
                    if (offer.getClickTime() + checkIntervalMs * 3 / 2 > System.currentTimeMillis()
                            && appInstalled && !offer.isRewarded()) {
                        if (Utils.isOnline(context)) {
                            creditsReward = ServerRequests.completeOwnOffer(
                                    Account.getInstance(context), context, offer);
                            // The offer is kept, not deleted, and rewritten with the flag set,
                            // then a 74-hour alarm is set for the second payout.
                            offer.setRewarded(true);
                            DBHelper.getInstance(context).insertOffer(offer);
                            scheduleReminder(context, offer.getType());
                        } else {
                            GcmIntentService.showRewardMessage(context, 1, 0,
                                    context.getString(R.string.can_get_credits), null);
                        }
                    } else if (offer.getClickTime() + waitPeriodMs < System.currentTimeMillis()
                            && offer.getClickTime() + waitPeriodMs + 1 * 24 * 60 * 60 * 1000 > System.currentTimeMillis()
                            && appInstalled) {
                        // Credits count only when the saved user id matches the current account;
                        // the offer is kept when the server returns 0, so a later check in the
                        // window can retry.
                        if (offer.getUserId().equals(Account.getInstance(context).getId())) {
                            if (Utils.isOnline(context)) {
                                creditsReward = ServerRequests.completeOwnOffer(
                                        Account.getInstance(context), context, offer);
                                if (creditsReward != 0)
                                    offersToDelete.add(offer);
                            } else {
                                GcmIntentService.showRewardMessage(context, 1, 0,
                                        context.getString(R.string.can_get_credits), null);
                            }
                        } else {
                            // For another user id the completion is still sent and the offer
                            // dropped, but no credits are reported; offline, the offer is kept
                            // with no message.
                            if (Utils.isOnline(context)) {
                                ServerRequests.completeOwnOffer(
                                        Account.getInstance(context), context, offer);
                                offersToDelete.add(offer);
                                creditsReward = 0;
                            }
                        }
                    } else if ((!appInstalled || offer.getClickTime() + waitPeriodMs + 1 * 24 * 60 * 60 * 1000
                            < System.currentTimeMillis())) {
                        offersToDelete.add(offer);
                    }
                }
            }
            deleteOffers(context, offersToDelete);
            return creditsReward;
        }

        protected void onPostExecute(final Integer rewardCredits) {
            super.onPostExecute(rewardCredits);
            // A zero result shows nothing, but the alarm service is still stopped below.
            if (rewardCredits != 0) {
                // Message 1 removes the like_us entry from the open list, if this activity has
                // been created.
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(1);

                String message = context.getString(R.string.you_just_received) + " "
                        + rewardCredits + " "
                        + context.getString(R.string.credits) + "!";
                // The main screen takes priority, then this screen, else a notification; only the
                // last two add the credits to the local account count here.
                if (MainActivity.resumed && MainActivity.current != null) {
                    AlertDialogManager.createAmountDialog(
                            MainActivity.current,
                            AlertDialogManager.AlertType.GOT_CREDITS,
                            rewardCredits,
                            message)
                    .show();
                } else if (isResumed && visibleInstance != null) {
                    Account.getInstance(context).setCreditsCount(
                            Account.getInstance(context).getCreditsCount() + rewardCredits);
                    AlertDialogManager.createAmountDialog(
                            visibleInstance,
                            AlertDialogManager.AlertType.SIMPLE_ALERT,
                            rewardCredits,
                            message)
                    .show();
                } else {
                    Account.getInstance(context).setCreditsCount(
                            Account.getInstance(context).getCreditsCount() + rewardCredits);
                    LocalNotificationManager.notifyRefreshWithId(context,
                            null, message, 2, rewardCredits);
                }
            }

            // Runs after every check, with or without a reward.
            context.stopService(new Intent(context, AlarmService.class));
        }

        /**
         * The context is held for the whole task; onResume passes the activity itself.
         */
        public OwnOfferAppChecker(Context context) {
            this.context = context;
        }
    }
}
