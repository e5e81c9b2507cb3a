package com.brirolin.base.toolkit;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers. Failures give a false, null or empty result rather than an exception.
 */
public class FileUtil {

    /** The app's own files directory on external storage, or internal storage when there is none. */
    public static String getDiskFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static File getDiskFileDir(Context context, String fileName) {
        return new File(getDiskFileDir(context), fileName);
    }

    /** A file in the app's cache directory on external storage (internal when there is none). */
    public static String getExternalCacheFilePath(String fileName) {
        Context context = GlobalApplicationContext.application();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /** A file in a sub folder of the app's files directory; the folder is created. */
    public static File getFile(String fileName, String folder) {
        File dir = new File(getDiskFileDir(GlobalApplicationContext.application()), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static boolean isFolderExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createFolder(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The names of the files (not folders) in a folder. */
    public static List<String> findAllFile(String path) {
        List<String> names = new ArrayList<>();
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static boolean deleteFile(String path) {
        return deleteFile(path, true);
    }

    /** Deletes a file; with logMissing false, a missing file is not an error. */
    public static boolean deleteFile(String path, boolean logMissing) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (!f.exists()) {
            return !logMissing;
        }
        return f.delete();
    }

    public static boolean deleteDirectory(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    public static boolean deleteDirectory(File dir) {
        return dir != null && deleteRecursively(dir);
    }

    private static boolean deleteRecursively(File f) {
        if (!f.exists()) {
            return false;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        return f.delete();
    }

    public static byte[] readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readStreamAsBytesArray(in, file.length());
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads up to length bytes (all when length is negative). */
    public static byte[] readStreamAsBytesArray(InputStream in, long length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long remaining = length < 0 ? Long.MAX_VALUE : length;
        try (InputStream is = new BufferedInputStream(in)) {
            while (remaining > 0) {
                int n = is.read(buf, 0, (int) Math.min(buf.length, remaining));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                remaining -= n;
            }
        }
        return out.toByteArray();
    }

    /** Writes the bytes, replacing the file; the parent folder is created. */
    public static boolean writeFile(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File src, File dst) {
        byte[] data = readFile(src);
        return data != null && writeFile(dst, data);
    }

    /** Copies src to dst, then deletes src when deleteSource is set and the copy succeeded. */
    public static boolean moveData(File src, File dst, boolean deleteSource) {
        boolean ok = copyFile(src, dst);
        if (ok && deleteSource) {
            src.delete();
        }
        return ok;
    }

    /** Lower-case hex of the file's MD5, or "" when it cannot be read. */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return bytesToHexString(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Zips a folder (its contents, with relative paths) or a single file into zipPath. */
    public static boolean zip(String srcPath, String zipPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (src.isDirectory()) {
                addToZip(zos, src, "");
            } else {
                addToZip(zos, src, null);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void addToZip(ZipOutputStream zos, File f, String prefix) throws IOException {
        if (prefix == null) {
            zos.putNextEntry(new ZipEntry(f.getName()));
            byte[] data = readFile(f);
            if (data != null) {
                zos.write(data);
            }
            zos.closeEntry();
            return;
        }
        File[] children = f.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            String name = prefix + c.getName();
            if (c.isDirectory()) {
                addToZip(zos, c, name + "/");
            } else {
                zos.putNextEntry(new ZipEntry(name));
                byte[] data = readFile(c);
                if (data != null) {
                    zos.write(data);
                }
                zos.closeEntry();
            }
        }
    }
}
