/*
 * Keeps one shared ObjectBox store named "app_device_feature" and hands out its DeviceFeature box,
 * mainly to look up a record by uuid. init must run first; until a store is built,
 * getDeviceFeature and queryDeviceFeature return null.
 */
package com.tg.data.bean;

import android.content.Context;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.data.MyObjectBox;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.io.File;
import java.lang.reflect.Method;

public class DeviceFeatureObjectBox {

    /**
     * Set only by boxStoreBuilder; stays null until init succeeds, which is why every accessor
     * checks it.
     */
    private static BoxStore boxStore;

    private static void boxStoreBuilder(Context context){
        boxStore = MyObjectBox.builder().androidContext(context)
                .name("app_device_feature").maxReaders(256).build();
    }

    /**
     * Calls getFilesDir by reflection, retrying once on null, and returns the "objectbox" folder
     * under it; any exception or a second null gives null.
     */
    public static String getAndroidFilesDir(Context context) {
        try {
            Method getFilesDir = context.getClass().getMethod("getFilesDir");
            File filesDir = (File) getFilesDir.invoke(context);
            if (filesDir == null) { // retry once if this returns null the first time
                System.err.println("getFilesDir() returned null - retrying once...");
                filesDir = (File) getFilesDir.invoke(context);
            }
            if (filesDir != null) {
                return new File(filesDir, "objectbox").getAbsolutePath();
            } else {
                return null;
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    public static Box<DeviceFeature> getDeviceFeature(){
        if (boxStore == null){
            return null;
        }
        return boxStore.boxFor(DeviceFeature.class);
    }

    /**
     * If the first build throws, the folder from getAndroidFilesDir is passed to
     * FileUtil.deleteDirectory and the store is built once more; a failure there is not caught.
     */
    public static void init(Context context){
        try {
            boxStoreBuilder(context);
        }catch (Exception e){
            FileUtil.deleteDirectory(getAndroidFilesDir(context));
            boxStoreBuilder(context);
        }
    }

    public static DeviceFeature queryDeviceFeature(String uuid){
        if (getDeviceFeature() == null){
            return null;
        }
        // findFirst gives null when no uuid matches; the finally block closes the query even if
        // findFirst throws.
        Query<DeviceFeature> query = getDeviceFeature().query(DeviceFeature_.uuid.equal(uuid)).build();
        try {
            return query.findFirst();
        } finally {
            query.close();
        }
    }

}
