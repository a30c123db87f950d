/*
 * Shows the offers screen: two lists, app offers and video offers, filled from OffersManager, plus
 * share and social header views wired to inherited listeners. While the fragment is resumed, a
 * local "update_ui" broadcast rebuilds both lists from the manager. Tapping an offer row reads its
 * OfferId tag; when offline, a no-internet dialog appears. When online, the tap logs a screen
 * view, broadcasts show_progress and asks the server in the background whether a proxy is in use.
 * Based on that answer and the account's blocked flag, it then shows a proxy dialog, shows a
 * blocked toast, or runs the offer.
 */
package com.selravo.wallet.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.MainActivity;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.mng.OffersManager;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

import java.util.List;

public class OffersFragment extends BaseFragment
{
    private final String logTag = "OffersFragment";
    private OffersManager offersManager  ;
    /**
     * Created on the main thread in onCreateView. Because it is static, all instances share it and
     * the latest view creation replaces it; the proxy dialog is posted through it.
     */
    private static Handler handler;
    private Account account;

    /**
     * Rebuilds both offer lists when "update_ui" arrives. It is only registered between onResume
     * and onPause.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("update_ui".equals(intent.getAction()))
            {
                // getView() is null when the fragment has no view, so the lists cannot be looked
                // up and the update is skipped.
                if (getView() == null)
                {
                    return;
                }
                LinearLayout layoutAppOffersContainer = getView().findViewById(R.id.app_offers_container);
                LinearLayout layoutVideoOffersContainer = getView().findViewById(R.id.video_offers_container);
                if (offersManager == null)
                {
                    offersManager = OffersManager.getInstance();
                }
                // The receiver gets no inflater, so it borrows the activity's.
                populateOffers(activity.getLayoutInflater(), layoutAppOffersContainer, offersManager.getMainOffers());
                populateOffers(activity.getLayoutInflater(), layoutVideoOffersContainer, offersManager.getVideoOffers());

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) activity;
        this.account =  Account.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.offers_fragment, container, false);
        handler = new Handler();

        titleView = layout.findViewById(R.id.fb_like_text);
        titleView.setOnClickListener(facebookListener);
        subtitleView = layout.findViewById(R.id.twitter_like_text);
        subtitleView.setOnClickListener(twitterListener);

        // The share button and the banner image both use shareBannerListener, so either one starts
        // the same share action.
        actionButton = layout.findViewById(R.id.share_get_credits);
        actionButton.setOnClickListener(shareBannerListener);
        ImageView share = layout.findViewById(R.id.bannner);
        share.setOnClickListener(shareBannerListener);

        LinearLayout layoutAppOffersContainer = layout.findViewById(R.id.app_offers_container);
        LinearLayout layoutVideoOffersContainer = layout.findViewById(R.id.video_offers_container);
        if (offersManager == null)
        {
            offersManager = OffersManager.getInstance();
        }

        populateOffers(inflater, layoutAppOffersContainer, offersManager.getMainOffers());
        populateOffers(inflater, layoutVideoOffersContainer, offersManager.getVideoOffers());

        Tracker tracker = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("Offers");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        CLog.debug(logTag, "onResume");
        Intent updateTabs = new Intent("main_menu_tabs");
        updateTabs.putExtra("tab_name", MainActivity.TabsMenu.OFFERS);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(updateTabs);
        // Registering here and unregistering in onPause limits list updates to when the screen is
        // in the foreground, and keeps the receiver from outliving the fragment's active state.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, new IntentFilter("update_ui"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Same row-and-divider build as the rewards list, but each row has no price. Each row's tag is
     * its OfferId, and a 2 dp divider follows every row except the last.
     */
    private void populateOffers(LayoutInflater inflater, LinearLayout container, List<OffersManager.OfferItem> offers)
    {
        // Clearing first lets the update receiver rebuild a list without doubling its rows.
        if (container.getChildCount() > 0)
        {
            container.removeAllViews();
        }
        View divider, offer;
        int i = 0, num = offers.size();
        for (OffersManager.OfferItem offerItem : offers)
        {
            offer = inflater.inflate(R.layout.offers_list_item, null, false);
            ((ImageView) offer.findViewById(R.id.offer_logo)).setImageResource(offerItem.iconRes);
            ((TextView) offer.findViewById(R.id.offer_title)).setText(offerItem.titleRes);
            ((TextView) offer.findViewById(R.id.offer_desc)).setText(offerItem.descRes);
            // clickListener casts this tag back to OfferId.
            offer.setTag(offerItem.offerId);
            offer.setOnClickListener(clickListener);

            // The last item gets no divider below it
            if (i + 1 == num)
            {
                offer.setBackgroundResource(R.drawable.offer_list_last_item_selector);
                divider = null;
            } else
            {
                offer.setBackgroundResource(R.drawable.offer_list_item_selector);
                divider = new View(activity);
                divider.setBackgroundColor(activity.getResources().getColor(R.color.offer_list_divider));
                divider.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(activity, 2)));

            }

            container.addView(offer);
            if (divider != null)
            {
                container.addView(divider);
            }
            i++;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Declared final so the AsyncTask below can use it after the click returns.
            final OffersManager.OfferId offerId = (OffersManager.OfferId) view.getTag();
            CLog.debug(logTag, offerId.name());

            // Unlike the rewards screen, every offer needs a connection, so the check applies to
            // every offer id.
            if (!Utils.isOnline(activity))
            {
                CLog.warn(logTag, "Offline");
                AlertDialogManager.createAmountDialog(activity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
            } else
            {
                Tracker tracker = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
                tracker.setScreenName("Offers-" + offerId.name());
                tracker.send(new HitBuilders.AppViewBuilder().build());

                // Check for a proxy on the server before the offer is run
                new AsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        super.onPreExecute();
                        // Paired with the "close_progress" broadcast in onPostExecute, so progress
                        // shows only while the proxy check runs.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_progress"));
                    }

                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        // Runs off the main thread, because it is a server request.
                        return ServerRequests.isProxy(account, activity);
                    }

                    @Override
                    protected void onPostExecute(Boolean proxyFound)
                    {
                        super.onPostExecute(proxyFound);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("close_progress"));
                        // The outcome depends on two values. A proxy with an account that is not
                        // blocked gives the proxy dialog. A blocked account gives the toast,
                        // whatever the proxy result. No proxy with an account that is not blocked
                        // runs the offer.
                        if (proxyFound && !account.blocked)
                        {
                            Tracker tracker = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
                            tracker.setScreenName("Poxy blocked");
                            tracker.send(new HitBuilders.AppViewBuilder().build());
                            final String msg = activity.getString(R.string.switch_off_proxy);
                            // Posting defers the dialog to a later main-loop turn, so the activity
                            // is checked again when it runs.
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A dialog on a finishing activity would fail to show, so it
                                    // is skipped then.
                                    if (null != activity && !activity.isFinishing())
                                    {
                                        AlertDialogManager.createAmountDialog(activity, AlertDialogManager.AlertType.NO_INTERNET_CLOSE, 0, msg).show();
                                    }
                                }
                            });
                            return;
                        } else if (account.blocked)
                        {
                            CLog.debug(logTag, "user blocked");
                            Intent i = new Intent("show_toast");
                            i.putExtra("msg", activity.getString(R.string.err_account_blocked));
                            // Toast.LENGTH_LONG travels as the "length" extra for the listener
                            // that shows the toast.
                            i.putExtra("length", Toast.LENGTH_LONG);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                        } else
                        {
                            // Reached only when no proxy was found and the account is not blocked.
                            offersManager.runOffer(offerId);
                        }
                    }
                }.execute();
            }
        }
    };
}
