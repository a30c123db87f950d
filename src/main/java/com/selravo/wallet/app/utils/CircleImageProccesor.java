/*
 * Image-loader bitmap processor that hands each bitmap, with the size fixed at construction, to
 * ImageProccessor.getCircleBitmap and returns its result.
 */
package com.selravo.wallet.app.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class CircleImageProccesor implements BitmapProcessor {
    private final int size;

    public CircleImageProccesor(int size) {
        this.size = size;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return ImageProccessor.getCircleBitmap(bitmap, size);
    }
}
