/*
 * Chooses a directory for app files, preferring app-specific external storage and falling back to
 * internal storage, and builds a File for a name inside it.
 */
package com.brirolin.feature.media.play.util;

import android.content.Context;
import android.os.Environment;

import com.tg.appcommon.android.TGLog;

import java.io.File;

@Deprecated
public class FileUtil {

    public static File getDiskFileDir(Context context, String fileName) {
        String diskFileDir = getDiskFileDir(context);
        File file = new File(diskFileDir);
        TGLog.d("file = " + file.isFile() + ", = " + file.isDirectory() + ", exist = " + file.exists());
        String filePath = diskFileDir + File.separator + fileName;
        TGLog.d("filePath = " + filePath);
        // Only the path is built; the file itself is not created.
        return new File(filePath);
    }

    public static String getDiskFileDir(Context context) {
        try {
            // Internal storage is used only when external storage is both unmounted and removable;
            // any Throwable, such as a null from getExternalFilesDir, also falls back to internal
            // storage.
            return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable() ? context.getFilesDir().getPath() : context.getExternalFilesDir(null).getPath();
        } catch (Throwable e) {
            return context.getFilesDir().getPath();
        }
    }

}
