/*
 * Abstract base that holds the activity, its content view and a visibility listener for subclasses
 * to drive.
 */
package com.selravo.wallet.app.util;

import android.app.Activity;
import android.view.View;

public abstract class SystemUiHider {

    protected Activity activity;

    protected View contentView;

    /**
     * Defaults to the shared no-op listener, so subclasses can notify without a null check.
     */
    protected OnVisibilityChangeListener visibilityListener = noOpListener;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * Listener that does nothing, the default until another is wanted.
     */
    private static OnVisibilityChangeListener noOpListener = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };
}
