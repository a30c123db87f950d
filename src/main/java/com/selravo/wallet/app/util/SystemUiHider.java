package com.selravo.wallet.app.util;

import android.app.Activity;
import android.view.View;

/**
 * Shared state for the system UI visibility hiders.
 */
public abstract class SystemUiHider {

    protected Activity activity;

    protected View contentView;

    protected OnVisibilityChangeListener visibilityListener;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * Listener that does nothing, usable where no visibility callback is wanted.
     */
    private static OnVisibilityChangeListener noOpListener = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };
}
