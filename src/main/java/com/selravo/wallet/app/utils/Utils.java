/*
 * Static helpers for converting dp to pixels with a cached density, showing and hiding the soft
 * keyboard, checking connectivity, showing a non-cancelable progress dialog and computing an MD5
 * hex digest. The only shared state is the cached density. showProgress returns its Dialog so the
 * caller can pass it to closeProgress later.
 */
package com.selravo.wallet.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.wildwallet.makemoney.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Zero means not yet read, and the first dpToPx call fills it in. Every later call reuses that
     * first context's density.
     */
    private static float density = 0;

    /**
     * Converts DP to PX value
     */
    public static int dpToPx(Context context, int dp) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // For example, 15 dp at a density of 1.5 gives 22.5, which rounds to 23 px.
        return Math.round(dp * density);
    }

    /**
     * Hides keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View focusedView = activity.getCurrentFocus();
            // With no focused view there is no window token to pass, so the keyboard is left as it
            // is.
            if (focusedView != null) {
                focusedView.clearFocus();
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Shows keyboard
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // SHOW_IMPLICIT makes this a non-forced request, which the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns true if the Internet connection is available
     */
    public static boolean isOnline(Context context) {
        boolean isOnline = false;
        // A null context skips the check and yields false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            isOnline = (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
        }
        // This uses android.util.Log directly rather than CLog, so the line prints whatever CLog's
        // flag is.
        Log.d("Utils", "isOnline: " + isOnline);
        return isOnline;
    }

    /**
     * Shows progressbar dialog
     */
    public static Dialog showProgress(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.progress, null);
        dialog.setContentView(v);

        // A transparent window background leaves only the inflated progress layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.progress_rotate);

        ImageView progressImage = v.findViewById(R.id.progress);
        progressImage.startAnimation(fadeInAnimation);

        // Back and outside touches cannot dismiss it, so the caller must call closeProgress.
        dialog.setCancelable(false);
        // If the activity is finishing, the dialog is still returned but never shown, and
        // closeProgress then skips it because isShowing is false.
        if (!activity.isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Hides progressbar dialog
     */
    public static void closeProgress(Dialog dialog) {
        CLog.debug("Utils", "closeProgress: " + dialog);
        try {
            // A null dialog or one that is not showing is ignored. Any exception thrown by dismiss
            // is caught and dropped.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (final IllegalArgumentException e) {
        } catch (final Exception e) {
        }
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String digestString = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices. A null s throws here.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, which gives "ff"
                // instead of a sign-extended value.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit bytes, so 0x0A becomes "0a" and the result is always 32
                // lowercase hex characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            digestString = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns the initial empty string if MD5 is unavailable.
        return digestString;
    }
}
