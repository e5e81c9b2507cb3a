/*
 * Image helpers that fetch bitmaps over HTTP, crop, rotate, scale and gray them, save them to the
 * shared media store, and load URLs or bitmaps into views through Glide. saveFile is where saving
 * ends up: saveBase64ImageToGallery, saveImage, downloadImage and getDownloadPath each decode or
 * fetch a Bitmap and pass it on with a name whose extension picks the encoder. The URL loaders
 * share one piece of view state, the tag under R.id.image_load_tag. It holds the URL last asked
 * for, so a reply for an older URL is dropped when the view has since been given another one.
 * Network fetches block the calling thread, so they must run off the main thread; saveImage does
 * this through TGThreadPool.
 */
package com.tg.appcommon.android;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.module.appcommon.R;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.transform.GrayscaleTransformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers only; the log tag is the only field, so every method works from its arguments and
 * a few application-wide lookups.
 */
public class ImageUtils {

    /**
     * Log tag for saveFile, saveBase64ImageToGallery and the main URL loader.
     */
    public static final String TAG = "ImageUtils";

    //http图片转Bitmap
    public static Bitmap GetImageInputStream(String imageurl) {
        // Blocking read on the calling thread. Every exception is caught and printed, so a
        // malformed URL, a failed connection or a connect timeout past 6000 ms all return null.
        // Only the connect timeout is set; reads keep the connection's default.
        URL url;
        HttpURLConnection connection;
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image format it can decode, and
            // that null is passed straight back.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Center-crops to a square whose side is the shorter edge. For 400x300, w > h gives retX =
     * (400-300)/2 = 50, retY = 0 and a 300x300 region. A square input takes the else branch and
     * keeps the whole bitmap.
     */
    public static Bitmap ImageCrop(Bitmap bitmap, boolean isRecycled) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX;
        int retY;
        int nw;
        int nh;
        if (w > h) {
            retX = (w - h) / 2;
            retY = 0;
            nw = h;
            nh = h;
        } else {
            retX = 0;
            retY = (h - w) / 2;
            nw = w;
            nh = w;
        }
        return cropBitmap(bitmap, isRecycled, retX, retY, nw, nh);
    }

    /**
     * The region must lie inside the source or Bitmap.createBitmap throws
     * IllegalArgumentException. A null matrix with filtering off copies the pixels one to one.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, boolean isRecycled, int retX, int retY, int nw, int nh) {
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);
        // Bitmap.createBitmap may return the source itself when the region is the whole immutable
        // bitmap, and the equals test covers that case.
        if (isRecycled && bitmap != null && !bitmap.equals(cropBitmap)) {
            // the source bitmap is only checked here, it is not recycled
            bitmap.isRecycled();
        }
        return cropBitmap;
    }

    /**
     * translate bitmap to ratio w/h
     *
     * @param bitmap      bitmap
     * @param isRecycled  is recycled
     * @param rationW     ration w
     * @param rationH     ration h
     */
    public static Bitmap ImageCropByW(Bitmap bitmap, boolean isRecycled, int rationW, int rationH) {
        // A null bitmap gives null. A zero rationW or rationH makes the integer divisions below
        // throw ArithmeticException.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX;
        int retY;
        // ww is the height the full width would need at rationW:rationH, truncated by integer
        // division. For 1920x1080 at 16:9, ww = 1920*9/16 = 1080 <= 1080, so retY = 0 and the
        // whole frame is kept.
        int ww = w * rationH / rationW;
        int nw;
        int nh;
        TGLog.i("ImageCropByW", "w = " + w + " h = " + h + " ww = " + w + " hh = " + ww);
        if (ww <= h) {
            retX = 0;
            retY = (h - ww) / 2;
            nw = w;
            nh = ww;
        } else {
            // hh is the width the full height would need. For 1920x1080 at 4:3, ww = 1440 > 1080,
            // so hh = 1080*4/3 = 1440 <= 1920, giving retX = 240 and a 1440x1080 region.
            int hh = h * rationW / rationH;
            if (hh <= w) {
                retX = (w - hh) / 2;
                retY = 0;
                nw = hh;
                nh = h;
            } else {
                retX = 0;
                retY = 0;
                nw = hh;
                nh = h;
            }
        }
        return cropBitmap(bitmap, isRecycled, retX, retY, nw, nh);
    }

    /**
     * Rotate the bitmap according to the angle.
     *
     * @param bitmap   bitmap
     * @param rotation in degrees
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int rotation) {
        // Rotates about the center. A null bitmap throws NullPointerException here.
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            // With a matrix, the result is sized to the rotated bounds, so 90 degrees turns
            // 400x300 into 300x400; filtering on smooths angles that are not multiples of 90. An
            // OutOfMemoryError gives null, which callers must handle.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            return null;
        }
    }

    /**
     * Both w and h take the shorter side, and the copy is taken from the top-left corner, not the
     * center. For 640x480 the first 480x480 pixels are used. RGB_565 drops any alpha before the
     * JPEG encode at quality 100.
     */
    public static byte[] bitmapBytes(Bitmap bitmap, boolean isH) {
        int w = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        int h = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        Bitmap bitmapq = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapq);
        // The loop repeats only if closing the stream throws; a normal close returns the bytes on
        // the first pass.
        while (true) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), null);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmapq.compress(Bitmap.CompressFormat.JPEG, 100, os);
            byte[] bytes = os.toByteArray();
            try {
                os.close();
                return bytes;
            } catch (Exception e) {
                // retry with the height for both sides
                w = bitmap.getHeight();
                h = bitmap.getHeight();
            }
        }
    }

    /**
     * A drawable that is not opaque gets ARGB_8888 to keep alpha; an opaque one gets RGB_565,
     * which takes half the memory. A drawable without an intrinsic size reports -1, and
     * Bitmap.createBitmap throws for that.
     */
    public static Bitmap createBitmapWithDrawable(Drawable drawable) {
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        // Drawables paint into their bounds, so the bounds are set to the bitmap size before
        // drawing. Earlier or empty bounds would leave the bitmap partly or fully blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shorthand for the foreground image on an ImageView.
     */
    public static void setDefaultImage(boolean isDrivingMap, ImageView view) {
        setDefaultImage(isDrivingMap, view, false);
    }

    /**
     * A null view does nothing. With isBackground false the view is cast to ImageView, so any
     * other View throws ClassCastException. isDrivingMap picks which of the two default mipmaps is
     * shown.
     */
    public static void setDefaultImage(boolean isDrivingMap, View view, boolean isBackground) {
        if (view == null) {
            return;
        }
        if (isBackground) {
            if (isDrivingMap) {
                view.setBackgroundResource(R.mipmap.drive_map_default);
            } else {
                view.setBackgroundResource(R.mipmap.video_play_back_default_bg);
            }

        } else {
            if (isDrivingMap) {
                ((ImageView) view).setImageResource(R.mipmap.drive_map_default);
            } else {
                ((ImageView) view).setImageResource(R.mipmap.video_play_back_default_bg);
            }
        }

    }


    /**
     * mutate() gives this drawable its own state first, so the color filter does not reach other
     * drawables loaded from the same resource. Saturation 0 gives grayscale. The same instance is
     * returned, changed in place.
     */
    public static Drawable toGrayscale(Drawable drawable) {
        drawable.mutate();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);
        return drawable;
    }

    /**
     * Center-crops to the w1:h1 ratio by comparing the aspect ratios as floats. For 1000x500 at
     * 1:1, 2.0 > 1.0 gives nw = 1*500/1 = 500 and retX = 250. For 500x1000 at 16:9, 0.5 < 1.78
     * gives nh = 9*500/16 = 281 and retY = (1000-281)/2 = 359.
     */
    public static Bitmap ImageCrop(Bitmap bitmap, int w1, int h1, boolean isRecycled) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX;
        int retY;
        int nw;
        int nh;
        if ((float) w / h > (float) w1 / h1) {
            retX = (w - w1 * h / h1) / 2;
            retY = 0;
            nw = w1 * h / h1;
            nh = h;
        } else {
            retX = 0;
            retY = (h - h1 * w / w1) / 2;
            nw = w;
            nh = h1 * w / w1;
        }
        return cropBitmap(bitmap, isRecycled, retX, retY, nw, nh);
    }

    /**
     * Collects the ids of drawables bg_card0 to bg_card(size-1) in order. A size of zero or less
     * returns an empty list.
     */
    public static List<Integer> getPicList(int size) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Resources resoures = ResourcesUtil.getResources();
            // getIdentifier returns 0 when no drawable named bg_card plus the index exists.
            @SuppressLint("DiscouragedApi") int id = resoures.getIdentifier("bg_card" + i, "drawable",
                    TGApplicationBase.getApplicationContext().getPackageName());
            list.add(id);
        }
        return list;
    }

    /**
     * CompressFormat.JPEG对PNG文件无效,需要使用CompressFormat.PNG
     *
     * @param context  context
     * @param bitmap   bitmap
     * @param filePath file path
     * @param fileName file name
     */
    public static int saveFile(Context context, Bitmap bitmap, String filePath, String fileName) {
        // Returns 0 on success and -1 on any failure, so callers compare with -1. A null context
        // or bitmap, or an empty name, fails before anything is written.
        if (context == null || bitmap == null || TextUtils.isEmpty(fileName)) {
            return -1;
        }

        // Lowercasing with Locale.ROOT makes the extension match the same way on every device
        // locale, so "A.PNG" picks PNG. The name written to the store keeps its original case.
        String normalizedName = fileName.toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format;
        String mimeType;
        // Quality 100 goes to the PNG and WEBP branches; the JPEG branch lowers it to 95. PNG is
        // lossless and ignores the quality setting.
        int quality = 100;

        if (normalizedName.endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
            mimeType = "image/png";
        } else if (normalizedName.endsWith(".webp")) {
            // WEBP_LOSSLESS exists only from API 30, so older releases use the deprecated WEBP
            // format.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                format = Bitmap.CompressFormat.WEBP_LOSSLESS;
            } else {
                //noinspection deprecation
                format = Bitmap.CompressFormat.WEBP;
            }
            mimeType = "image/webp";
        } else if (normalizedName.endsWith(".gif")) {
            // Bitmap.compress does not support GIF; fallback to PNG to preserve transparency if present.
            fileName = fileName.substring(0, fileName.length() - 4) + ".png";
            format = Bitmap.CompressFormat.PNG;
            mimeType = "image/png";
        } else {
            if (!normalizedName.endsWith(".jpg") && !normalizedName.endsWith(".jpeg")) {
                // Any other extension gets ".jpg" added: "shot" becomes "shot.jpg" and "x.bmp"
                // becomes "x.bmp.jpg", while "x.JPEG" is kept.
                fileName = fileName + ".jpg";
            }
            format = Bitmap.CompressFormat.JPEG;
            mimeType = "image/jpeg";
            quality = 95;
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // RELATIVE_PATH and IS_PENDING exist only from API 29, so filePath is used only there.
        // IS_PENDING = 1 keeps the entry hidden from other apps while its bytes are written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, filePath);
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        Uri uri = null;
        try {
            // insert can return null instead of throwing, and that case is reported as -1 before
            // anything is written.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                return -1;
            }
            // The try-with-resources block closes the stream before the pending flag is cleared,
            // so the item is published only after the file is complete.
            try (OutputStream outputStream = resolver.openOutputStream(uri, "w")) {
                // A null stream and a failed encode both become an IOException, so they reach the
                // catch below, which deletes the new row.
                if (outputStream == null || !bitmap.compress(format, quality, outputStream)) {
                    throw new IOException("Failed to encode bitmap as " + mimeType);
                }
            }

            // Clearing IS_PENDING makes the finished image visible to other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues updateValues = new ContentValues();
                updateValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, updateValues, null, null);
            }
            return 0;
        } catch (Exception e) {
            // Removing the inserted row means a failure leaves no empty or half-written entry
            // behind. A failed delete is logged, and the method still returns -1.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception deleteError) {
                    TGLog.e(TAG, "saveFile: failed to remove incomplete media item " + deleteError);
                }
            }
            TGLog.e(TAG, "saveFile: error " + e);
            return -1;
        }

    }

    /**
     * Saves a JPEG under DCIM named photoappScreenshot plus a 17-digit timestamp.
     */
    public static int saveFile(Context context, Bitmap bitmap) {
        String fileName = generateScreenshotName() + ".jpg";
        return saveFile(context, bitmap, Environment.DIRECTORY_DCIM, fileName);
    }

    /**
     * Expects a data URL such as "data:image/png;base64,AAAA". It returns -1 after logging for
     * empty input, an unexpected header, undecodable data or a failed save.
     */
    public static int saveBase64ImageToGallery(Context context, String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            TGLog.e(TAG, "saveBase64ImageToGallery: base64Data is empty");
            return -1;
        }

        try {
            // Any extra comma makes more than two parts, and such input is rejected.
            String[] parts = base64Data.split(",");//去掉base64前面图片的固定部分，不然解码失败
            if (parts.length != 2) {
                TGLog.e(TAG, "saveBase64ImageToGallery: invalid base64 format");
                return -1;
            }
            String base64Header = parts[0];
            String base64Image = parts[1];

            String fileExt = null;

            if (base64Header.contains("image/")) {
                int startIndex = base64Header.indexOf("image/") + "image/".length();
                // When ";" is missing, or comes before "image/", substring gets a bad range and
                // throws; the outer catch turns that into -1.
                int endIndex = base64Header.indexOf(";");
                String mimeType = base64Header.substring(startIndex, endIndex).toLowerCase();

                // Only jpeg, jpg, png, gif and webp map to an extension. Any other subtype, such
                // as "svg+xml", leaves fileExt null and is rejected below.
                switch (mimeType) {
                    case "jpeg":
                    case "jpg":
                        fileExt = "jpg";
                        break;
                    case "png":
                        fileExt = "png";
                        break;
                    case "gif":
                        fileExt = "gif";
                        break;
                    case "webp":
                        fileExt = "webp";
                        break;
                }
            }

            if (fileExt == null) {
                TGLog.e(TAG, "saveBase64ImageToGallery: unrecognized image format in header: " + base64Header);
                return -1;
            }

            // Base64.DEFAULT ignores line breaks in the payload. Characters that are not valid
            // base64 throw IllegalArgumentException, which the outer catch handles.
            byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
            if (decodedBytes == null || decodedBytes.length == 0) {
                TGLog.e(TAG, "saveBase64ImageToGallery: failed to decode base64 data");
                return -1;
            }

            // decodeByteArray returns null for bytes that are not a supported image, so
            // well-formed base64 can still fail here.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            if (bitmap == null) {
                TGLog.e(TAG, "saveBase64ImageToGallery: failed to create bitmap");
                return -1;
            }

            // saveFile encodes the bitmap before it returns, so it is recycled only after use, on
            // success and on failure alike. A "gif" extension is saved as PNG by saveFile.
            try {
                String fileName = "image_" + System.currentTimeMillis() + "." + fileExt;
                return saveFile(context, bitmap, Environment.DIRECTORY_DCIM, fileName);
            } finally {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "saveBase64ImageToGallery error: " + e.getMessage());
            return -1;
        }
    }

    public static void saveImage(Context context, final String url) {
        // Runs on TGThreadPool because submit().get() blocks until Glide has the image, and Glide
        // does not allow that wait on the main thread.
        TGThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Integer.MIN_VALUE for both sides is Glide's original-size marker, so the
                    // bitmap is not downscaled. Both caches are skipped, so every call goes back
                    // to the source.
                    Bitmap bitmap = Glide.with(context).asBitmap()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .load(url).submit(Integer.MIN_VALUE,
                                    Integer.MIN_VALUE).get();
                    Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Log.e("wwww", bitmap1.toString());
                    // Saved as a timestamped JPEG under DCIM. The result code is not kept, and
                    // errors are only printed, so the caller gets no report of success or failure.
                    saveFile(context, bitmap1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @NonNull
    public static String generateScreenshotName() {
        // The pattern gives 17 digits down to milliseconds, so two calls in the same millisecond
        // give the same name.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String date = sdf.format(new Date());
        return String.format("photoappScreenshot%s", date);
    }

    /**
     * Builds an absolute path under external storage DCIM without creating anything. It takes a
     * fresh timestamp on every call, so it will not match a name made by an earlier call.
     */
    public static String getScreenFileName() {
        return String.format("%s/%s.jpg", Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM, generateScreenshotName());
    }

    /**
     * Halves both sides until the estimated pixel bytes fit in 1 MiB. The original is returned
     * unchanged when it already fits.
     */
    public static Bitmap getPic(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        // The estimate is row bytes times height. A 2048x2048 ARGB_8888 bitmap has 8192-byte rows,
        // giving 16 MiB.
        long byteCount = origin.getRowBytes() * height;
        int max = 1024 * 1024;
        if (byteCount <= max) {
            return origin;
        }
        // Each halving of both sides divides the byte count by 4. For the 16 MiB case, two passes
        // reach 1 MiB, giving 512x512.
        while (byteCount > max) {
            width = width >> 1;
            height = height >> 1;
            byteCount = byteCount / 4;
        }
        if (origin.getHeight() < height || origin.getWidth() < width) {
            // 原图本来就很小
            return origin;
        } else {
            // The result is a new filtered bitmap; the original is not recycled.
            origin = Bitmap.createScaledBitmap(origin, width, height, true);
            return origin;
        }
    }

    /**
     * Scales only when both sides are larger than the target, and the aspect ratio is not kept.
     * 400x200 to 100x100 becomes square, while 150x80 is left as is because its height does not
     * exceed 100. A null input returns null.
     */
    public static Bitmap getPic(Bitmap origin, int width, int height) {
        if (origin == null) {
            return origin;
        }

        if (origin.getHeight() > height && origin.getWidth() > width) {
            origin = Bitmap.createScaledBitmap(origin, width, height, true);
        }
        return origin;
    }


    public static Bitmap getPic100x100(Bitmap origin) {
        return getPic(origin, 100, 100);
    }

    public static Bitmap getPic100x100(String path) {
        // decodeFile returns null for a missing or unreadable file, and getPic passes that null
        // through.
        Bitmap origin = BitmapFactory.decodeFile(path);
        origin = getPic100x100(origin);
        return origin;
    }

    public static void loadImage(Context context, ImageView imageView, String url, boolean isGrayscale, boolean isDrivingMap) {
        // Passes a null listener down the overload chain that ends in the eight-argument loader.
        loadImage(context, imageView, url, isGrayscale, isDrivingMap, null);
    }

    public static void loadImage(Context context, ImageView imageView, String url, boolean isGrayscale, boolean isDrivingMap, boolean blur) {
        // The same chain, with the play-back default image as placeholder and the blur flag passed
        // on.
        loadImage(context, imageView, url, R.mipmap.video_play_back_default_bg, isGrayscale, isDrivingMap, null, blur);
    }

    /**
     * An empty URL does nothing and leaves the view as it was.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int defaultImage, ImageLoadListener listener) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Disk caching is off here while the memory cache stays on (skipMemoryCache(false)), so
        // repeat loads within one process can be served from memory but nothing is stored on disk.
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;

        RequestOptions options = new RequestOptions()
                // 跳过内存缓存
                .skipMemoryCache(false)
                // 缓存策略
                .diskCacheStrategy(diskCacheStrategy)
                // 禁用动画
                .dontAnimate()
                // 默认或者占位图
                .placeholder(defaultImage);

        if (imageView != null) {
            // The tag records the URL this view now wants. If the view is given another URL before
            // this reply arrives, the tag no longer matches and the reply is dropped below.
            imageView.setTag(R.id.image_load_tag, url);
        }

        // thumbnail(0.5f) asks Glide for a half-size load alongside the full one.
        Glide.with(context)
                .load(url)
                .thumbnail(0.5f) // 设置缩略图
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (imageView != null && imageView.getTag(R.id.image_load_tag) != null && imageView.getTag(R.id.image_load_tag) instanceof String) {
                            String imageViewUrl = (String) imageView.getTag(R.id.image_load_tag);
                            if (imageViewUrl != null && imageViewUrl.equals(url)) {
                                imageView.setImageDrawable(resource);
                                // The listener is told only when the result is a BitmapDrawable;
                                // other drawable types show up in the view without a callback.
                                if (listener != null && resource instanceof BitmapDrawable) {

                                    // 获取 Bitmap 对象
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    listener.onLoaded(bitmap);
                                }

                            } else {
                                Log.i("asdasdasdfffff", "onResourceReady: skip");
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Failure puts defaultImage back without checking the tag, so it also
                        // applies to a view that has moved on to another URL.
                        if (imageView != null) {
                            imageView.setImageResource(defaultImage);
                        }
                    }
                });
    }

    /**
     * @param context      context
     * @param imageView    imageView
     * @param url          url，本地文件（以"/"开头）禁用缓存
     * @param isGrayscale  是否灰度显示
     * @param isDrivingMap 加载失败时是否使用行车地图默认图
     * @param listener     listener
     */
    public static void loadImage(Context context, ImageView imageView, String url, boolean isGrayscale, boolean isDrivingMap, ImageLoadListener listener) {
        // Placeholder is the play-back default and blur is off.
        loadImage(context, imageView, url, R.mipmap.video_play_back_default_bg, isGrayscale, isDrivingMap, listener, false);
    }

    public static void loadImage(Context context, ImageView imageView, String url, boolean isGrayscale, boolean isDrivingMap, ImageLoadListener listener, boolean blur) {
        // The same as above with the blur flag passed on.
        loadImage(context, imageView, url, R.mipmap.video_play_back_default_bg, isGrayscale, isDrivingMap, listener, blur);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder, boolean isGrayscale, boolean isDrivingMap, ImageLoadListener listener,
                                 final boolean blur) {
        // Main URL loader; an empty URL returns after logging and leaves the view untouched.
        TGLog.d(TAG, "url = " + url);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        boolean skipMemoryCache = false;
        // A URL starting with "/" is read as a local file, and both caches are bypassed so a
        // changed file is read again. Other URLs keep decoded, transformed resources on disk and
        // use the memory cache.
        if (url.startsWith("/")) {
            diskCacheStrategy = DiskCacheStrategy.NONE;
            skipMemoryCache = true;
        }

        RequestOptions options;
        // A placeholder of 0 means none; any other value is set as the image shown while loading.
        if (placeholder == 0) {
            options = new RequestOptions()
                    // 跳过内存缓存
                    .skipMemoryCache(skipMemoryCache)
                    // 缓存策略
                    .diskCacheStrategy(diskCacheStrategy)
                    // 禁用动画
                    .dontAnimate();
        } else {
            options = new RequestOptions()
                    // 跳过内存缓存
                    .skipMemoryCache(skipMemoryCache)
                    // 缓存策略
                    .diskCacheStrategy(diskCacheStrategy)
                    // 禁用动画
                    .dontAnimate()
                    // 默认或者占位图
                    .placeholder(placeholder);
        }
        if (isGrayscale) {
            // Grayscale is merged into the same options object as a bitmap transformation, so it
            // is also applied to the thumbnail and to what is cached on disk.
            options.apply(bitmapTransform(new GrayscaleTransformation()));
        }
        if (imageView != null) {
            imageView.setTag(R.id.image_load_tag, url);
        }

        Glide.with(context)
                .load(url)
                .thumbnail(0.5f) // 设置缩略图
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (imageView != null && imageView.getTag(R.id.image_load_tag) != null && imageView.getTag(R.id.image_load_tag) instanceof String) {
                            String imageViewUrl = (String) imageView.getTag(R.id.image_load_tag);
                            if (imageViewUrl != null && imageViewUrl.equals(url)) {
                                // 清除正在加载的标签
                                imageView.setTag(R.id.image_load_tag, "");
                                imageView.setImageDrawable(resource);
                                // From API 31 a real blur of radius 8 on both axes is applied,
                                // with clamped edges. Older releases get a translucent black tint
                                // through a color filter.
                                if (blur) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        imageView.setRenderEffect(RenderEffect.createBlurEffect(8f, 8f, Shader.TileMode.CLAMP));
                                    } else {
                                        imageView.setColorFilter(0x66000000, PorterDuff.Mode.SRC_OVER);
                                    }
                                } else {
                                    // Without blur, any earlier effect is cleared, so a view
                                    // reused from a blurred load does not keep the blur or tint.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        imageView.setRenderEffect(null);
                                        imageView.setForeground(null);
                                    } else {
                                        imageView.clearColorFilter();
                                    }
                                }

                                // Only a BitmapDrawable result calls the listener; other drawable
                                // types are shown without a callback.
                                if (listener != null && resource instanceof BitmapDrawable) {

                                    // 获取 Bitmap 对象
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                                    listener.onLoaded(bitmap);
                                }

                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (imageView != null) {
                            // The tag is cast to String, so this relies on image_load_tag holding
                            // only strings.
                            String tag = (String) imageView.getTag(R.id.image_load_tag);
                            if (tag != null && tag.equals(url)) {

                                imageView.setTag(R.id.image_load_tag, "");
                                // Shown only when this request is still the view's current one, so
                                // a late failure cannot overwrite a newer image.
                                ImageUtils.setDefaultImage(isDrivingMap, imageView);
                            }
                        }
                    }
                });
    }

    public static void loadImage(Context context, ImageView imageView, Bitmap bitmap, boolean isGrayscale, boolean isDrivingMap) {
        // Bitmap source with the play-back default placeholder and no listener.
        loadImage(context, imageView, bitmap, isGrayscale, isDrivingMap, null);
    }

    public static void loadImage(Context context, ImageView imageView, Bitmap bitmap, boolean isGrayscale, boolean isDrivingMap, ImageLoadListener listener) {
        // Adds the listener and keeps the default placeholder.
        loadImage(context, imageView, bitmap, R.mipmap.video_play_back_default_bg, isGrayscale, isDrivingMap, listener);
    }

    public static void loadImage(Context context, ImageView imageView, Bitmap bitmap, int placeView, boolean isGrayscale, boolean isDrivingMap, ImageLoadListener listener) {
        // Always sets the result as the image, never as background.
        loadImage(context, imageView, bitmap, false, placeView, isGrayscale, isDrivingMap, listener);
    }

    /**
     * Runs an in-memory Bitmap through Glide so grayscale and the thumbnail step apply. There is
     * no tag check, so results are not matched to a URL.
     */
    public static void loadImage(Context context, View view, Bitmap bitmap, boolean isBackground, int placeHolderView, boolean isGrayscale, boolean isDrivingMap, ImageLoadListener listener) {
        if (bitmap == null) {
            return;
        }
        // Both the disk and memory caches are off for bitmap sources.
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;

        RequestOptions options;
        if (placeHolderView == 0) {
            options = new RequestOptions()
                    // 跳过内存缓存
                    .skipMemoryCache(true)
                    // 缓存策略
                    .diskCacheStrategy(diskCacheStrategy)
                    // 禁用动画
                    .dontAnimate();
        } else {
            options = new RequestOptions()
                    // 跳过内存缓存
                    .skipMemoryCache(true)
                    // 缓存策略
                    .diskCacheStrategy(diskCacheStrategy)
                    // 禁用动画
                    .dontAnimate()
                    // 默认或者占位图
                    .placeholder(placeHolderView);
        }

        if (isGrayscale) {
            options.apply(bitmapTransform(new GrayscaleTransformation()));
        }

        Glide.with(context)
                .load(bitmap)
                .thumbnail(0.5f) // 设置缩略图
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // With a listener, the result goes only to the listener and the view is
                        // not touched. Without one, the drawable is put on the view.
                        if (listener != null) {
                            if (resource instanceof BitmapDrawable) {

                                // 获取 Bitmap 对象
                                Bitmap temp = ((BitmapDrawable) resource).getBitmap();
                                listener.onLoaded(temp);
                            }
                        } else {
                            if (view != null) {
                                if (isBackground) {
                                    view.setBackground(resource);
                                } else {
                                    // A view that is not an ImageView, with isBackground false, is
                                    // left unchanged.
                                    if (view instanceof ImageView) {
                                        ((ImageView) view).setImageDrawable(resource);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (listener != null) {
                            // With a listener, failure is reported as onLoaded(null) rather than
                            // as a default image.
                            listener.onLoaded(null);
                        } else {
                            if (view != null) {
                                ImageUtils.setDefaultImage(isDrivingMap, view, isBackground);
                            }
                        }
                    }
                });
    }

    /**
     * 裁剪并居中图片，保持显示尺寸的长宽比
     *
     * @param bitmap     要处理的bitmap
     * @param showWidth  显示尺寸 - 宽
     * @param showHeight 显示尺寸 - 高
     * @return bitmap
     */

    public static Bitmap cropCenter(Bitmap bitmap, int showWidth, int showHeight) {
        // Null input, or a display size of zero or less, returns the input unchanged.
        if (bitmap == null || showWidth <= 0 || showHeight <= 0) {
            return bitmap;
        }

        int w1 = bitmap.getWidth();
        int h1 = bitmap.getHeight();
        int mWidth, mHeight;
        int mLeft, mTop;
        float mRatio = 1.0f;

        float targetRatio = ((float) showWidth) / showHeight;
        // mRatio is 1.0, so this compares the source aspect with the target aspect directly.
        if (mRatio * w1 / h1 > targetRatio) {
            // 裁剪宽度略微放大
            mWidth = (int) (h1 * targetRatio * 1.05f);
            if (mWidth > w1) {
                mWidth = w1;
            }
            mHeight = h1;
            mTop = 0;
            mLeft = (w1 - mWidth) / 2;
        } else {
            // 裁剪高度略微放大
            mHeight = (int) (w1 / targetRatio * 1.05f);
            if (mHeight > h1) {
                mHeight = h1;
            }
            mWidth = w1;
            mLeft = 0;
            mTop = (h1 - mHeight) / 2;
        }
        // The source bitmap is not recycled; callers own both.
        bitmap = Bitmap.createBitmap(bitmap, mLeft, mTop, mWidth, mHeight);
        return bitmap;
    }

    /**
     * Sends the result to the caller's target. The context is cast to Activity, so any other
     * Context throws ClassCastException.
     */
    public static void loadImage(Context context, View view, String url, boolean isGrayscale, SimpleTarget<Drawable> simpleTarget) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        boolean skipMemoryCache = false;
        if (url.startsWith("/")) {
            diskCacheStrategy = DiskCacheStrategy.NONE;
            skipMemoryCache = true;
        }

        RequestOptions options = new RequestOptions()
                // 跳过内存缓存
                .skipMemoryCache(skipMemoryCache)
                // 缓存策略
                .diskCacheStrategy(diskCacheStrategy)
                // 禁用动画
                .dontAnimate();

        if (isGrayscale) {
            options.apply(bitmapTransform(new GrayscaleTransformation()));
        }
        // No load starts once the activity is finishing.
        if (!((Activity) context).isFinishing()) {
            Glide.with(context)
                    .load(url)
                    .thumbnail(0.5f) // 设置缩略图
                    .apply(options)
                    .into(simpleTarget);
        }
    }

    /**
     * Puts the loaded image on the view as its background. The context must be an Activity, as in
     * the overload above.
     */
    public static void loadImage(Context context, View targetView, String url, boolean isGrayscale) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        boolean skipMemoryCache = false;
        if (url.startsWith("/")) {
            diskCacheStrategy = DiskCacheStrategy.NONE;
            skipMemoryCache = true;
        }

        RequestOptions options = new RequestOptions()
                // 跳过内存缓存
                .skipMemoryCache(skipMemoryCache)
                // 缓存策略
                .diskCacheStrategy(diskCacheStrategy)
                // 禁用动画
                .dontAnimate();

        if (isGrayscale) {
            options.apply(bitmapTransform(new GrayscaleTransformation()));
        }
        if (!((Activity) context).isFinishing()) {
            Glide.with(context)
                    .load(url)
                    .thumbnail(0.5f) // 设置缩略图
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (targetView != null) {
                                // Failure sets the play-back default as background, never the
                                // driving-map image.
                                ImageUtils.setDefaultImage(false, targetView, true);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (targetView != null) {
                                targetView.setBackground(resource);
                            }
                        }
                    });
        }
    }

    /**
     * The same cache rules as the other URL loaders, with the result set as the ImageView's image.
     * imageView must be non-null, because the callback uses it without a check.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        boolean skipMemoryCache = false;
        if (url.startsWith("/")) {
            diskCacheStrategy = DiskCacheStrategy.NONE;
            skipMemoryCache = true;
        }

        RequestOptions options = new RequestOptions()
                // 跳过内存缓存
                .skipMemoryCache(skipMemoryCache)
                // 缓存策略
                .diskCacheStrategy(diskCacheStrategy)
                // 禁用动画
                .dontAnimate();
        if (!((Activity) context).isFinishing()) {
            Glide.with(context)
                    .load(url)
                    .thumbnail(0.5f) // 设置缩略图
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Failure keeps whatever the view already shows; no default image is
                            // set.
                            super.onLoadFailed(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // No tag check here, so a slower, earlier request can replace a newer
                            // image.
                            imageView.setImageDrawable(resource);
                        }
                    });
        }
    }

    /**
     * @param rotationW 比例w
     * @param rotationH 比例h
     */
    public static Bitmap ImageCropFromRotation(Bitmap bitmap, boolean isRecycled, int rotationW, int rotationH) {
        // Same ratio crop as ImageCropByW. For 1000x1000 at 3:4, ww = 1000*4/3 = 1333 > 1000, so
        // hh = 3*1000/4 = 750, retX = 125 and the region is 750x1000.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int ww = w * rotationH / rotationW;
        int retX;
        int retY;
        int nw;
        int nh;
        if (ww <= h) {
            retX = 0;
            retY = (h - ww) / 2;
            nw = w;
            nh = ww;
        } else {
            int hh = rotationW * h / rotationH;
            if (hh <= w) {
                retX = (w - hh) / 2;
                retY = 0;
                nw = hh;
                nh = h;
            } else {
                retX = 0;
                retY = 0;
                nw = hh;
                nh = h;
            }
        }
        return cropBitmap(bitmap, isRecycled, retX, retY, nw, nh);
    }

    public static boolean downloadImage(String url) {
        // The stored name is the MD5 of the URL plus an extension. A URL with no "." makes
        // lastIndexOf return -1, and substring(-1) throws StringIndexOutOfBoundsException.
        String md5 = AbMd5.MD5(url);
        String subs = url.substring(url.lastIndexOf("."));
        // A known extension is kept so saveFile picks the matching format; any other gets ".jpg".
        if (!StringUtils.equalsIgnoreCase(subs, ".png") && !StringUtils.equalsIgnoreCase(subs, ".jpeg") && !StringUtils.equalsIgnoreCase(subs, ".jpg")) {
            // Only .png, .jpeg and .jpg are kept, in any case. Any other tail, such as ".webp" or
            // ".jpg?size=2", makes the name end in ".jpg", so the image is saved as JPEG.
            md5 = md5 + ".jpg";
        } else {
            md5 = md5 + subs;
        }
        // Blocking fetch on the calling thread. A failed fetch gives null, which saveFile rejects
        // with -1, so this returns false.
        Bitmap bitmap = ImageUtils.GetImageInputStream(url);
        int result = saveFile(TGApplicationBase.getApplication(), bitmap, Environment.DIRECTORY_DCIM, md5);
        return result != -1;
    }

    public static String getDownloadPath(String url) {
        String md5 = AbMd5.MD5(url);
        // The same "." precondition as downloadImage applies.
        String subs = url.substring(url.lastIndexOf("."));
        // Use the same name saveFile ends up storing.
        if (StringUtils.equalsIgnoreCase(subs, ".gif")) {
            // A ".gif" name is stored as ".png" by saveFile, so the expected path uses ".png" as
            // well.
            subs = ".png";
        } else if (!StringUtils.equalsIgnoreCase(subs, ".png") && !StringUtils.equalsIgnoreCase(subs, ".webp")
                && !StringUtils.equalsIgnoreCase(subs, ".jpeg") && !StringUtils.equalsIgnoreCase(subs, ".jpg")) {
            // Anything other than png, webp, jpeg or jpg becomes ".jpg", matching the JPEG
            // fallback in saveFile; those four keep their original case.
            subs = ".jpg";
        }
        md5 = md5 + subs;
        String path = String.format("%s/%s", Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM, md5);
        // The file is looked up under external storage DCIM, the same folder the returned path
        // names.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM, md5);
        TGLog.d("path = " + path);
        // An existing file is returned without fetching again. Otherwise the image is downloaded
        // and saved, and an empty string is returned when the save fails.
        if (!file.exists()) {
            Bitmap bitmap = ImageUtils.GetImageInputStream(url);
            int result = saveFile(TGApplicationBase.getApplication(), bitmap, Environment.DIRECTORY_DCIM, md5);
            if (result == -1) {
                path = "";
            }
        }
        return path;
    }

    /**
     * Called with the Bitmap of a loaded BitmapDrawable. The Bitmap-source loader also calls it
     * with null when loading fails.
     */
    public interface ImageLoadListener {
        void onLoaded(Bitmap bitmap);
    }
}
