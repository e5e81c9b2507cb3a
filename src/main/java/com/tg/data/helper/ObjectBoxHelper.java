/*
 * Owns one process-wide ObjectBox BoxStore and hands out a Box per entity type for other code to
 * read and write. init must run before any getter; until a build succeeds, boxStore is null and
 * every getter returns null. The track and OSD helpers check for that null before touching
 * storage. If the first build fails, init deletes the database folder and builds once more.
 */
package com.tg.data.helper;

import android.content.Context;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.data.MyObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.MessageFilter;
import com.tg.data.bean.TrackBean;
import com.tg.data.bean.TrackBean_;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.OsdItem;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class ObjectBoxHelper {
    /**
     * Set only by boxStoreBuilder and read by every getter.
     */
    private static BoxStore boxStore;

    /**
     * Build failures are printed and rethrown here, so init can recover; boxStore keeps its
     * previous value, which is null on first use.
     */
    private static void boxStoreBuilder(Context context) {
        try {
            boxStore = MyObjectBox.builder()
                    .androidContext(context)
                    // use your own name for the database folder
                    .name("app_data")
                    .maxReaders(256)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 通过反射获取 objectbox 数据库目录，getFilesDir() 返回 null 时重试一次
     */
    public static String getAndroidFilesDir(Context context) {
        // Stays null when reflection fails or when getFilesDir still returns null after the retry.
        String test = null;
        try {
            Class<? extends Context> appContextClass = context.getClass();
            Method getFilesDirMethod = appContextClass.getMethod("getFilesDir");
            // invoke dispatches on the runtime class, so a subclass override of getFilesDir is the
            // one called.
            File result = (File) getFilesDirMethod.invoke(context);
            if (result == null) {
                System.err.println("getFilesDir() returned null - retrying once...");
                result = (File) getFilesDirMethod.invoke(context);
            }
            if (result != null) {
                // Resolves to the objectbox folder inside the app files directory, which is the
                // path init deletes.
                test = new File(result, "objectbox").getAbsolutePath();
            }
        } catch (Exception ignore) {
        }
        return test;
    }


    public static Box<DeviceItem> getDeviceItem() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(DeviceItem.class);
    }

    public static Box<DeviceSettingsInfo> getDeviceSettingsInfo() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(DeviceSettingsInfo.class);
    }

    public static Box<GetOsdRespBean> getGetOsdRespBean() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(GetOsdRespBean.class);
    }

    public static Box<MessageFilter> getMessageFilter() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(MessageFilter.class);
    }

    public static Box<OsdItem> getOsdItem() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(OsdItem.class);
    }

    public static Box<TrackBean> getTrackBeans() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(TrackBean.class);
    }

    public static void init(Context context) {
        try {
            boxStoreBuilder(context);
        } catch (Exception e) {
            // Deleting the folder discards all stored data so that a store which failed to open
            // can be recreated empty. If the retry also fails, the error is only printed and
            // boxStore keeps its earlier value.
            try {
                FileUtil.deleteDirectory(getAndroidFilesDir(context));
                boxStoreBuilder(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void saveTrackBeans(List<TrackBean> trackBeans, String uuid) {
        Box<TrackBean> box = getTrackBeans();
        if (box != null) {
            // Replaces rather than merges: all saved tracks for this uuid are removed first, so a
            // null list simply clears them.
            box.remove(box.query(TrackBean_.uuid.equal(uuid)).build().find());
            if (trackBeans != null) {
                box.put(trackBeans);
            }
        }
    }

    public static List<TrackBean> getTrackBeans(String uuid) {
        Box<TrackBean> box = getTrackBeans();
        if (box != null) {
            // Returns a possibly empty list when the store is open, and null only when it is not.
            return box.query(TrackBean_.uuid.equal(uuid)).build().find();
        }
        return null;
    }


    /**
     * 保存 OSD 配置及其条目
     *
     * @param bean OSD 配置
     */
    public static void updateSodRespBeanBox(GetOsdRespBean bean) {
        Box<GetOsdRespBean> getOsdRespBeanBox = getGetOsdRespBean();
        if (getOsdRespBeanBox != null) {
            getOsdRespBeanBox.put(bean);
        }
        Box<OsdItem> osItemDBox = getOsdItem();
        if (osItemDBox != null) {
            // bean.items goes into the OsdItem box by its own put, apart from the bean.
            osItemDBox.put(bean.items);
        }
    }
}
