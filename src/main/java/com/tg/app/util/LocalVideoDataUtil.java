/*
 * Debug helper that appends raw video chunks to one .h264 file per instance while
 * DevToolsActivity.enableWriteVideoDataToLocalFile is set. The first call names the file after the
 * camera's deviceName (or the uuid when that is empty) plus the current time. It also creates the
 * folder, deletes any old file of that name and posts a toast with the path. Later calls reuse the
 * same file.
 */
package com.tg.app.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tg.app.activity.tools.DevToolsActivity;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceSettingsInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalVideoDataUtil {

    public static final String TAG = "LocalVideoDataUtil";
    /**
     * Bound to the main looper so the toast can be shown whichever thread calls append.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Camera camera;

    public DeviceSettingsInfo deviceInfo;

    public LocalVideoDataUtil(DeviceSettingsInfo info, Camera camera) {
        this.camera = camera;
        this.deviceInfo = info;
    }

    public String fileName = null;
    public File file = null;

    public void append(byte[] buf) {
        if (!DevToolsActivity.enableWriteVideoDataToLocalFile) return;
        // fileName marks that the file has been chosen; setting it back to null starts a new file
        // on the next call.
        if (fileName == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String nowTimestamp = sdf.format(new Date());
            String uuid = deviceInfo.uuid;
            String deviceName;
            if (!TextUtils.isEmpty(camera.deviceName)) {
                deviceName = camera.deviceName;
            } else {
                deviceName = uuid;
            }
            fileName = deviceName + "-" + nowTimestamp + ".h264";
            String url = Environment.getExternalStorageDirectory().getPath() + "/iCam-Local";
            File dir = new File(url);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, fileName);
            // Otherwise a restart for the same device within the same second would extend the
            // older file, because writes open in append mode.
            if (file.exists()) {
                file.delete();
            }
            handler.post(() -> showSavePathToast());
        }
        try {
            Log.i(TAG, "append: path = " + file.getAbsolutePath());
            Log.i(TAG, "append:    before.length = " + file.length());
            Log.i(TAG, "append:    data.length = " + buf.length);
            // The stream is opened and closed for each chunk, so the data is on disk after every
            // call. Any failure, such as the folder not being created, is only printed.
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                fos.write(buf);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void showSavePathToast() {
        Toast.makeText(TGApplicationBase.getApplicationContext(), "视频数据将会保存在: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }
}
