/*
 * Writes a bitmap into the shared image collection through MediaStore rather than to the given
 * path. Only the File's name is used, as the display name and to pick the MIME type, and its path
 * appears only in error logs. On Android 10 and later the image goes under DCIM, and failures are
 * logged and swallowed.
 */
package com.brirolin.base.toolkit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;

@Deprecated
public class BitmapUtil {
    /**
     * Delegates with quality 100.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        saveBitmapToFile(file, bitmap, format, 100);
    }

    public static void saveBitmapToFile(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // A null file or bitmap is a silent no-op.
        if (file == null || bitmap == null) {
            return;
        }

        ContentResolver resolver = GlobalApplicationContext.application().getContentResolver();
        ContentValues contentValues = new ContentValues();
        String mimeType = "";
        // The MIME type follows the name alone: a name ending in png, such as a.png, gets
        // image/png and all others get image/jpeg, whatever format is passed.
        if (file.getName().endsWith("png")) {
            mimeType = "image/png";
        } else {
            mimeType = "image/jpeg";
        }
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH is a column only from API 29, so older releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        }

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                OutputStream outputStream = resolver.openOutputStream(uri);
                if (outputStream != null) {
                    try {
                        // The finally closes the stream even when compression throws.
                        bitmap.compress(format, quality, outputStream);
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("saveBitmapToFile", "saveBitmapToFile saveFile:" + file.getPath().toString());
            Log.e("saveBitmapToFile", "saveBitmapToFile error:" + e.getMessage());
        }
    }
}
