/*
 * Saves a bitmap as a new image in the shared MediaStore images collection rather than at the
 * given file path. Only the file's name is used, as the display name and to choose the MIME type.
 * On Android Q and later the image goes under the DCIM relative path. Failures are logged and
 * swallowed, so callers get no sign of success.
 */
package com.brirolin.feature.media.play.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

import java.io.File;
import java.io.OutputStream;

@Deprecated
public class BitmapUtil {
    public static void saveBitmapToFile(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        // Quality 100 is the highest compress quality; lossless formats such as PNG ignore it.
        saveBitmapToFile(file, bitmap, format, 100);
    }


    public static void saveBitmapToFile(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (file == null || bitmap == null) return;

        ContentResolver resolver = GlobalApplicationContext.application().getContentResolver();
        ContentValues values = new ContentValues();
        // For example, "shot.png" gives image/png, while "shot.jpg" or "shot" gives image/jpeg;
        // the type follows the name, not the format argument.
        String mediaType = file.getName().endsWith("png") ? "image/png" : "image/jpeg";
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mediaType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from Q onward; on older releases the column is left unset.
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        }
        //uri:content://media/external/images/media/
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            // A null uri or null stream means nothing is written and nothing is logged.
            if(uri != null) {
                OutputStream stream = resolver.openOutputStream(uri);
                if( stream != null){
                    try {
                        bitmap.compress(format, quality, stream);
                    } finally {
                        // finally closes the stream even when compress throws; an exception from
                        // close is caught below.
                        stream.close();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            TGLog.e( "saveBitmapToFile", "saveBitmapToFile saveFile:" + file.getPath().toString() );
            TGLog.e( "saveBitmapToFile", "saveBitmapToFile error:" + e.getMessage() );
        }
    }
}
