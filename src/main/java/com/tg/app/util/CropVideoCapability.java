/*
 * Image capability named "crop-video". process keeps a CROP_RATIO share from each side of a frame,
 * joins the two strips and draws a white vertical divider at the centre. getCropBitmaps splits
 * such a picture back into two equal halves around the divider. init must run before process,
 * because process reads the static lineInterval that init fills from LINE_INTERVAL dp.
 */
package com.tg.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.core.ability.VideoCapability;
import com.tg.appcommon.android.TGApplicationBase;

import java.util.ArrayList;
import java.util.List;

public class CropVideoCapability extends VideoCapability {

    public static float CROP_RATIO = 0.6f;
    public static float LINE_INTERVAL = 2.5f;

    public static int lineInterval;

    /**
     * 去掉中间的分隔线后，将画面切分为左右两张等宽的图片
     */
    public static List<Bitmap> getCropBitmaps(Bitmap bitmap) {
        int interval = DimenUtil.dp2px(TGApplicationBase.getApplication().getApplicationContext(), LINE_INTERVAL);
        // The divider is taken out before halving: a 1000 px picture with a 7 px divider gives 496
        // px halves, and the right half starts at x 503.
        int width = (bitmap.getWidth() - interval) / 2;
        Bitmap left = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
        Bitmap right = Bitmap.createBitmap(bitmap, left.getWidth() + interval, 0, width, bitmap.getHeight());

        List<Bitmap> list = new ArrayList<>();
        list.add(left);
        list.add(right);
        return list;
    }

    @Override
    public void init(@Nullable Context context) {
        lineInterval = DimenUtil.dp2px(TGApplicationBase.getApplication().getApplicationContext(), LINE_INTERVAL);
    }

    @Nullable
    @Override
    public String name() {
        return "crop-video";
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // With ratio 0.6 the strips overlap in the middle: for a 1000 px frame each strip is 600
        // px, the right one starts at x 400 and the result is 1200 px wide.
        int width = (int) (bitmap.getWidth() * CROP_RATIO);
        Bitmap left = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
        Bitmap right = Bitmap.createBitmap(bitmap, bitmap.getWidth() - width, 0, width, bitmap.getHeight());
        int totalWidth = left.getWidth() + right.getWidth();
        int maxHeight = Math.max(left.getHeight(), right.getHeight());

        Bitmap concat = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(concat);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.drawBitmap(right, left.getWidth(), 0, null);
        // Only the two temporary strips are recycled; the caller's bitmap is left alone.
        left.recycle();
        right.recycle();

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineInterval);
        // The stroke is centred on its x position, so the line covers lineInterval pixels around
        // the seam.
        int startX = (totalWidth - lineInterval) / 2;
        canvas.drawLine(startX + lineInterval / 2f, 0, startX + lineInterval / 2f, maxHeight, paint);

        return concat;
    }

    @Override
    public void destroy() {

    }
}
