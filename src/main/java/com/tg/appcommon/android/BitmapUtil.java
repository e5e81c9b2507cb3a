package com.tg.appcommon.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * The bitmap helpers of {@link com.brirolin.base.toolkit.BitmapUtil}, plus grey images for
 * options that are not chosen.
 */
public class BitmapUtil extends com.brirolin.base.toolkit.BitmapUtil {

    /** Shows a grey copy of the image resource; a later setImageResource shows it in colour again. */
    public static void setGrayViewBg(Context context, ImageView view, int resId) {
        if (view == null) {
            return;
        }
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        if (src == null) {
            view.setImageResource(resId);
            return;
        }
        Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(src, 0, 0, paint);
        view.setImageBitmap(gray);
    }
}
