/*
 * Signs a user in with Facebook or a Google account and registers that login with the server
 * before moving on to the main screen. If the stored Account already has a known type, it goes
 * straight to the main screen and skips all setup. A button tap or an "autologin" extra starts a
 * flow. Each flow stores the provider and token on the shared Account and runs Registrator, and
 * the server's outcome comes back as local broadcasts to a receiver that is live between onStart
 * and onStop. On first entry it also obtains a GCM registration ID and caches it with the app
 * version code in private preferences. All flows share one progress dialog field: showProgress
 * replaces the dialog and closeProgress dismisses it and clears the field.
 */
package com.selravo.wallet.app;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.GlobalData;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

import java.io.IOException;
import java.util.Arrays;

public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    private final String tag = "LoginActivity";

    /**
     * These are assigned only on the onCreate path where no account type is stored. Because they
     * are public static, they keep whatever value was loaded last for the life of the process.
     */
    public static Typeface georgiaTypeface,
            georgiaBoldTypeface,
            georgiaItalicTypeface,
            georgiaBoldItalicTypeface,
            roundsBlackTypeface;
    /**
     * Request code of the account picker, matched in onActivityResult together with
     * REQUEST_CODE_AUTH.
     */
    static final int REQUEST_CODE_PLUS = 1264;
    /**
     * Request code for the consent screen that a Google token request may ask for.
     */
    static final int REQUEST_CODE_AUTH = 123;
    private Button facebookButton,
            googleButton;
    private ProgressDialog progressDialog;
    /**
     * Both stay null when checkPlayServices fails. regId is an empty string while a background
     * registration is still running, and Registrator sends whatever value it holds at that moment.
     */
    private GoogleCloudMessaging gcm;
    private String regId;
    /**
     * The Google account picked last, whose token a granted consent fetches again.
     */
    private String googleAccountName;
    /**
     * Obtained in onCreate. The login flows write the provider and token into it, and Registrator
     * and the receiver read or log it out.
     */
    private Account account;
    /**
     * Created with the activity, so it exists before any result can arrive. onActivityResult feeds
     * every result into it so that the Facebook login callback fires.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        account = Account.getInstance(this);

        // A known type means an earlier login was kept. The activity then finishes into the main
        // screen without fonts, buttons, GCM or screen tracking.
        if (!account.isUnknownType()) {
            openMainActivity();
        } else {

            georgiaTypeface = Typeface.createFromAsset(getAssets(), "fonts/GEORGIA.TTF");
            georgiaBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/GEORGIAB.TTF");
            georgiaItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/GEORGIAI.TTF");
            georgiaBoldItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/GEORGIAZ.TTF");
            roundsBlackTypeface = Typeface.createFromAsset(getAssets(), "fonts/ROUNDS BLACK.OTF");

            TextView welcomeTV = findViewById(R.id.welcom_to);
            welcomeTV.setTypeface(georgiaTypeface);

            TextView appName = findViewById(R.id.app_name);
            appName.setTypeface(roundsBlackTypeface);
            int[] gradientColors = new int[2];
            gradientColors[0] = getResources().getColor(R.color.orange_down);
            gradientColors[1] = getResources().getColor(R.color.orange_top);
            // A vertical gradient from y=0 (orange_down) to y=70 (orange_top) pixels of the
            // title's paint. With CLAMP, any glyph part below 70 keeps the orange_top color.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, 70, gradientColors,
                    null, Shader.TileMode.CLAMP);
            appName.getPaint().setShader(linearGradient);

            TextView loginWithTV = findViewById(R.id.login_with);
            loginWithTV.setTypeface(georgiaTypeface);

            facebookButton = findViewById(R.id.fb_login);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // When offline, a no-internet alert is shown instead of starting a login.
                    if (Utils.isOnline(LoginActivity.this)) {
                        startFacebookLogin();

                    } else {
                        AlertDialogManager.createAmountDialog(LoginActivity.this,
                                AlertDialogManager.AlertType.NO_INTERNET_CLOSE,
                                0,
                                null).show();
                    }

                }
            });

            googleButton = findViewById(R.id.google_login);
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Utils.isOnline(LoginActivity.this)) {
                        startGoogleLogin();
                    } else {
                        AlertDialogManager.createAmountDialog(LoginActivity.this,
                                AlertDialogManager.AlertType.NO_INTERNET_CLOSE,
                                0,
                                null).show();
                    }

                }
            });

            // The extra defaults to 0 when absent. 1 starts Facebook without a connectivity check,
            // 2 starts Google only when online, and 0 or any other value waits for a tap.
            int autoLogin = getIntent().getIntExtra("autologin", 0);
            if (autoLogin == 1) {
                startFacebookLogin();
            } else if (autoLogin == 2) {
                if (Utils.isOnline(this))
                    if (Utils.isOnline(this))
                        startGoogleLogin();
                    else {
                        AlertDialogManager
                                .createAmountDialog(this,
                                        AlertDialogManager.AlertType.NO_INTERNET_CLOSE,
                                        0,
                                        null).show();
                    }
                else
                    AlertDialogManager
                            .createAmountDialog(this,
                                    AlertDialogManager.AlertType.NO_INTERNET_CLOSE,
                                    0,
                                    null).show();
            }

            // When Play services are not usable, GCM setup is skipped: the user sees a recoverable
            // error dialog, or the activity finishes.
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(this);
                regId = getRegistrationId();

                // An empty ID means none is stored, or it was stored under another version code,
                // so a new registration is started.
                if (regId.isEmpty()) {
                    registerInBackground();
                } else {
                    // A cached ID is published at once. A fresh one is published by
                    // registerInBackground when it arrives.
                    GlobalData.registrationId = regId;
                    CLog.debug(tag, "regid: " + regId);
                }
            }

            // Sends one screen-view hit named "Login" each time this setup path runs.
            Tracker t = ((CApplication) getApplication()).getTracker(
                    CApplication.TrackerName.APP_TRACKER);
            t.setScreenName("Login");
            t.send(new HitBuilders.AppViewBuilder().build());

        }
    }

    @Override
    protected void onStart() {
        // The same receiver is registered under five separate filters. The single
        // unregisterReceiver in onStop removes all of them, so broadcasts sent while stopped are
        // not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new
                IntentFilter("registered_user"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new
                IntentFilter("registration_failed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new
                IntentFilter("show_simple_alert"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new
                IntentFilter("logout_with_alert"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new
                IntentFilter("load_new_app"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }


    /**
     * Every action first closes the progress dialog, so any server outcome ends the login wait,
     * whichever flow started it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            closeProgress();

            String action = intent.getAction();
            // The AppsFlyerLib calls get the application context, then the account id, then an
            // event named "registration", before the main screen opens.
            if ("registered_user".equals(action)) {
                AppsFlyerLib.a(getApplicationContext());
                AppsFlyerLib.b(account.getId());
                AppsFlyerLib.a(getApplicationContext(), "registration", "");
                openMainActivity();
            } else if ("registration_failed".equals(action)) {
                account.logout();
            } else if ("show_simple_alert".equals(action)) {
                account.logout();
                AlertDialogManager
                        .createVerifyAccountDialog(LoginActivity.this).show();
            } else if ("logout_with_alert".equals(action)) {
                account.logout();
                String alertInfo = intent.getStringExtra("msg");
                AlertDialogManager
                        .createAmountDialog(LoginActivity.this, AlertDialogManager.AlertType.SIMPLE_ALERT, 0,
                                alertInfo).show();
            }   else if ("load_new_app".equals(action)) {
                // This action passes the whole intent to the notice dialog and leaves the account
                // logged in.
                AlertDialogManager.createNoticeDialog(LoginActivity.this, intent).show();
            }
        }
    };

    private void startGoogleLogin() {
        // The picker is limited to "com.google" accounts. The chosen name comes back in
        // onActivityResult under REQUEST_CODE_PLUS.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        // If no activity can show the picker, a toast appears and no progress dialog is opened.
        try {
            startActivityForResult(intent, REQUEST_CODE_PLUS);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Not found users!", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress(getString(R.string.login));

    }

    private void startFacebookLogin() {
        // A cached Facebook token is reused directly, so no login screen appears and registration
        // starts at once.
        if (AccessToken.getCurrentAccessToken() != null) {
            account.setAccountType(AccountType.FACEBOOK,
                    AccessToken.getCurrentAccessToken().getToken());
            new Registrator().execute();
        } else {
            // With no cached token, the callback is registered before the login starts, so the
            // result reaching callbackManager finds it. Cancel and error close the dialog.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            CLog.debug(tag, "onSuccess login");
                            account.setAccountType(AccountType.FACEBOOK,
                                    loginResult.getAccessToken().getToken());
                            new Registrator().execute();

                        }

                        @Override
                        public void onCancel() {
                            closeProgress();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            closeProgress();
                        }
                    });

            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email", "user_about_me"));
        }
        // In the cached-token path, Registrator.onPreExecute has already shown a dialog. This call
        // closes it and shows a new one, which Registrator's onPostExecute or the receiver later
        // closes through the same field.
        showProgress(getString(R.string.login));
    }

    private void openMainActivity() {
        Intent openMainActivity = new Intent(this, MainActivity.class);

        startActivity(openMainActivity);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, final Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        Log.d("TEST", "onActivityResult");

        // Facebook gets every result first. Google results are then handled by request code below.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, responseCode, data);

        // The consent screen's result (REQUEST_CODE_AUTH) retries the token for the account that
        // was picked.
        if ((requestCode == REQUEST_CODE_PLUS || requestCode == REQUEST_CODE_AUTH)
                && responseCode == Activity.RESULT_OK) {
            // Only the picker result carries an account name. The consent result reuses the name
            // saved earlier, so a REQUEST_CODE_AUTH result relies on a prior picker result in this
            // activity instance.
            if (requestCode == REQUEST_CODE_PLUS)
                googleAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            final String accountName = googleAccountName;

            // The token is fetched off the main thread, and the result is applied in onPostExecute
            // on the main thread.
            class GetTask extends AsyncTask<Void, Void, String> {

                @Override
                protected String doInBackground(Void... params) {
                    String token = null;

                    try {
                        String mScope = "oauth2:https://www.googleapis.com/auth/plus.me " +
                                "https://www.googleapis.com/auth/userinfo.profile " +
                                "https://www.googleapis.com/auth/userinfo.email " +
                                "https://www.googleapis.com/auth/plus.login";
                        // A token is fetched, dropped from the local cache and fetched again. The
                        // server then receives a newly issued token instead of a cached one that
                        // may have expired.
                        token = GoogleAuthUtil.getToken(LoginActivity.this, accountName, mScope);
                        GoogleAuthUtil.clearToken(LoginActivity.this, token);
                        token = GoogleAuthUtil.getToken(LoginActivity.this, accountName, mScope);

                    } catch (UserRecoverableAuthException userAuthEx) {
                        // Start the user recoverable action using the intent returned by
                        // getIntent()
                        startActivityForResult(
                                userAuthEx.getIntent(),
                                REQUEST_CODE_AUTH);
                    } catch (IOException ioEx) {
                        // On any caught exception the token stays null. For the consent case the
                        // consent screen is opened, and its OK result runs this task again under
                        // REQUEST_CODE_AUTH.
                        Log.d(tag, "IOException");

                    } catch (GoogleAuthException fatalAuthEx) {
                        Log.d(tag, "Fatal Authorization Exception" + fatalAuthEx.getLocalizedMessage());
                    }
                    // Returns the second token, or null when either getToken call threw.
                    return token;
                }

                @Override
                protected void onPostExecute(String token) {
                    Log.i(tag, "Access token retrieved");

                    // A null token means getToken threw and the exception was caught above. No
                    // registration is attempted then, and the login dialog is closed.
                    if (token == null || "".equals(token)) {
                        Log.e(tag, "Access token failed");
                        closeProgress();
                    } else {
                        CLog.debug(tag, "account: " + accountName);

                        // Storing the Google type and token on the account must happen before
                        // Registrator runs, because registerUser reads the account.
                        account.setAccountType(AccountType.GOOGLE, token);
                        new Registrator().execute();
                    }
                }
            }
            new GetTask().execute();
        } else if (requestCode == REQUEST_CODE_PLUS) {
            // Only a dismissed picker closes the dialog here. A Facebook result has already
            // reached its callback, which closes it or keeps it up for registration.
            closeProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs the server part of a login off the main thread and shows the progress dialog in
     * onPreExecute. Its Boolean result is not used beyond closing the dialog, and the main screen
     * opens only when the receiver gets "registered_user".
     */
    class Registrator extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.login));
        }

        protected Boolean doInBackground(Void... params) {

            // A true result skips registration and shows the switch_off_proxy alert. A false
            // result is replaced by the result of registerUser with the current regId.
            boolean result = ServerRequests.checkProxyBeforeStart(LoginActivity.this);
            if (result == false) {

                result = ServerRequests.registerUser(account, LoginActivity.this, regId);

            } else {
                // doInBackground runs on a worker thread, so the alert must be built and shown on
                // the UI thread.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String alertInfo = getString(R.string.switch_off_proxy);
                        AlertDialogManager
                                .createAmountDialog(LoginActivity.this, AlertDialogManager.AlertType.SIMPLE_ALERT, 0,
                                        alertInfo).show();
                    }
                });
            }

            return result;
        }

        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // Either this or the receiver may close the dialog first. closeProgress handles both
            // orders because it tolerates a missing dialog.
            closeProgress();
        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        CLog.debug(tag, "checkPlayServices");

        // Any code other than SUCCESS returns false. If the error is user-recoverable, a dialog
        // with request code 9000 is shown; otherwise the activity finishes.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                CLog.info(tag, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId() {
        CLog.debug(tag, "getRegistrationId");

        final SharedPreferences prefs = getGcmPreferences();
        // A missing key reads as an empty string, which callers treat as "not registered".
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            CLog.info(tag, "Registration not found.");
            return "";
        }
        // A registration ID stored by another app version is not used.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this);
        if (registeredVersion != currentVersion) {
            CLog.info(tag, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences() {
        // The preferences file is named after this class's simple name and opened in private mode.
        // Both the reader and the writer go through this method, so they use the same file.
        return getSharedPreferences(LoginActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            // Looks up this app's own package. The checked exception is rethrown as an unchecked
            // one, so callers get an int with no try block.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers on a background thread, since the call blocks.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {

        // The ID is also published to GlobalData.registrationId.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    // gcm is normally set in onCreate before this runs. The check still lets the
                    // task create the instance itself.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
                    }
                    // register blocks and throws IOException on failure. Then nothing is stored or
                    // published, and the next onCreate tries again because the preference is still
                    // empty.
                    regId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regId;

                    GlobalData.registrationId = regId;

                    // subscribe is posted to the main looper instead of being called on this
                    // worker thread.
                    final Handler mHandler = new Handler(getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subscribe(regId);
                        }
                    });

                    // Persist the regID. The version is stored with the ID so that
                    // getRegistrationId discards the ID after an app upgrade.
                    storeRegistrationId(LoginActivity.this, regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                // The returned text, a success note or the error message, is only logged in
                // onPostExecute.
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                CLog.info(tag, msg + "\n");
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {

        final SharedPreferences prefs = getGcmPreferences();
        // The version is read at save time, so getRegistrationId can compare it with the version
        // running later.
        int appVersion = getAppVersion(context);
        CLog.info(tag, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously. That is acceptable here because the caller runs on a
        // background thread.
        editor.commit();
    }

    /**
     * Reads a device identifier and falls back to Settings.Secure.ANDROID_ID when the telephony ID
     * is null. It only logs both values next to the registration ID.
     */
    private void subscribe(String regId) {
        CLog.debug(tag, "subscribing...");

        TelephonyManager mngr = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
        String devId = mngr.getDeviceId();
        if (devId == null)
            devId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        CLog.debug(tag, "regId: " + regId + ", deviceId: " + devId);
    }

    @SuppressLint("InlinedApi")
    private void showProgress(String msg) {
        // Closing first keeps at most one dialog tracked, so a second showProgress never leaves an
        // earlier dialog on screen with no field pointing to it.
        closeProgress();
        // The Holo light theme is used from API 11 (HONEYCOMB) upward, and the default dialog on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user, so it goes away only through closeProgress.
        // Every path that ends a login has to call it.
        progressDialog.setCancelable(false);
        // A finishing activity gets no dialog. Errors from show, such as a window that is already
        // gone, are printed and otherwise ignored.
        if (!this.isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed Google API client connection ends the login wait.
        closeProgress();
    }

    private void closeProgress() {
        CLog.debug(tag, "closeProgress: " + progressDialog);
        try {
            // Works with a null or already hidden dialog, and errors from dismiss are ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            // The finally block clears the field in every case, so later calls see no dialog and
            // showProgress starts fresh.
            progressDialog = null;
        }
    }

}
