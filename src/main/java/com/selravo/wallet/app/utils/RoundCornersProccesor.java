/*
 * Image-loader bitmap processor that passes each bitmap, with the radius and margin fixed at
 * construction, to ImageProccessor.getRoundedCornerBitmap and returns that call's result.
 */
package com.selravo.wallet.app.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class RoundCornersProccesor implements BitmapProcessor {
    private final int radius;
    private final int margin;

    public RoundCornersProccesor(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return ImageProccessor.getRoundedCornerBitmap(bitmap, radius, margin);
    }
}
