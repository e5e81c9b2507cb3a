/*
 * OssBase implementation built on the AWS S3 mobile SDK for an S3-compatible endpoint. ossInit
 * builds an S3 client from session credentials, plus a TransferUtility bound to the token's
 * bucket. getFileObjectKey downloads an object into the app cache directory, then reads the
 * finished file through OssBase.readFileData. Errors are reported with code -1000, and an S3
 * status of 403 first requests a new token.
 */
package com.tg.app.oss;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.tg.app.util.LogUtils;
import com.tg.data.http.entity.OssTokenBean;

import java.io.File;

public class CtyunOssHelper extends OssBase {

    private TransferUtility transferUtility;

    public CtyunOssHelper(Context mContext) {
        super(mContext);
    }

    @Override
    public void ossInit(OssTokenBean content) {
        super.ossInit(content);
        ClientConfiguration config  = new ClientConfiguration();
        config.setConnectionTimeout(30000);
        config.setSocketTimeout(30000);
        // Credentials are fixed at init from the stored token; a refreshed token takes effect only
        // after another ossInit.
        BasicSessionCredentials credentials = new BasicSessionCredentials(mOssToken.getAccessKeyId(), mOssToken.getAccessKeySecret(), mOssToken.getSecurityToken());
        AmazonS3Client sS3Client = new AmazonS3Client(credentials,config);
        sS3Client.setEndpoint(content.getEndPoint());
        transferUtility = TransferUtility.builder().s3Client(sS3Client).context(mContext).defaultBucket(mOssToken.getBucket()).build();
        if (onGetOssResultCallback != null && transferUtility != null) {
            onGetOssResultCallback.onOssInitSuccess();
        }
    }

    @Override
    public void getFileObjectKey(String objectKey,long timestamp) {
        String fileName = buildOssFileName(objectKey);
        // The file name comes from the key's last 24 characters, so keys that share that tail
        // write to the same cached file.
        String path = mContext.getApplicationContext().getCacheDir() + "/"+fileName;
        File file = new File(path);
        transferUtility.download(mOssToken.getBucket(), objectKey, file)
                .setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED triggers a read; failures arrive through onError, and all
                        // other states are ignored.
                        if (TransferState.COMPLETED == state) { //下载完成
                            readFileData(file,timestamp);
                        }

                    }
                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                    }
                    @Override
                    public void onError(int id, Exception ex) {
                        LogUtils.d(ex.getMessage());
                        ex.printStackTrace();

                        // Only S3 service errors carry a status that can signal token expiry;
                        // every error, S3 or not, is then reported with -1000.
                        if (ex instanceof AmazonS3Exception){
                            int statusCode = ((AmazonS3Exception) ex).getStatusCode();
                            updateToken(statusCode);
                        }

                        if (onGetOssResultCallback != null) {
                            onGetOssResultCallback.onOssFailed(ex.getMessage(),-1000);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        onCancelTask();
        transferUtility = null;
    }

    @Override
    public void onCancelTask() {
        if (transferUtility != null) {
            // Cancels every download of this utility, not just the latest one.
            transferUtility.cancelAllWithType(TransferType.DOWNLOAD);
        }
    }
}
