/*
 * Shows the user's credit history as three swipeable pages (all, rewards and offers), switched by
 * tapping a tab label or by swiping. Tab taps and page changes both go through highlightTab, so
 * the highlighted label follows the visible page. Each page is a HistoryListFragment that loads
 * its rows from the server in batches on a background task, using the list's timestamp as the
 * cursor for the next request. More rows are requested when a page resumes empty and whenever its
 * list adapter broadcasts "load_more".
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.MainActivity;
import com.selravo.wallet.app.adapters.CreditHistoryAdapter;
import com.selravo.wallet.app.items.CList;
import com.selravo.wallet.app.items.CreditHistoryItem;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.CLog;
import com.wildwallet.makemoney.R;

public class CreditHistoryFragment extends Fragment {
    private final String tag = "CreditHistoryFragment";
    private Activity activity;
    private Account account;
    private TextView tabAll, tabRewards, tabOffers;
    private PagerAdapter pagerAdapter;
    private ViewPager pager;


    public CreditHistoryFragment() {
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.account = Account.getInstance(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.debug(tag, "onCreateView");
        View v = inflater.inflate(R.layout.credit_history, null);
        tabAll = v.findViewById(R.id.tab_all);
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        tabRewards = v.findViewById(R.id.tab_rewards);
        tabRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        tabOffers = v.findViewById(R.id.tab_offers);
        tabOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });

        pager = v.findViewById(R.id.pager);
        // The adapter is kept across view recreation, so a returning view reuses it instead of
        // building a new one. The pages are this fragment's children, so they go with it.
        if (pagerAdapter == null) {
            pagerAdapter = new PagerAdapter(getChildFragmentManager());
        }
        pager.setAdapter(pagerAdapter);
        // Swipes reach highlightTab through this listener; taps go through selectTab, which
        // highlights before moving the pager.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }
        });


        // for GA - track credit history view
        CApplication application = (CApplication) activity.getApplication();
        Tracker tracker = application.getTracker(CApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("CreditHistory");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // Starting on the first tab highlights it even when the pager is already at page 0, where
        // no page change fires.
        selectTab(0);


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        CLog.debug(tag, "onResume");
        // Each time this screen resumes, a local broadcast tells the host which main menu tab to
        // mark, here SETTINGS.
        Intent intent = new Intent("main_menu_tabs");
        intent.putExtra("tab_name", MainActivity.TabsMenu.SETTINGS);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // With the default item position, this refresh keeps pages that already exist instead of
        // rebuilding them.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Positions outside 0 to 2 leave every tab background unchanged.
     */
    private void highlightTab(int position) {
        if (position == 0) {
            tabAll.setBackgroundResource(R.drawable.credit_history_selected_bg);
            tabRewards.setBackgroundResource(0);
            tabOffers.setBackgroundResource(0);
        } else if (position == 1) {
            tabAll.setBackgroundResource(0);
            tabRewards.setBackgroundResource(R.drawable.credit_history_selected_bg);
            tabOffers.setBackgroundResource(0);
        } else if (position == 2) {
            tabAll.setBackgroundResource(0);
            tabRewards.setBackgroundResource(0);
            tabOffers.setBackgroundResource(R.drawable.credit_history_selected_bg);
        }
    }

    private void selectTab(int position) {
        highlightTab(position);

        // The move is skipped when the page is already current; the highlight above covers that
        // case, since no page change will fire.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, true);
        }
    }

    /**
     * A single history page. pageNumber selects the header and goes with each request. The items
     * list lives as long as this fragment, so a recreated view wraps the rows already loaded in a
     * new adapter.
     */
    public static class HistoryListFragment extends Fragment {
        private final String tag = "HistoryListFragment";
        private int pageNumber;
        private Activity activity;
        private Account account;
        private ListView listView;
        private CreditHistoryAdapter adapter;
        private TextView header;
        private CreditHistoryLoader loader;
        private Handler handler;
        /**
         * Besides the rows, the list carries the paging cursor through getTimestamp and
         * setTimestamp.
         */
        private CList<CreditHistoryItem> items = new CList<CreditHistoryItem>();


        public HistoryListFragment() {

        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = activity;
            account = Account.getInstance(activity);
            CLog.debug(tag, "onAttach");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments must be set, as PagerAdapter.getItem does, or this throws. Saved state,
            // when present, overrides the argument value.
            pageNumber = getArguments().getInt("arg_page_number");

            if (savedInstanceState != null) {
                pageNumber = savedInstanceState.getInt("save_page_number");
            }
            CLog.debug(tag, "onCreate");
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("save_page_number", pageNumber);
            CLog.debug(tag, "onSaveInstanceState: " + pageNumber);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            CLog.debug(tag, "onCreateView");

            if (savedInstanceState != null) {
                pageNumber = savedInstanceState.getInt("save_page_number");
            }
            // The handler is bound to the main thread, since onCreateView runs there, and is used
            // to post adapter refreshes.
            handler = new Handler();

            CLog.debug(tag, "pageNumber: " + pageNumber);
            View view = inflater.inflate(R.layout.credit_history_list, null);
            header = (TextView) inflater.inflate(R.layout.credit_history_header, null);
            if (pageNumber == 0) {
                header.setText(R.string.all_history);
            } else if (pageNumber == 1) {
                header.setText(R.string.rewards_history);
            } else if (pageNumber == 2) {
                header.setText(R.string.offers_history);
            }
            listView = view.findViewById(R.id.history_list);
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(header);
            adapter = new CreditHistoryAdapter(activity, items);
            listView.setAdapter(adapter);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            CLog.debug(tag, "onResume");
            // Registering only while resumed means a paused page ignores "load_more". Every
            // resumed page receives the broadcast, not only the one whose list sent it.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("load_more"));

            // An empty list means nothing has been loaded yet, so the first batch is fetched on
            // resume.
            if (items.isEmpty()) {
                loadMore();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }

        private void loadMore() {
            CLog.debug(tag, "runLoad, getLastRowId = " + items.getTimestamp());
            // A cursor of -1 stops further loading for this page.
            if (items.getTimestamp() == -1) return;
            // Only one loader runs at a time. A new task starts only when none exists or the last
            // one has FINISHED, so broadcasts that arrive during a request are dropped.
            if (loader == null || loader.getStatus() == AsyncTask.Status.FINISHED) {
                loader = new CreditHistoryLoader();
                loader.execute();
            }
        }

        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadMore();
            }
        };


        class CreditHistoryLoader extends AsyncTask<Void, Void, CList<CreditHistoryItem>> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected CList<CreditHistoryItem> doInBackground(Void... params) {
                // Runs off the main thread and sends the current cursor and pageNumber to ask the
                // server for the next batch.
                return ServerRequests.getCreditHistory(account, activity, pageNumber, items.getTimestamp());
            }

            protected void onPostExecute(CList<CreditHistoryItem> history) {
                super.onPostExecute(history);
                // onPostExecute runs on the main thread. An empty batch changes nothing, so the
                // cursor stays put; otherwise the rows are appended and the cursor moves to the
                // batch's timestamp.
                if (!history.isEmpty()) {
                    items.addAll(history);
                    items.setTimestamp(history.getTimestamp());
                    // The refresh is posted to the handler instead of being called directly, so it
                    // runs on a later main-thread pass.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        }
    }

    /**
     * Builds a fresh HistoryListFragment for each position and passes the position as its page
     * number. The state adapter may destroy off-screen pages and later restore them from saved
     * state.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CLog.debug(tag, "PagerAdapter getItem");
            HistoryListFragment fragment = new HistoryListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("arg_page_number", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, matching the three tab labels and highlightTab's positions 0 to 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

}
