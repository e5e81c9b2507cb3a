/*
 * Fetches a series of images from object storage using an ordered list of file names and one start
 * time. The long passed to getObjectKey is read as a position in the list, and the hour of start
 * sets the folder part of the key. getNextIndex walks the positions in order. getSaveImageFile
 * builds a matching cache path and can write the bytes there. onDestroy detaches the result
 * callback before the parent teardown.
 */
package com.tg.oss;

import android.content.Context;

import com.welveto.custom.oss.OnGetOssResultCallback;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.NotProguard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Deprecated
@NotProguard
public class OssImageMgr extends OssMgr{

    private long start;
    /**
     * The caller's list is copied, so changes made to it later do not reach this object.
     */
    private List<String> list = new ArrayList<>();

    private int index = 0;

    public OssImageMgr(Context context, long start, List<String> list , String fileRoot, String nfc, OnGetOssResultCallback onGetOssResultCallback) {
        super(context, fileRoot, nfc, onGetOssResultCallback);
        this.start = start;
        this.list.clear();
        this.list.addAll(list);
    }

    public int getIndex() {
        return index;
    }

    public int getNextIndex() {
        // Walks off the end to -1. For example, with 3 names, index 2 becomes 3 and returns -1.
        // The next call then brings it back to 0.
        if(++index >= list.size()) index = -1;
        return index;
    }

    @Override
    public long getFileTime(long time) {
        return time;
    }

    @Override
    public String getObjectKey(long time) {
        SimpleDateFormat sf=new SimpleDateFormat("yyyy/MM/dd/HH", Locale.US);
        String date = sf.format(start);
        String fileName = "";
        // The time parameter is read as a list position. A position outside the list gives an
        // empty file name, and the key then ends with a slash.
        int pos = (int) time;
        if(pos > -1 && pos < list.size()){
            fileName = list.get(pos);
        }
        // For a start time of 14:00, position 1 and the names ["a.jpg", "b.jpg"], the key is
        // root/yyyy/MM/dd/14/b.jpg.
        return String.format("%s/%s/%s", ossTokenBean.getRootPath(), date, fileName);
    }

    public String getSaveImageFile(Context context, int pos){
        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd-HH");
        String fileName = "";
        if(pos > -1 && pos < list.size()){
            fileName = list.get(pos);
        }
        String path = context.getExternalCacheDir().toString();
        if (!FileUtil.isFolderExists(path)) {
            // If the cache folder cannot be made, the disk folder is created first and the cache
            // folder is tried again. The result of that retry is not checked.
            if (!FileUtil.createFolder(path)) {
                String diskPath = FileUtil.getDiskFileDir(context);
                if (!FileUtil.isFolderExists(diskPath)) {
                    FileUtil.createFolder(diskPath);
                    FileUtil.createFolder(path);

                }

            }
        }
        // The file name joins the start hour (yyyy-MM-dd-HH) and the list name with a dash, inside
        // the external cache folder.
        return String.format("%s/%s-%s", path, sf.format(start), fileName);
    }

    public String getSaveImageFile(Context context, int pos, byte[] data){
        String imageFileName = getSaveImageFile(context,pos);
        File imageFile = new File(imageFileName);
        FileUtil.writeFile(imageFile, data);
        return imageFileName;
    }

    @Override
    public void onDestroy() {
        //执行父类
        setOnGetOssResultCallback(null);
        // Runs after the result callback has been set to null.
        super.onDestroy();
    }
}
