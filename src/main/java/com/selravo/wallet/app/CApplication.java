/*
 * Sets up the libraries the screens need before any of them is created, and hands out analytics
 * trackers that are kept for the life of the process.
 */
package com.selravo.wallet.app;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selravo.wallet.app.utils.CLog;

import java.util.HashMap;

/**
 * The application the manifest names. It sets up the Facebook SDK and Universal Image Loader
 * before any screen starts, and keeps one analytics tracker per TrackerName.
 */
public class CApplication extends Application {
    private final String tag = "CApplication";

    /**
     * The analytics property every screen view goes to.
     */
    private static final String trackingId = "UA-00000000-1";

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Only getTracker, which is synchronized, reads or writes this map.
     */
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.debug(tag, "onCreate");
        // This runs before any Activity's onCreate, so Facebook calls from any screen find the SDK
        // initialised.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // ImageLoader.displayImage throws until a configuration is set.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Made on the first call for each name and reused afterwards.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            CLog.debug(tag, "getTracker: " + trackerId);
            // Every name gets a tracker on the same property, so a new TrackerName constant
            // reports to the same place.
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }
}
