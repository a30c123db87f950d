/*
 * Produces round avatars and rounded-corner images by painting the source through a BitmapShader
 * onto a fresh transparent bitmap. The shader supplies the pixels and the drawn shape decides
 * which of them appear, so everything outside the circle or rounded rectangle stays transparent.
 */
package com.selravo.wallet.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Draws bitmaps into new ARGB_8888 bitmaps with a shape cut out. The source bitmap is left as it
 * is, since the image loader may still hold it in its memory cache.
 */
public class ImageProccessor {

    /**
     * Scales the bitmap to fill a size x size square, cropping the longer side around the centre,
     * and keeps the circle inside it. A size of 0 or less uses the bitmap's shorter side.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (size <= 0) {
            size = Math.min(width, height);
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Centre crop: the shorter side is scaled to size, and the longer one is shifted so its
        // middle lands in the square.
        float scale = (float) size / Math.min(width, height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Example: a 200 x 100 bitmap with size 50 gives scale 0.5, so the image becomes 100 x 50.
        // x then shifts by (50 - 100) / 2 = -25 and y by 0, which keeps the middle 50 x 50.
        matrix.postTranslate((size - width * scale) / 2f, (size - height * scale) / 2f);

        // CLAMP repeats edge pixels past the bitmap, but after the centre crop the circle stays
        // inside the scaled image.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        // A circle of radius size / 2 centred at (size / 2, size / 2) touches all four sides of
        // the square.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * Keeps the bitmap's size and draws it inside a rectangle inset by margin on every side, with
     * corners rounded by radius. Outside that rectangle the result is transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius, int margin) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        // Without a matrix, the shader places the source at (0, 0), so each pixel stays where it
        // was and the margin only trims the edges. For example, 100 x 80 with margin 4 draws the
        // box from (4, 4) to (96, 76).
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        return output;
    }
}
