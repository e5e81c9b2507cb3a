/*
 * Downloads objects from the Ctyun cloud through the AWS storage client behind the OssBase
 * contract. ossInit stores the token and configures a fresh storage with the converted token.
 * getFileObjectKey then starts downloads by key, and the storage observer reports configuration
 * results, bytes and failures to the result callback. Cancellation-like failures are told apart
 * from real ones.
 */
package com.tg.oss;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.iot.core.cloud.storage.Observer;
import com.brirolin.iot.core.cloud.storage.StorageAccessToken;
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageAWS;
import com.tg.data.http.entity.OssTokenBean;

@NotProguard
@Deprecated
public class CtyunOssHelper extends OssBase {
  private static final String TAG = "OssMgr#CTYun";

  private ObjectStorageAWS objectStorage;

  public CtyunOssHelper(Context context) {
    super(context);
  }

  @Override
  public void getFileObjectKey(String objectKey, long time) {
    if (Looper.myLooper() == Looper.getMainLooper()) {//主线程时切到线程池下载
      TGThreadPool.execute(() -> {
        // The storage field is read inside the task, so it reflects the state when the pool runs
        // the download, not when it was requested.
        if (objectStorage != null) {
          objectStorage.download(objectKey, time);
        }
      });
    } else {
      if (objectStorage != null) {
        objectStorage.download(objectKey, time);
      }
    }
  }

  @Override
  public void onDestroy() {
    if (objectStorage != null) {
      objectStorage.destroy();
    }
  }

  @Override
  public void onCancelTask() {

  }

  @Override
  public void ossInit(OssTokenBean bean) {
    super.ossInit(bean);

    //天翼云使用AWS存储实现
    objectStorage = new ObjectStorageAWS();
    // The converted token is passed on unchanged. AwsOssHelper instead sets the platform on its
    // token before this step.
    objectStorage.configure(mContext, StorageAccessToken.Companion.fromDeprecated(bean), new Observer() {
      @Override
      public void onConfiguredSuccess() {
        if (onGetOssResultCallback != null) {
          onGetOssResultCallback.onOssInitSuccess();
        }
      }

      @Override
      public void onConfiguredFailure(int code, @NonNull String msg) {
        if (onGetOssResultCallback != null) {
          onGetOssResultCallback.onOssFailed(msg, code);
        }
      }

      @Override
      public void onDownloadStart(long time) {
      }

      @Override
      public void onDownloadFailure(int code, @NonNull String msg, long time) {
        msg = msg.toLowerCase();
        // Text containing "canceled", "socket closed" or "socket is closed", in any case, goes to
        // onOssOtherError; every other failure goes to onOssFailed with its code.
        if (onGetOssResultCallback != null && !msg.contains("canceled") && !msg.contains("socket closed") && !msg.contains("socket is closed")) {
          onGetOssResultCallback.onOssFailed(msg, code);
        } else if (onGetOssResultCallback != null) {
          onGetOssResultCallback.onOssOtherError(msg);
        }
      }

      @Override
      public void onDownloadSuccess(@NonNull byte[] data, long time) {
        if (onGetOssResultCallback != null) {
          onGetOssResultCallback.onOssSuccess(data, time);
        }
      }
    });
  }
}
