/*
 * Keeps bitmaps in two levels: an in-memory LruCache sized to an eighth of the heap, and a
 * DiskLruCache in a "thumbnails" cache directory that a background AsyncTask opens. Writes go to
 * memory first and then to disk. Reads check memory first and then wait on the shared lock until
 * the disk cache has finished opening. The lock guards diskCache and diskCacheLoading. The load
 * task clears the flag and calls notifyAll so waiting readers can go on. When diskCache ends up
 * null, disk lookups return null.
 */
package com.tg.appcommon.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.LruCache;
import android.widget.Toast;

import java.io.File;

public class ImageCache {

    public static final String TAG = "ImageCache";

    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes, which still fits in int arithmetic before it is widened
     * to long.
     */
    public static final long MAX_DISK_CACHE_SIZE = 1024 * 1024 * 50;

    public static final String THUMBNAILS_DIR = "thumbnails";

    public LruCache<String, Bitmap> memoryCache;

    public final Object lock = new Object();
    public DiskLruCache diskCache;
    /**
     * Starts true so that readers arriving before the load task finishes wait in getBitmap; only
     * DiskCacheLoadTask sets it to false.
     */
    public boolean diskCacheLoading = true;
    Context context;

    public ImageCache(Context context) {
        this.context = context;
        new DiskCacheLoadTask().execute(getDiskCacheDir(context, THUMBNAILS_DIR));

        int cacheSizeRatio = 8;
        // The budget is in kilobytes, and sizeOf below uses the same unit. For example, a 256 MB
        // heap gives 262,144 KB, so the cache holds 32,768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / cacheSizeRatio;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Integer division means a bitmap smaller than 1024 bytes counts as 0 toward the
                // budget.
                return bitmap.getByteCount() / 1024;
            }
        };
    }
    /**
     * Builds the file path directly and checks that it exists, so this does not wait for the disk
     * cache to open. It returns null when the file is absent.
     */
    public static String getBitmapFilePath(Context context,String fileName) {
        String createFilePath = DiskLruCache.createFilePath(getDiskCacheDir(context, THUMBNAILS_DIR),fileName);
        File file =new File(createFilePath);
        return file.exists()?file.getAbsolutePath():null;
    }

    public class DiskCacheLoadTask extends AsyncTask<File, Void, Void> {
        @Override
        public Void doInBackground(File... params) {
            // The lock is held for the whole open, so disk writes and reads made meanwhile block
            // until it completes.
            synchronized (lock) {
                File cacheDir = params[0];
                diskCache = DiskLruCache.openCache(context, cacheDir, MAX_DISK_CACHE_SIZE);
                diskCacheLoading = false;
                lock.notifyAll(); // Wake any waiting threads
            }
            return null;
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // A null directory becomes an empty string, so the choice below can fall back to the other
        // location.
        String externalPath = context.getExternalCacheDir() == null ? "":context.getExternalCacheDir().getPath();
        String internalPath = context.getCacheDir() == null ? "":context.getCacheDir().getPath();
        // The external cache is used when it is mounted or not removable. Otherwise, or when it is
        // unavailable, the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = externalPath.isEmpty() ? internalPath : externalPath;
        } else {
            cachePath = internalPath;
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * The memory write needs no lock. If the load task has not yet taken the lock, diskCache is
     * still null and the bitmap is stored only in memory.
     */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (memoryCache != null) {
            memoryCache.put(data, bitmap);
        }
        synchronized (lock) {
            if (diskCache != null) {
                diskCache.put(data, bitmap);
            }
        }
    }

    public Bitmap getBitmapFromDiskCache(String data) {
        return getBitmap(data, true);
    }

    /**
     * Passing false skips memory, so only the disk is checked, and this blocks until the disk
     * cache has opened.
     */
    public boolean isThisBitmapCached(String data) {
        return getBitmap(data, false) != null;
    }

    public void removeBitmapCache(String data) {
        if (memoryCache != null && memoryCache.get(data) != null) {
            memoryCache.remove(data);
        }
        // The disk entry is removed only when a disk lookup finds it, and that lookup waits for
        // loading like getBitmap.
        if (isThisBitmapCached(data)) {
            if (diskCache != null) {
                diskCache.remove(data);
            }
        }
    }

    /**
     * With isUseMemory false the memory level is skipped. A recycled bitmap is evicted from
     * memory, and the lookup then falls through to disk. A disk hit is not copied back into
     * memory.
     */
    public final Bitmap getBitmap(String data, boolean isUseMemory) {
        if (memoryCache != null) {
            if (memoryCache.get(data) != null && isUseMemory) {
                Bitmap bitmap = memoryCache.get(data);
                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                }
                memoryCache.remove(data);
            }
        }

        // Blocks until the disk cache has been opened
        synchronized (lock) {
            // The loop re-checks the flag after every wake-up. After an interrupt it restores the
            // interrupt status and returns null.
            while (diskCacheLoading) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            if (diskCache == null) {
                return null;
            }
            return diskCache.get(data);
        }
    }
}
