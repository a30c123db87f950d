package com.selravo.wallet.app.util;

import android.annotation.TargetApi;
import android.os.Build;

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
}
