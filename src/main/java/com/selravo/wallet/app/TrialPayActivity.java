/*
 * Shows an external offer wall in a WebView and returns RESULT_OK when the user is done. The page
 * URL carries the account id, app version, Android ID, IMEI and Wi-Fi MAC address as query
 * parameters. Web links stay in the view, other schemes go to an outside app, and the first page
 * marked as base is remembered. Done returns to that base page when another page is showing; on
 * the base page it closes the screen.
 */
package com.selravo.wallet.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selravo.wallet.app.utils.CLog;
import com.wildwallet.makemoney.R;

public class TrialPayActivity extends Activity {
    private final String logTag = "TrialPayActivity";
    private String basePageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trial_pay);

        // Stays null if the lookup fails, and concatenation then puts the text null into the URL.
        String version = null;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        // Each value is appended as is; a null value becomes the text null.
        String wallUrl = "https://www.trialpay.com/dispatch/YOUR_TRIALPAY_APP_KEY?" +
                "sid=" + Account.getInstance(this).getId() + "&appver=" + version +
                "&androidid=" + android_id + "&imei=" + imei + "&mac=" + getMacAddress();

        final WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(wallUrl);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CLog.debug(logTag, "shouldOverrideUrlLoading");
                if (url.startsWith("http")) {
                   view.loadUrl(url);
                } else {
                    // The tpbow prefix is five characters, so substring(5) leaves the rest as the
                    // URI to open.
                    if (url.startsWith("tpbow"))
                        url = url.substring(5);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A link that no installed app handles is left alone.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        CLog.debug(logTag, "no app for " + url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CLog.debug(logTag, "onPageFinished: " + url);
                // Only the first finished page whose URL contains tp_base_page=1 is kept.
                if (basePageUrl == null && url.contains("tp_base_page=1"))
                    basePageUrl = url;
            }
        });

        Button doneBtn = findViewById(R.id.done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLog.debug(logTag, "onClick");
                // With a known base page not showing, a press reloads it and clears the back
                // history; on the base page, or before one has loaded, a press finishes with
                // RESULT_OK.
                if (basePageUrl != null && !webView.getUrl().contains("tp_base_page=1")) {
                    CLog.debug(logTag, "onClick2");
                    webView.loadUrl(basePageUrl);
                    webView.clearHistory();
                } else {
                    CLog.debug(logTag, "onClick1");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Returns whatever address WifiInfo reports for the current connection.
     */
    public String getMacAddress() {
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
    }
}
