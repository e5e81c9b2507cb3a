/*
 * Fetches a notice text file on a background thread and passes its content to a callback. The
 * language decides which of two URLs is used. The file is downloaded into a cache directory under
 * the app's files dir, named by the MD5 hex of the URL and replacing any earlier copy, then read
 * back as text. The callback gets the content, or null for a failed response, a missing file or
 * empty text. Exceptions are only logged, and in that case the callback is never called.
 */
package com.tg.login.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class EmergencyNoticeManager {
    public static final String TAG = "EmergencyNoticeManager";
    public static final String NOTICE_URL_CN = "https://media.example/exception_notice/notice_cn.txt";
    public static final String NOTICE_URL_EN = "https://media.example/exception_notice/notice_en.txt";
    public static final String CACHE_DIR = "emergency_notice_cache";

    /**
     * Returns at once; the callback runs on the pool thread, not the caller's thread.
     */
    public static void requestGlobalNotice(Context context, Callback callback) {
        TGThreadPool.execute(() -> {
            // A null context ends the task without calling back.
            if (context == null) {
                return;
            }
            try {
                String url;
                if (LanguageUtils.isSimChinese(context)) {
                    url = NOTICE_URL_CN;
                } else {
                    url = NOTICE_URL_EN;
                }
                File cacheDir = new File(context.getFilesDir(), CACHE_DIR);
                if (!cacheDir.exists()) {
                    // If the directory cannot be made, opening the sink below throws and the catch
                    // block logs it.
                    cacheDir.mkdirs();
                }

                // Cache file is named after the MD5 of the URL
                byte[] buffer = url.getBytes("UTF-8");
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] md5Bytes = md5.digest(buffer);
                BigInteger bi = new BigInteger(1, md5Bytes);
                // Hex of the digest read as an unsigned number, without leading zeros, so a name
                // can be shorter than 32 characters.
                String fileName = bi.toString(16);

                File cacheFile = new File(cacheDir, fileName);
                if (cacheFile.exists()) {
                    // The old copy is deleted first, so each call downloads again instead of
                    // reading the earlier file.
                    cacheFile.delete();
                }
                TGLog.i(TAG, "[download]: local cache path = " + cacheFile.getAbsolutePath());
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    TGLog.i(TAG, "[download]: response failed , code: " + response.code());
                    response.close();
                    if (callback != null) {
                        // A non-success status still calls back, with null, unlike an exception.
                        callback.onSuccess(null);
                    }
                    return;
                }
                TGLog.i(TAG, "[download]: response = " + response);
                ResponseBody body = response.body();
                // Only logged; it is -1 when the length is unknown.
                long contentLength = body.contentLength();
                BufferedSource source = body.source();
                BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
                // Copies the whole body into the file before it is read back.
                sink.writeAll(source);
                sink.flush();
                TGLog.i(TAG, "[download]: download finish , contentLength = " + contentLength);
                if (cacheFile.exists()) {
                    String content = readFileContent(cacheFile);
                    TGLog.i(TAG, "[download]: download finish , content = " + content);
                    if (callback != null) {
                        // An empty result becomes null, so callers test one value for "no notice".
                        if (TextUtils.isEmpty(content)) {
                            callback.onSuccess(null);
                        } else {
                            callback.onSuccess(content);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            } catch (Throwable e) {
                TGLog.i(TAG, "[download]: e = " + Log.getStackTraceString(e));
            }
        });
    }

    /**
     * Each line is prefixed with a newline, so lines a and b give "\na\nb", and a non-empty file's
     * text starts with a newline. Any read error returns an empty string.
     */
    public static String readFileContent(File file) {
        try {
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = buffreader.readLine()) != null) {
                sb.append("\n").append(line);
            }
            instream.close();
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Receives the notice text, or null when there is none.
     */
    public interface Callback {
        void onSuccess(String content);
    }
}
