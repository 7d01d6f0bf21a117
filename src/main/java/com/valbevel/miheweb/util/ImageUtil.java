/*
 * Draws a drawable resource at its intrinsic size into a new ARGB_8888 bitmap.
 */
package com.valbevel.miheweb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * <p>描述：图片转换</p>
 */
public class ImageUtil {

    public static Bitmap getBitmapFromDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // A drawable with no intrinsic size, such as a plain colour drawable, reports -1. The max
        // with 1 turns that into a 1x1 bitmap, because createBitmap rejects sizes that are not
        // positive.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
