/*
 * Downloads time-indexed data files from an OSS bucket using temporary credentials fetched from
 * the backend, and hands the bytes to a listener. The constructor immediately requests a token.
 * The token response sets bucket, endpoint and rootPath, then builds the OSS client on a worker
 * thread. getFile maps a timestamp to an object path and fetches it asynchronously, reporting
 * through OnGetResult. getFileNext steps the shared downloadTime forward in 5-second increments. A
 * 403 from the server clears ossInitialized and fetches a new token so the client is rebuilt.
 */
package com.tg.app.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.OssTokenBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class OssHelper {

    public static final String TAG = "OssHelper";

    public WeakReference<Context> contextRef;

    /**
     * Holds only the most recent download, since each getFile overwrites it; cancelTask and
     * destroy can cancel only that one.
     */
    public OSSAsyncTask asyncTask = null;

    public String rootPath = "";
    public String deviceId;
    public String ossId;
    public String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";
    public String bucket = "usingnet-media-cloud-user-private";

    /**
     * Written on the worker thread started by requestOssToken and read on the caller's thread in
     * getFile, hence volatile; null until the first token arrives.
     */
    public volatile OSSClient ossClient = null;

    public OnGetResult onGetResult;

    public OssResult ossResult;

    /**
     * Guards initClient so a client is built once per token; cleared on a 403 so the next token
     * replaces the client.
     */
    public volatile boolean ossInitialized = false;

    /**
     * Set to the raw timestamp passed to getFile, not the value returned by
     * DateUtil.getTimestampFiveSec, so getFileNext steps from the raw value.
     */
    public long downloadTime;  //当前正在下载的文件的时间戳

    public interface OnGetResult {
        /**
         * time is the value returned by DateUtil.getTimestampFiveSec for the requested timestamp,
         * not the timestamp itself.
         */
        void onGetSuccess(byte[] data, long time);

        /**
         * statusCode is the HTTP status for server errors and -1000 for local read or client
         * errors.
         */
        void onGetFailed(String errCode, int statusCode);
    }

    public interface OssResult {
        /**
         * Called from the worker thread that builds the client, not the main thread.
         */
        void onOssInitSuccess();
    }

    public OssHelper(Context context, long deviceId, String ossId) {
        contextRef = new WeakReference<>(context);
        this.deviceId = String.valueOf(deviceId);
        this.ossId = ossId;

        requestOssToken();
    }


    public void destroy() {
        cancelTask();

        ossClient = null;
    }

    public void cancelTask() {
        if(asyncTask != null) {
            asyncTask.cancel();
        }
    }

    public void setOnGetResult(OnGetResult onGetResult) {
        this.onGetResult = onGetResult;
    }

    public void setOssResult(OssResult ossResult) {
        this.ossResult = ossResult;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    /**
     * When no client exists yet, this only starts a token request and fetches nothing; the caller
     * has to call again, for example from onOssInitSuccess. The object key is rootPath plus the
     * formatted time in the default time zone, so 14:05:30 gives a key ending in /14/05-30.data
     * under the year/month/day folders.
     */
    public void getFile(final long timestamp) {
        downloadTime = timestamp;
        final long fiveSecTimestamp = DateUtil.getTimestampFiveSec(timestamp);
        String fileName = String.format("%s/%s.data", rootPath, new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss", Locale.US).format(fiveSecTimestamp));
        TGLog.d(TAG, "onScrollStateChanged PlaybackActivity getFile File Name : %s", fileName);
        if(ossClient == null) {
            requestOssToken();
        } else {
            // 构造请求
            GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, fileName);

            asyncTask = ossClient.asyncGetObject(getObjectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    // 请求成功
                    InputStream in = result.getObjectContent();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }

                        byte[] data = bos.toByteArray();

                        bis.close();
                        in.close();
                        bos.close();

                        // Reached only after the whole stream has been copied into memory, so the
                        // listener gets the complete object at once.
                        onGetResult.onGetSuccess(data, fiveSecTimestamp);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onGetResult.onGetFailed(e.getMessage(), -1000);
                    } finally {
                        try {
                            bis.close();
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        TGLog.d(TAG, "onFailure clientException:");
                        clientException.printStackTrace();
                        // 客户端异常，例如网络异常等
                        if(!clientException.isCanceledException()) {
                            onGetResult.onGetFailed(clientException.getMessage(), -1000);
                        }
                    }
                    if (serviceException != null) {
                        // 服务端异常

                        TGLog.d(TAG, "onFailure   serviceException:");
                        serviceException.printStackTrace();
                        // A 403 is treated as an expired or rejected token: the client is marked
                        // uninitialized so initClient will rebuild it. The failure is still
                        // reported below.
                        if(serviceException.getStatusCode() == 403) {
                            ossInitialized = false;
                            requestOssToken();
                        }
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        onGetResult.onGetFailed(serviceException.getErrorCode(), serviceException.getStatusCode());

                    }
                }
            });
        }
    }

    /**
     * Advances 5000 ms from the last requested time and fetches that file; for example, a
     * downloadTime of 60000 becomes 65000.
     */
    public long getFileNext() {
        downloadTime += 5 * 1000;
        getFile(downloadTime);
        return downloadTime;
    }

    /**
     * Synchronized so concurrent token responses cannot build two clients at once. Once
     * ossInitialized is true, later calls are ignored until a 403 clears the flag.
     */
    public final synchronized void initClient(final String accessKeyId, final String accessKeySecret, final String securityToken, final String expiration) {
        if(!ossInitialized) {
            ClientConfiguration ClientConfig = new ClientConfiguration();
            ClientConfig.setConnectionTimeout(30 * 1000); // 连接超时
            ClientConfig.setSocketTimeout(30 * 1000); // Socket超时
            ClientConfig.setMaxConcurrentRequest(5); // 最大并发请求数
            ClientConfig.setMaxErrorRetry(2); // 失败后最大重试次数

            // The provider returns a token built from these fixed values on every call, so it
            // never refreshes by itself; renewal comes only through requestOssToken.
            OSSFederationCredentialProvider ossFederationCredentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    OSSFederationToken ossFederationToken = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                    return ossFederationToken;
                }
            };

            ossClient = new OSSClient(contextRef.get(), endpoint, ossFederationCredentialProvider, ClientConfig);
            ossInitialized = true;

            if(ossResult != null) {
                ossResult.onOssInitSuccess();
            }
        }
    }

    /**
     * Response and other errors have empty handlers, so on failure the existing client and
     * settings stay as they are.
     */
    public final void requestOssToken() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("ossId", ossId);
        CoreBackendService.api().getOssToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<OssTokenBean>() {
                    @Override
                    public void onResponseError(int code, String msg) {

                    }

                    @Override
                    public void onOtherError(String throwMsg) {

                    }

                    @Override
                    public void onSuccess(OssTokenBean ossTokenBean) {
                        // These fields are updated on the main thread before the client is built,
                        // so the new client and later object keys use the server's values.
                        bucket = ossTokenBean.getBucket();
                        endpoint = ossTokenBean.getEndPoint();
                        rootPath = ossTokenBean.getRootPath();

                        // Client construction runs off the main thread; initClient's lock keeps
                        // overlapping responses from racing.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initClient(ossTokenBean.getAccessKeyId(),
                                        ossTokenBean.getAccessKeySecret(),
                                        ossTokenBean.getSecurityToken(),
                                        ossTokenBean.getExpiration());
                            }
                        });
                        thread.start();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }
}
