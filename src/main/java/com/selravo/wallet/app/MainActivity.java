/*
 * Runs the wallet's main screen: a four-tab bar that swaps cached fragments into one container, a
 * credit counter, and a progress dialog shown around settings fetches. Other components drive the
 * screen through local broadcasts. One receiver sends each action to a tab change, dialog, toast,
 * progress step or animated credit count, and it is registered only between onStart and onStop.
 * onCreate sends accounts of unknown type to login and otherwise builds the views. onResume
 * refetches account settings through SettingsGetter, whose result updates the score and broadcasts
 * "update_ui".
 */
package com.selravo.wallet.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.fragments.EarnMoreFragment;
import com.selravo.wallet.app.fragments.OffersFragment;
import com.selravo.wallet.app.fragments.RewardsFragment;
import com.selravo.wallet.app.fragments.SettingsFragment;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.mng.LocalNotificationManager;
import com.selravo.wallet.app.mng.OffersManager;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

public class MainActivity extends AppCompatActivity {
    private final String logTag = "MainActivity";
    /**
     * Set in onStart and cleared in onStop, so it points to this activity only while the activity
     * is started.
     */
    public static Activity current = null;

    /**
     * True between onResume and onPause, and false otherwise.
     */
    public static boolean resumed = false;

    /**
     * Tabs of the bottom bar. Each index is also the key under which that tab's fragment is cached
     * in fragments.
     */
    public enum TabsMenu {
        OFFERS(0), REWARDS(1), EARN_MORE(2), SETTINGS(3);

        private final int index;

        TabsMenu(int index) {
            this.index = index;
        }

        public int getValue() {
            return index;
        }
    }

    /**
     * Fragments created lazily and keyed by TabsMenu index. They are reused on later switches, so
     * each tab keeps one instance for the life of the activity.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    /**
     * The tab shown or about to be shown. Clicks and tab broadcasts write it before showCurrentTab
     * or updateTabHighlight reads it.
     */
    private TabsMenu currentTab = TabsMenu.OFFERS;

    private TextView offersTab;
    private TextView rewardsTab;
    private TextView earnMoreTab;
    private TextView settingsTab;

    private TextView scoreCount;
    private ImageView scoreLogo;

    private OffersManager offersManager;

    /**
     * Created with the activity on the main thread and bound to that thread's looper. The score
     * updates are posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Written each time onCreate runs. Because it is static, every instance shares it.
     */
    private static long startTime;

    /**
     * The single receiver for every action registered in onStart. The action string picks the
     * branch, and an action matching none of them is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only records and highlights the tab and leaves the fragment in the container as it
            // is, unlike "main_menu_tabs_changed".
            if ("main_menu_tabs".equals(action)) {
                TabsMenu newTab = (TabsMenu) intent.getSerializableExtra("tab_name");
                if (newTab != null) {
                    currentTab = newTab;
                    updateTabHighlight();
                }
            } else if ("main_menu_tabs_changed".equals(action)) {
                TabsMenu newTab = (TabsMenu) intent.getSerializableExtra("tab_name");
                if (newTab != null) {
                    currentTab = newTab;
                    updateTabHighlight();
                }
                // Runs even when the extra is missing, which re-shows the current tab and clears
                // the back stack.
                showCurrentTab();
            } else if ("show_progress".equals(action)) {
                showProgress();
            } else if ("close_progress".equals(action)) {
                hideProgress();
            } else if ("credits_amount_changed".equals(action)) {
                // The target credit total. A missing extra counts toward 0.
                final int count = intent.getIntExtra("amount", 0);
                // Counts the displayed credits up to the new amount over two seconds.
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Animation rotate = AnimationUtils.loadAnimation(MainActivity.this, R.anim.logo_scale);
                        scoreLogo.startAnimation(rotate);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        final int time = 2000;
                        // Counting starts from the stored total, which stays unchanged until the
                        // loop ends.
                        int start = Account.getInstance(MainActivity.this).getCreditsCount();
                        int delta = count - start;

                        // Milliseconds per one-credit step, raised to at least 50 ms so large
                        // jumps publish at most 40 values. Example: from 100 to 110 the delta is
                        // 10, so the step is 200 and the display shows 101 to 109 at 200 ms apart,
                        // then 110. From 0 to 1000 the step is 2, raised to 50, so 39 updates go
                        // up by about 25 each.
                        int step = time / Math.max(Math.abs(delta), 1);
                        if (step < 50) {
                            step = 50;
                        }

                        // Stops before the full two seconds. The exact target is published after
                        // the loop, so rounding in delta * progress never leaves the display
                        // short. A negative delta counts down the same way.
                        for (int s = step; s < time; s += step) {
                            float progress = (float) s / time;

                            publishProgress(start + (int) (delta * progress));
                            try {
                                Thread.sleep(step);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The stored total changes only once counting ends, so getCreditsCount
                        // returns the old value while the animation runs.
                        Account.getInstance(MainActivity.this).setCreditsCount(count);

                        publishProgress(count);

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(final Integer... values) {
                        super.onProgressUpdate(values);

                        // values[0] is the single count passed to publishProgress. The update is
                        // posted to the main-thread handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setScore(values[0]);
                            }
                        });
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Stops the logo animation started in onPreExecute and sets the
                                // final value once more.
                                scoreLogo.clearAnimation();
                                setScore(count);
                            }
                        });
                    }
                }.execute();
            } else if ("show_toast".equals(action)) {
                String msg = intent.getStringExtra("msg");
                int length = intent.getIntExtra("length", Toast.LENGTH_SHORT);
                // The length is used as the Toast duration; a missing extra gives the short one.
                Toast.makeText(MainActivity.this, msg, length).show();
            } else if ("dont_get_400_credits".equals(action)) {
                // Records a screen view on the app tracker before the reason dialog appears.
                CApplication application = (CApplication) getApplication();
                Tracker tracker = application.getTracker(CApplication.TrackerName.APP_TRACKER);
                tracker.setScreenName("NotEnoughCredits");
                tracker.send(new HitBuilders.AppViewBuilder().build());

                String reason = intent.getStringExtra("msg");
                AlertDialogManager.createAmountDialog(MainActivity.this, AlertDialogManager.AlertType.SIMPLE_ALERT, 0, reason).show();
            } else if ("err_invalid_input_params".equals(action)) {
                String reason = intent.getStringExtra("msg");
                // Uses the built-in message when the sender gave none.
                if (reason == null) {
                    reason = getString(R.string.err_invalid_input_params);
                }
                AlertDialogManager.createAmountDialog(MainActivity.this, AlertDialogManager.AlertType.SIMPLE_ALERT, 0, reason).show();
            } else if ("show_simple_alert".equals(action)) {
                String alertMsg = intent.getStringExtra("msg");
                AlertDialogManager.createAmountDialog(MainActivity.this, AlertDialogManager.AlertType.SIMPLE_ALERT, 0, alertMsg).show();
            } else if ("logout_with_alert".equals(action)) {
                String alertMsg = intent.getStringExtra("msg");
                // Same dialog helper as the simple alert, but with the GO_TO_LOGIN type.
                AlertDialogManager.createAmountDialog(MainActivity.this, AlertDialogManager.AlertType.GO_TO_LOGIN, 0, alertMsg).show();
            } else if ("load_new_app".equals(action)) {
                AlertDialogManager.createNoticeDialog(MainActivity.this, intent).show();
            } else if ("no_internet_close".equals(action)) {
                // The noInternetShown flag keeps a second no-internet dialog from stacking on one
                // already open.
                if (!AlertDialogManager.noInternetShown) {
                    AlertDialogManager.createAmountDialog(MainActivity.this, AlertDialogManager.AlertType.NO_INTERNET_CLOSE, 0, null).show();
                }
            } else if ("no_internet".equals(action)) {
                if (!AlertDialogManager.noInternetShown) {
                    AlertDialogManager.createAmountDialog(MainActivity.this, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
                }
            } else if ("request_settings".equals(action)) {
                // Starts the same fetch that onResume runs, with its progress dialog.
                new SettingsGetter().execute();
            }
        }
    };

    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Test", AccountType.UNKNOWN.name());

        startTime = System.currentTimeMillis();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // For an unknown account type the login screen opens and this activity finishes. All the
        // setup below is skipped, including offersManager.
        if (Account.getInstance(this).isUnknownType()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {

            AppsFlyerLib.a(getApplicationContext());

            // The typefaces live in static fields on LoginActivity and are loaded from assets only
            // while still null, so whichever activity runs first loads each one once per process.
            if (LoginActivity.georgiaTypeface == null) {
                LoginActivity.georgiaTypeface = Typeface.createFromAsset(getAssets(),
                        "fonts/GEORGIA.TTF");
            }

            if (LoginActivity.georgiaBoldTypeface == null) {
                LoginActivity.georgiaBoldTypeface = Typeface.createFromAsset(getAssets(),
                        "fonts/GEORGIAB.TTF");
            }

            if (LoginActivity.georgiaItalicTypeface == null) {
                LoginActivity.georgiaItalicTypeface = Typeface.createFromAsset(getAssets(),
                        "fonts/GEORGIAI.TTF");
            }

            if (LoginActivity.georgiaBoldItalicTypeface == null) {
                LoginActivity.georgiaBoldItalicTypeface = Typeface.createFromAsset(getAssets(),
                        "fonts/GEORGIAZ.TTF");
            }

            if (LoginActivity.roundsBlackTypeface == null) {
                LoginActivity.roundsBlackTypeface = Typeface.createFromAsset(getAssets(),
                        "fonts/ROUNDS BLACK.OTF");
            }

            offersManager = OffersManager.getInstance();
            // Initialized with this activity before the views are set up. onResume and onPause
            // later call resume and pause on the same manager.
            offersManager.initialize(this);

            TextView title = findViewById(R.id.title_app_name);
            title.setTypeface(LoginActivity.roundsBlackTypeface);

            // A vertical gradient over the first 40 px of the title text. CLAMP repeats the end
            // colors beyond that height.
            Shader textShader = new LinearGradient(0, 0, 0, 40, new int[]{
                    Color.parseColor("#E6CAB8"), Color.parseColor("#FFFFFF")}, null, Shader.TileMode.CLAMP);
            title.getPaint().setShader(textShader);

            scoreCount = findViewById(R.id.score_count);
            scoreLogo = findViewById(R.id.score_logo);

            NotificationManager notificationManager = (NotificationManager) getSystemService(MainActivity.this.NOTIFICATION_SERVICE);
            // Clears all notifications this app posted once the main screen opens.
            notificationManager.cancelAll();

            // Shows currentTab, which is OFFERS on a new instance.
            setupTabs();

            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra(LocalNotificationManager.extraKey)) {
                    String action = intent.getStringExtra(LocalNotificationManager.extraKey);
                    // The offerwall action opens OwnOffersActivity on top. The refresh action
                    // needs nothing here because onResume follows and fetches settings when
                    // online.
                    if (LocalNotificationManager.offerwallAction.equals(action)) {
                        openOwnOffers();
                    } else if (LocalNotificationManager.refreshAction.equals(action)) {
                        // Do nothing;
                    }
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // A missing key means first launch. The flag is written false before the alarm and
            // bonus, so later launches skip this block.
            boolean isFirstTime = preferences.getBoolean("isFirst", true);
            if (isFirstTime) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirst", false);
                editor.apply();

                // 86400000 ms is 24 hours.
                AlarmReceiver.scheduleAlarm(this, "daily_notification", 86400000);
                // The first-launch bonus dialog, with an amount of 200.
                AlertDialogManager.createAmountDialog(this, AlertDialogManager.AlertType.BONUS_CREDITS, 200, null).show();
            }
        }
    }

    @Override
    protected void onResume() {
        CLog.debug(logTag, "onResume");

        super.onResume();

        // When offline, the close-type no-internet dialog is shown instead of fetching, unless one
        // is already open.
        if (Utils.isOnline(this)) {
            new SettingsGetter().execute();
        } else {
            if (!AlertDialogManager.noInternetShown) {
                AlertDialogManager.createAmountDialog(this, AlertDialogManager.AlertType.NO_INTERNET_CLOSE, 0, null).show();
            }
        }

        offersManager.resume(this);
        resumed = true;

        // Shows the stored credits at once. A successful fetch sets them again in
        // SettingsGetter.onPostExecute.
        scoreCount.setText(String.valueOf(Account.getInstance(this).getCreditsCount()));
    }

    @Override
    protected void onPause() {
        super.onPause();

        offersManager.pause();
        resumed = false;

        // Closes the manager's open dialogs so none stays attached once the activity leaves the
        // foreground.
        AlertDialogManager.dismissAll();
    }

    @Override
    protected void onStart() {
        super.onStart();

        current = this;

        // Each action gets its own filter on the same receiver, and the single unregister call in
        // onStop removes all of them. Broadcasts sent while the activity is stopped are not
        // received.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("main_menu_tabs"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("main_menu_tabs_changed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("show_progress"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("close_progress"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("credits_amount_changed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("show_toast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("dont_get_400_credits"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("err_invalid_input_params"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("show_simple_alert"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("logout_with_alert"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("load_new_app"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("no_internet_close"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("request_settings"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("no_internet"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared before unregistering, together with the receiver.
        current = null;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate went to the login screen.
        if (offersManager != null) {
            offersManager.release();
        }
        // A settings fetch may still be running; its dialog must not outlive the window.
        hideProgress();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 901) {
            if (RESULT_OK == resultCode) {
                CLog.debug(logTag, data.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Tabs other than Offers are committed with addToBackStack, so back pops that transaction
        // there. With an empty stack, back opens the exit dialog instead of closing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            AlertDialogManager.createAccountDialog(AlertDialogManager.AlertType.EXIT, this, Account.getInstance(this), 0).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles the same notification extras as onCreate, for an instance that is already
        // running. Here the refresh action starts a settings fetch directly.
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra(LocalNotificationManager.extraKey)) {
                String action = intent.getStringExtra(LocalNotificationManager.extraKey);
                if (LocalNotificationManager.offerwallAction.equals(action)) {
                    openOwnOffers();
                } else if (LocalNotificationManager.refreshAction.equals(action)) {
                    new SettingsGetter().execute();
                }
            }
        }
    }

    /**
     * Writes only the text. The stored account total is set elsewhere.
     */
    private void setScore(long score) {
        scoreCount.setText(String.valueOf(score));
    }

    private void openOwnOffers() {
        Intent intent = new Intent(this, OwnOffersActivity.class);
        // With SINGLE_TOP, an OwnOffersActivity already on top is reused instead of a second one
        // being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void setupTabs() {
        offersTab = findViewById(R.id.tab_affers);
        rewardsTab = findViewById(R.id.tab_rewards);
        earnMoreTab = findViewById(R.id.tab_earn_more);
        settingsTab = findViewById(R.id.tab_settings);

        offersTab.setOnClickListener(tabClickListener);
        rewardsTab.setOnClickListener(tabClickListener);
        earnMoreTab.setOnClickListener(tabClickListener);
        settingsTab.setOnClickListener(tabClickListener);

        // Needs the four tab views found above, because updateTabHighlight touches each of them.
        showCurrentTab();
    }

    /**
     * Empties the back stack, then puts in the cached or newly created fragment for currentTab.
     * Offers is committed without a back-stack entry and the other tabs with one, so back from
     * those tabs returns to the state before the switch.
     */
    private synchronized void showCurrentTab() {

        updateTabHighlight();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Clearing first keeps at most one tab transaction on the back stack.
        clearBackStack(fragmentManager);

        Fragment fragment = fragments.get(currentTab.getValue());
        switch (currentTab) {
            case OFFERS:
                if (fragment == null) {
                    fragment = new OffersFragment();
                    fragments.put(TabsMenu.OFFERS.getValue(), fragment);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                break;
            case REWARDS:
                if (fragment == null) {
                    fragment = new RewardsFragment();
                    fragments.put(TabsMenu.REWARDS.getValue(), fragment);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                break;
            case EARN_MORE:
                if (fragment == null) {
                    fragment = new EarnMoreFragment();
                    fragments.put(TabsMenu.EARN_MORE.getValue(), fragment);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                break;
            case SETTINGS:
                if (fragment == null) {
                    fragment = new SettingsFragment();
                    fragments.put(TabsMenu.SETTINGS.getValue(), fragment);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                break;
        }
    }

    /**
     * Maps the clicked view id to a tab. A click on the tab already current does nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabsMenu tab = null;

            switch (v.getId()) {
                case R.id.tab_affers:
                    tab = TabsMenu.OFFERS;
                    break;
                case R.id.tab_rewards:
                    tab = TabsMenu.REWARDS;
                    break;
                case R.id.tab_earn_more:
                    tab = TabsMenu.EARN_MORE;
                    break;
                case R.id.tab_settings:
                    tab = TabsMenu.SETTINGS;
                    break;
                default:
                    break;
            }

            if (currentTab != tab) {
                CLog.debug(logTag, "tabClickListener: " + tab);
                currentTab = tab;

                showCurrentTab();
            }
        }
    };

    private void updateTabHighlight() {
        // Clears every tab's background, then marks only the current one, so exactly one tab is
        // highlighted.
        offersTab.setBackgroundResource(0);
        rewardsTab.setBackgroundResource(0);
        earnMoreTab.setBackgroundResource(0);
        settingsTab.setBackgroundResource(0);

        switch (currentTab) {
            case OFFERS:
                offersTab.setBackgroundResource(R.drawable.tab_pressed_bg);
                break;
            case REWARDS:
                rewardsTab.setBackgroundResource(R.drawable.tab_pressed_bg);
                break;
            case EARN_MORE:
                earnMoreTab.setBackgroundResource(R.drawable.tab_pressed_bg);
                break;
            case SETTINGS:
                settingsTab.setBackgroundResource(R.drawable.tab_pressed_bg);
                break;
        }

        // Reapplies a 5 dp top padding after the backgrounds change, because setting a background
        // can replace a view's padding with the drawable's own.
        int padding = Utils.dpToPx(this, 5);
        offersTab.setPadding(0, padding, 0, 0);
        rewardsTab.setPadding(0, padding, 0, 0);
        earnMoreTab.setPadding(0, padding, 0, 0);
        settingsTab.setPadding(0, padding, 0, 0);
    }

    private void clearBackStack(FragmentManager fragmentManager) {
        // popBackStack only queues a pop, so the count read on each pass stays the same and one
        // pop is queued for each entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
    }

    private void showProgress() {
        // Closes any earlier dialog first, so at most one progress dialog exists.
        hideProgress();

        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.progress, null);
        progressDialog.setContentView(view);
        // A transparent window background leaves only the layout's own drawing visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
        ImageView progressLogo = view.findViewById(R.id.progress);
        progressLogo.startAnimation(rotate);
        // The user cannot cancel the dialog. It closes only through hideProgress.
        progressDialog.setCancelable(false);
        // Showing is skipped while the activity is finishing. A failed show sets the field to
        // null, so hideProgress has nothing to dismiss.
        if (!isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog = null;
            }
        }
    }

    private void hideProgress() {
        CLog.debug(logTag, "closeProgress: " + progressDialog);

        // Dismiss errors are swallowed and the finally block always clears the field, so the
        // method can be called when no dialog is showing.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {

        } catch (Exception e) {

        } finally {
            progressDialog = null;
        }
    }

    /**
     * Runs the account-settings request off the main thread, showing the progress dialog from
     * start to finish.
     */
    class SettingsGetter extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A blocking request on the worker thread. The Boolean reports whether it succeeded.
            return ServerRequests.fetchUserAccountSettings(Account.getInstance(MainActivity.this), MainActivity.this);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            hideProgress();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The score is refreshed only on success, while "update_ui" below is broadcast
                    // either way so listeners can redraw.
                    if (success) {
                        setScore(Account.getInstance(MainActivity.this).getCreditsCount());
                    }
                }
            });

            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("update_ui"));
        }
    }
}
