/*
 * Keeps one thumbnail per uuid in two places: the bitmap goes to an ImageCache disk cache, and a
 * LocalThumbnail record with the uuid and update time in seconds goes to an ObjectBox box. Reads
 * find the record and attach the cached bitmap; deletes clear both. The shared instance takes the
 * box when it is built, so ObjectBoxUtil.init must run first. Otherwise thumbnailBox stays null
 * and record work is skipped.
 */
package com.tg.app.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tg.app.bean.LocalThumbnail;
import com.tg.app.bean.LocalThumbnail_;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.imagecache.ImageCache;

import io.objectbox.Box;

public class LocalThumbnailUtils {
    public static final String TAG = "LocalThumbnailUtilsTAG";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    public static volatile LocalThumbnailUtils instance;
    public Box<LocalThumbnail> thumbnailBox;
    public ImageCache imageCache;

    public LocalThumbnailUtils() {
        // Null if ObjectBoxUtil's store has not been built yet.
        thumbnailBox = ObjectBoxUtil.getLocalThumbnail();
        Context appContext = TGApplicationBase.getApplicationContext();
        imageCache = new ImageCache(appContext);
    }

    public static LocalThumbnailUtils getInstance() {
        if (instance == null) {
            synchronized (LocalThumbnailUtils.class) {
                if (instance == null) {
                    instance = new LocalThumbnailUtils();
                }
            }
        }
        return instance;
    }

    public void deleteBitmap(String uuid) {
        if (thumbnailBox != null) {
            LocalThumbnail thumbnail = thumbnailBox.query(LocalThumbnail_.uuid.equal(uuid))
                    .build().findFirst();
            if (thumbnail != null) {
                // The cached image is removed only when a record exists; a cache entry with no
                // record stays.
                imageCache.removeBitmapCache(uuid);
                thumbnailBox.remove(thumbnail);
            }
        }
    }

    public Bitmap getBitmap(String uuid){
        // If the record's bitmap is recycled, getLocalThumbnail returns null and the disk cache is
        // read again here.
        LocalThumbnail thumbnail = getInstance().getLocalThumbnail(uuid);
        if (thumbnail != null){
            return thumbnail.bitmap;
        }else{
            return imageCache.getBitmapFromDiskCache(uuid);
        }
    }

    /**
     * 获取图片
     * @param uuid UUID
     * @return 图片
     */
    public LocalThumbnail getLocalThumbnail(String uuid) {
        if (thumbnailBox != null) {
            LocalThumbnail thumbnail = thumbnailBox.query(LocalThumbnail_.uuid.equal(uuid))
                    .build().findFirst();
            if (thumbnail != null) {
                thumbnail.bitmap = imageCache.getBitmapFromDiskCache(uuid);
                // A recycled bitmap counts as no thumbnail. A record whose cache entry is missing
                // is still returned, with a null bitmap.
                if (thumbnail.bitmap != null && thumbnail.bitmap.isRecycled()) {
                    return null;
                }
            }
            return thumbnail;
        }
        return null;
    }

    // 存入图片
    public LocalThumbnail saveLocalThumbnail(Bitmap bitmap, String uuid) {
        // The bitmap is cached even when the box is null. The record is written only if the cache
        // then reports the entry; otherwise the method returns null.
        imageCache.addBitmapToCache(uuid, bitmap);
        if (thumbnailBox != null) {
            LocalThumbnail thumbnail = thumbnailBox.query(LocalThumbnail_.uuid.equal(uuid))
                    .build().findFirst();
            if (thumbnail == null) {
                thumbnail = new LocalThumbnail();
                thumbnail.uuid = uuid;
            }
            thumbnail.updatedAt = System.currentTimeMillis() / 1000;
            if (imageCache.isThisBitmapCached(uuid)){
                thumbnailBox.put(thumbnail);
                return thumbnail;
            }
        }
        return null;
    }

    public LocalThumbnail saveLocalThumbnailWithCopy(Bitmap src, String uuid) {
        if (src == null) return null;
        if (uuid == null) return null;
        try {
            // A copy is cached so the caller may recycle or change its own bitmap. Any error, such
            // as running out of memory, is logged and gives null.
            Bitmap copy = src.copy(src.getConfig(), src.isMutable());
            return copy != null ? saveLocalThumbnail(copy, uuid) : null;
        } catch (Throwable e) {
            TGLog.e(TAG, "saveLocalThumbnailWithCopy: error  =  " + e);
        }
        return null;
    }

}
