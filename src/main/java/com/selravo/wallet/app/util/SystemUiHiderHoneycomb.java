package com.selravo.wallet.app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {
    /**
     * restoreFlags is reapplied when the bars return.
     */
    int restoreFlags;
    /**
     * hideFlags is masked against the visibility bits.
     */
    int hideFlags;
    /**
     * visible mirrors the last reported state.
     */
    boolean visible;

    /**
     * Reacts to system UI visibility changes for the hider it points to. hider must be set before
     * the first callback; its listener does nothing until another is set.
     */
    static class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

        SystemUiHiderHoneycomb hider;

        @Override
        public void onSystemUiVisibilityChange(int vis) {
            // Any hide flag still present in vis means the UI is hidden. Zero overlap means the
            // bars came back.
            if ((hider.hideFlags & vis) != 0) {
                // Pre-Jelly Bean, we must manually hide
                // the action bar
                // and use the old flags.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // Below Jelly Bean, getActionBar() must be non-null, or this throws.
                    hider.activity.getActionBar().hide();
                    hider.activity
                            .getWindow()
                            .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                // The listener runs before visible is updated, so inside the callback it still
                // reads the old state.
                hider.visibilityListener.onVisibilityChange(false);
                hider.visible = false;
            } else {
                // Reapplies restoreFlags so the view leaves the hidden state.
                hider.contentView.setSystemUiVisibility(hider.restoreFlags);
                // As mentioned above, before Jelly Bean we need to show
                // the action bar and reset the
                // window flags manually.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    hider.activity.getActionBar().show();
                    hider.activity.getWindow().setFlags(0,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                hider.visibilityListener.onVisibilityChange(true);
                hider.visible = true;
            }
        }
    }
}
