/*
 * OssBase implementation built on the Alibaba Cloud OSS SDK. ossInit builds an OSSClient from the
 * token bean. getFileObjectKey starts an asynchronous object download, and OssBase.readFileData
 * reads the resulting stream fully and passes it on with the caller's timestamp. Failures go to
 * onOssFailed, a 403 first requests a new token, and cancelled requests are reported to nobody.
 * ossInit must run before getFileObjectKey, which reads both the client and mOssToken.
 */
package com.tg.app.oss;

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
import com.tg.app.util.LogUtils;
import com.tg.data.http.entity.OssTokenBean;

import java.io.InputStream;

public class AliyunOssHelper extends OssBase {
    private OSSClient ossClient;
    /**
     * Holds only the most recent download task, so onCancelTask cancels that one alone.
     */
    private OSSAsyncTask task = null;

    public AliyunOssHelper(Context context) {
        super(context);
    }

    @Override
    public void getFileObjectKey(String objectKey, long timestamp) {
        GetObjectRequest request = new GetObjectRequest(mOssToken.getBucket(), objectKey);
        task = ossClient.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                readFileData(inputStream, timestamp);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Client errors are reported with code -1000, except cancellations, which stay
                // silent so that onCancelTask and onDestroy raise no failure.
                if (clientException != null) {
                    LogUtils.d("onFailure clientException:");
                    clientException.printStackTrace();
                    if (!clientException.isCanceledException()) {
                        if (onGetOssResultCallback != null) {
                            onGetOssResultCallback.onOssFailed(clientException.getMessage(),-1000);
                        }
                    }
                }
                // A service error carries an HTTP status; updateToken requests a new token on 403
                // before the failure is reported with the service error code and that status.
                if (serviceException != null) {
                    LogUtils.d("onFailure   serviceException:");
                    serviceException.printStackTrace();
                    int statusCode = serviceException.getStatusCode();
                    updateToken(statusCode);
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    if (onGetOssResultCallback != null) {
                        onGetOssResultCallback.onOssFailed(serviceException.getErrorCode(),serviceException.getStatusCode());
                    }
                }
            }
        });
    }

    @Override
    public void ossInit(OssTokenBean content) {
        super.ossInit(content);
        // The provider returns the credentials of the bean passed here, so new credentials take
        // effect only through another ossInit call.
        OSSFederationCredentialProvider provider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(content.getAccessKeyId(), content.getAccessKeySecret(), content.getSecurityToken(), content.getExpiration());
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(30000); // 连接超时
        conf.setSocketTimeout(30000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        ossClient = new OSSClient(mContext, content.getEndPoint(), provider, conf);
        // Success is reported synchronously, before any download is attempted.
        if (onGetOssResultCallback != null) {
            onGetOssResultCallback.onOssInitSuccess();
        }
    }

    @Override
    public void onDestroy() {
        onCancelTask();
        // Once the client is dropped, ossInit must run again before another download.
        ossClient = null;
    }

    @Override
    public void onCancelTask() {
        if (task != null) {
            task.cancel();
        }
    }
}
