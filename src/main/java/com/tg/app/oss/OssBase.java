/*
 * Shared base for the cloud storage helpers. It stores the token bean and the callbacks, and turns
 * a downloaded file or stream into one byte array delivered through onOssSuccess with the
 * request's timestamp. It maps an HTTP 403 to a token refresh request and builds short cache file
 * names from object keys. Subclasses call super.ossInit first, so mOssToken is set before they
 * read it.
 */
package com.tg.app.oss;

import android.content.Context;

import com.tg.data.http.entity.OssTokenBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class OssBase implements OssListener {

    /**
     * Set only by ossInit, and null until then.
     */
    protected OssTokenBean mOssToken;
    protected Context mContext;

    protected OnGetOssResultCallback onGetOssResultCallback;

    protected OssTokenUpdateCallback ossTokenUpdateCallback;

    public void setOssTokenUpdateCallback(OssTokenUpdateCallback ossTokenUpdateCallback) {
        this.ossTokenUpdateCallback = ossTokenUpdateCallback;
    }

    public void ossInit(OssTokenBean content){
        mOssToken = content;
    }
    public void setOnGetOssResultCallback(OnGetOssResultCallback onGetOssResultCallback) {
        this.onGetOssResultCallback = onGetOssResultCallback;
    }

    public OssBase(Context mContext) {
        this.mContext = mContext;
    }

    protected void readFileData(File file, long timestamp){
        try {
            InputStream inputStream = new FileInputStream(file);
            readFileData(inputStream,timestamp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (onGetOssResultCallback != null) {
                // A missing file is reported like a read error, with code -1000.
                onGetOssResultCallback.onOssFailed(e.getMessage(), -1000);
            }
        }
    }

    /**
     * Reads the entire stream into memory before delivering it; an empty stream yields an empty
     * array, which is still sent to onOssSuccess.
     */
    protected void readFileData(InputStream inputStream, long timestamp){
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new BufferedInputStream(inputStream);
            out = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
            byte[] content = out.toByteArray();
            in.close();
            inputStream.close();
            out.close();
            if (onGetOssResultCallback != null) {
                onGetOssResultCallback.onOssSuccess(content,timestamp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (onGetOssResultCallback != null) {
                onGetOssResultCallback.onOssFailed(e.getMessage(), -1000);
            }
        } finally {
            // Closes the buffered stream again, covering a read that failed before the closes
            // inside the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void updateToken(int code) {
        // Only 403 requests a new token; other statuses just reach the failure callback.
        if (code == 403) {
            if (ossTokenUpdateCallback != null) {
                ossTokenUpdateCallback.onTokenUpdate();
            }
        }
    }

    /**
     * Keeps at most the last 24 characters and replaces slashes; for example,
     * cloud/records/clip_000001.bin (29 chars) becomes _records_clip_000001.bin.
     */
    protected String buildOssFileName(String objectKey) {
        String fileName = objectKey;
        int length = 24;//限制一下文件名长度
        if (objectKey.length() > length){
            fileName = objectKey.substring(objectKey.length() - length);
        }
        fileName = fileName.replace("/","_");
        return fileName;
    }

    public abstract void getFileObjectKey(String objectKey, long timestamp);
}
