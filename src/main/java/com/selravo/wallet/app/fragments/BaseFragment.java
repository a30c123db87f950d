/*
 * Shared base for fragments that keeps the host activity and supplies three click listeners for
 * subclasses to attach to their own views. Two listeners open a social page in a viewer when the
 * device is online; offline, they log a warning and show a no-internet dialog. The third records
 * an analytics screen hit for the share button or the banner, empties the back stack and shows
 * EarnMoreFragment. The listeners read the activity field, so they rely on onAttach having run.
 */
package com.selravo.wallet.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

public class BaseFragment extends Fragment {
    TextView titleView;
    TextView subtitleView;
    Button actionButton;

    FragmentActivity activity;
    private final String logTag = "BaseFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host is not a FragmentActivity, and the
        // catch rethrows it with the activity's description in the message.
        try {
            this.activity = (FragmentActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default returns no view, so a subclass has to override this to show any UI.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Utils.isOnline(activity)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"));
                startActivity(intent);
            } else {
                CLog.warn(logTag, "Offline");
                // The NO_INTERNET dialog is created with amount 0 and a null last argument.
                AlertDialogManager.createAmountDialog(activity,
                        AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
            }
        }
    };

    View.OnClickListener twitterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Utils.isOnline(activity)) {
                // The target address comes from a string resource here rather than a literal.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_link)));
                startActivity(intent);
            } else {
                CLog.warn(logTag, "Offline");
                AlertDialogManager.createAmountDialog(activity,
                        AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
            }
        }
    };

    View.OnClickListener shareBannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views other than the share button and the banner skip tracking but still navigate.
            if (view.getId() == R.id.share_get_credits) {
                // for GA - track click share button
                CApplication application = (CApplication) activity.getApplication();
                Tracker tracker = application.getTracker(CApplication.TrackerName.APP_TRACKER);
                tracker.setScreenName("ShareButton");
                tracker.send(new HitBuilders.AppViewBuilder().build());
            } else if (view.getId() == R.id.bannner) {
                // for GA - track click on banner
                CApplication application = (CApplication) activity.getApplication();
                Tracker tracker = application.getTracker(CApplication.TrackerName.APP_TRACKER);
                tracker.setScreenName("Banner");
                tracker.send(new HitBuilders.AppViewBuilder().build());
            }
            FragmentManager fm  = getActivity().getSupportFragmentManager();
            // popBackStack only queues a pop, so the count does not shrink inside the loop. One
            // pop is queued per entry, and all of them run before the replace below.
            for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
            // Adding to the back stack lets Back leave EarnMoreFragment and return to the emptied
            // stack state.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    new EarnMoreFragment()).addToBackStack(null).commit();
        }
    };
}
