/*
 * OssBase implementation built on the Tencent Cloud COS SDK. ossInit derives the region from the
 * token's endpoint, and for a custom domain also the host. It then builds a CosXmlService, with a
 * session credential provider when the token has an access key and without one otherwise.
 * getFileObjectKey downloads an object into the external cache directory, then reads it through
 * OssBase.readFileData. Client failures whose message mentions cancellation or a closed socket are
 * not reported, and service failures request a token refresh on 403.
 */
package com.tg.app.oss;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tg.data.http.entity.OssTokenBean;

import java.io.File;

public class TencentCloudOssHelper extends OssBase {

    private CosXmlService cosXmlService;

    public TencentCloudOssHelper(Context context) {
        super(context);
    }

    @Override
    public void getFileObjectKey(String objectKey, long timestamp) {
        // Without a prior ossInit, or after onDestroy, the request is dropped with no callback.
        if (cosXmlService == null) {
            return;
        }
        TransferConfig config = new TransferConfig.Builder().build();
        // Each download creates a new TransferManager over the shared service.
        TransferManager transferManager = new TransferManager(cosXmlService, config);
        String bucket = mOssToken.getBucket();
        String savePathDir = mContext.getExternalCacheDir().toString();
        // Saved under the shortened key name, so keys with the same last 24 characters share one
        // file.
        String savefileName = buildOssFileName(objectKey);
        transferManager.download(mContext.getApplicationContext(), bucket, objectKey, savePathDir, savefileName)
                .setCosXmlResultListener(new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        // Rebuilds the same path the download was written to.
                        File file = new File(savePathDir+"/"+savefileName);
                        readFileData(file, timestamp);
                    }

                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        if (clientException != null) {
                            int errorNum = clientException.errorCode;
                            clientException.printStackTrace();
                            // Lower-cased so that the cancel and closed-socket checks match any
                            // letter case; client errors with those messages are not reported.
                            String clientMsg = clientException.getMessage().toLowerCase();
                            if (onGetOssResultCallback != null &&
                                    !clientMsg.contains("canceled") &&
                                    !clientMsg.contains("socket closed") &&
                                    !clientMsg.contains("socket is closed")
                            ) {
                                onGetOssResultCallback.onOssFailed(clientException.getMessage(),errorNum);
                            }
                        } else {
                            // Any failure without a client exception is handled as a service
                            // exception; a 403 status first requests a new token.
                            int statusCode = serviceException.getStatusCode();
                            updateToken(statusCode);
                            serviceException.printStackTrace();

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
        String endPoint = mOssToken.getEndPoint();
        // The scheme is stripped so the value can serve both as the region source and as the host
        // suffix.
        endPoint = endPoint.replace("http://", "").replace("https://", "");
        CosXmlServiceConfig.Builder builder = new CosXmlServiceConfig.Builder().isHttps(true);
        if (TextUtils.isEmpty(content.getRegionId())) {
            // Without a region id, the region is cut out of a standard endpoint; for example,
            // cos.ap-guangzhou.myqcloud.com gives ap-guangzhou.
            builder.setRegion(endPoint.replace("cos.","").replace(".myqcloud.com",""));
        }else {
            builder.setRegion(content.getRegionId());
        }

        // For a custom domain, the host becomes bucket, a dot, then the endpoint; for example,
        // bucket b and endpoint files.host give b.files.host, which is also sent as the Host
        // header.
        if (!TextUtils.isEmpty(endPoint) && !endPoint.contains(".myqcloud.com")) { // 自定义域名
            String hostFormat = mOssToken.getBucket().concat(".").concat(endPoint);
            builder.setHostFormat(hostFormat);//自定义域名
            builder.addHeader("Host",hostFormat);//自定义域名
        }
        CosXmlServiceConfig serviceConfig = builder.builder();
        // With an access key, the provider builds session credentials whose start time is now in
        // seconds and whose expiry comes from the token; it reads mOssToken when called. Without a
        // key, the service is built with no credential provider.
        if (!TextUtils.isEmpty(mOssToken.getAccessKeyId())) {
            BasicLifecycleCredentialProvider cosCredentialProvider =
                    new BasicLifecycleCredentialProvider() {

                        @Override
                        protected QCloudLifecycleCredentials fetchNewCredentials() {
                            long startTime = System.currentTimeMillis() / 1000;
                            SessionQCloudCredentials credentials = new SessionQCloudCredentials(
                                    mOssToken.getAccessKeyId(),
                                    mOssToken.getAccessKeySecret(),
                                    mOssToken.getSecurityToken(),
                                    startTime,
                                    mOssToken.getExpiration_int());
                            return credentials;
                        }
                    };
            cosXmlService = new CosXmlService(mContext, serviceConfig, cosCredentialProvider);
        }else {
            cosXmlService = new CosXmlService(mContext, serviceConfig);
        }
        // Success is reported synchronously from ossInit.
        if (onGetOssResultCallback != null && cosXmlService != null) {
            onGetOssResultCallback.onOssInitSuccess();
        }
    }

    @Override
    public void onDestroy() {
        onCancelTask();
        cosXmlService = null;
    }

    @Override
    public void onCancelTask() {
        if (cosXmlService != null) {
            // Cancels all requests made through this service.
            cosXmlService.cancelAll();
        }
    }
}
