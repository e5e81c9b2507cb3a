/*
 * Connects an Aliyun object-storage client to the OssBase contract. ossInit stores the token, then
 * builds and configures the storage, whose observer forwards events to the result callback held by
 * OssBase. getFileObjectKey asks the storage to download a key, and the bytes come back through
 * onOssSuccess with the same time value. Download failures are split into real failures and
 * cancellation-like errors. Calls made before ossInit do nothing because the storage is still
 * null.
 */
package com.tg.oss;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.iot.core.cloud.storage.Observer;
import com.brirolin.iot.core.cloud.storage.StorageAccessToken;
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageAli;
import com.tg.data.http.entity.OssTokenBean;

@NotProguard
@Deprecated
public class AliyunOssHelper extends OssBase {

  private ObjectStorageAli objectStorage;

  private static final String TAG = "OssMgr#AliyunOssHelper";

  public AliyunOssHelper(Context context) {
    super(context);
  }

  @Override
  public void getFileObjectKey(String objectKey, long time) {
    if (objectStorage != null) {
      // Runs on the calling thread; the AWS, Ctyun and Oracle helpers instead hand main-thread
      // calls to a pool.
      objectStorage.download(objectKey, time);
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

    // Each call creates a new storage object and configures it with the token converted from the
    // bean.
    objectStorage = new ObjectStorageAli();
    // onOssInitSuccess reports a successful configuration. A configuration failure
    // is reported through onOssFailed.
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
        // Lowercased first so the checks ignore case. For example, "Socket Closed" becomes "socket
        // closed" and goes to onOssOtherError instead of onOssFailed.
        msg = msg.toLowerCase();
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
