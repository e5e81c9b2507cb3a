/*
 * Base for the storage helpers, holding the context, the stored token and two callbacks: one for
 * results and one for token refresh. Subclasses call ossInit, then serve getFileObjectKey by
 * reporting through the result callback. It also turns a local file or stream into one byte array
 * that it reports as a success. updateToken passes only HTTP 403 on to the refresh callback.
 */
package com.tg.oss;

import android.content.Context;
import android.util.Log;

import com.welveto.custom.oss.OnGetOssResultCallback;
import com.brirolin.base.toolkit.NotProguard;
import com.tg.data.http.entity.OssTokenBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
@NotProguard
public abstract class OssBase implements OssListener{

    private static final String TAG = "OssFile#OssBase";

    protected Context mContext;
    /**
     * May be null; every report in this class and its helpers checks it first.
     */
    protected OnGetOssResultCallback onGetOssResultCallback;
    protected OssTokenBean mOssToken;

    protected OssTokenUpdateCallback ossTokenUpdateCallback;

    public OssBase(Context context){
        this.mContext = context;
    }

    public void setOnGetOssResultCallback(OnGetOssResultCallback onGetOssResultCallback) {
        this.onGetOssResultCallback = onGetOssResultCallback;
    }

    public void setOssTokenUpdateCallback(OssTokenUpdateCallback ossTokenUpdateCallback) {
        this.ossTokenUpdateCallback = ossTokenUpdateCallback;
    }

    public void updateToken(int code){
        // Any other code, including other 4xx, is ignored, and so is 403 when no refresh callback
        // is set.
        if(code == 403 && ossTokenUpdateCallback != null){
            ossTokenUpdateCallback.onTokenUpdate();
        }
    }

    public void ossInit(OssTokenBean ossToken){
        this.mOssToken = ossToken;
    }

    //读取文件流
    public void readFileData(File fileOss, long time) {
        try {
            // If the file is missing, the stack trace is printed and no callback fires, so the
            // caller gets no answer.
            readFileData(new FileInputStream(fileOss), time);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void readFileData(InputStream in, long time) {
        BufferedInputStream bin = new BufferedInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is read in 1024-byte chunks into memory. For example, a 2500-byte stream
        // takes three reads: 1024, 1024 and 452.
        byte[] buf = new byte[1024];
        int len = -1;
        try {
            while ((len = bin.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // buf is reused to hold the whole content, which is then passed to onOssSuccess.
            buf = out.toByteArray();

            bin.close();
            in.close();
            out.close();

            Log.i(TAG, "readFileData: onSuccess callback");
            if(onGetOssResultCallback != null){
                onGetOssResultCallback.onOssSuccess(buf, time);
            }

        } catch (IOException e) {
            // A read error is only logged, and no failure callback fires.
            Log.i(TAG, "readFileData: failed = " + e.getMessage());
            e.printStackTrace();
            try {
                bin.close();
            } catch (IOException ignored) {
            }
        }
    }

    //裁剪文件名字长度
    public String buildOssFileName(String fileName) {
        // Only the last 24 characters are kept, and the slash replacement comes afterwards, so the
        // result is never longer than 24. For example, "abc/def" stays 7 characters and becomes
        // "abc_def".
        if(fileName.length() > 24) {
            fileName = fileName.substring(fileName.length() - 24);
        }
        fileName = fileName.replace("/","_");
        return fileName;
    }

    /**
     * Starts loading the object for the key. The time value comes back with the data in
     * onOssSuccess.
     */
    public abstract void getFileObjectKey(String objectKey, long time);
}
