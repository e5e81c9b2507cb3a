package com.tg.appcommon.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A folder of cached images, one JPEG file per key, kept under a total size by removing the
 * least recently used files first.
 */
public class DiskLruCache {
    private static final String PREFIX = "cache_";

    private final File cacheDir;
    private final long maxSize;
    private long size;
    private final LinkedHashMap<String, File> entries = new LinkedHashMap<>(32, 0.75f, true);

    private DiskLruCache(File cacheDir, long maxSize) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File f : files) {
                if (f.isFile() && f.getName().startsWith(PREFIX)) {
                    entries.put(f.getAbsolutePath(), f);
                    size += f.length();
                }
            }
        }
    }

    /** Opens (creating) the cache folder; null when it cannot be written. */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxSize) {
        if (cacheDir == null) {
            return null;
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
            return null;
        }
        return new DiskLruCache(cacheDir, maxSize);
    }

    /** The file path that holds the image of a key in a cache folder. */
    public static String createFilePath(File cacheDir, String key) {
        String safe = key == null ? "" : key.replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(cacheDir, PREFIX + safe).getAbsolutePath();
    }

    public synchronized void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        String path = createFilePath(cacheDir, key);
        File file = new File(path);
        File old = entries.remove(path);
        if (old != null) {
            size -= old.length();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            file.delete();
            return;
        }
        entries.put(path, file);
        size += file.length();
        trim();
    }

    public synchronized Bitmap get(String key) {
        String path = createFilePath(cacheDir, key);
        File file = entries.get(path);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public synchronized void remove(String key) {
        String path = createFilePath(cacheDir, key);
        File file = entries.remove(path);
        if (file != null) {
            size -= file.length();
            file.delete();
        }
    }

    private void trim() {
        Iterator<Map.Entry<String, File>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            File f = it.next().getValue();
            size -= f.length();
            f.delete();
            it.remove();
        }
    }
}
