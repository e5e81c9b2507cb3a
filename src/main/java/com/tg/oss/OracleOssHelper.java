/*
 * Downloads objects through the Oracle storage client behind the OssBase contract. ossInit stores
 * the token and configures a new storage, and getFileObjectKey requests a key by time. Main-thread
 * requests are run on the thread pool. The storage observer forwards configuration results, bytes
 * and failures to the result callback. Unlike the sibling helpers, it logs configuration failures,
 * every download failure and each success with its byte count, plus a note when no callback is
 * set.
 */
package com.tg.oss;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.iot.core.cloud.storage.Observer;
import com.brirolin.iot.core.cloud.storage.StorageAccessToken;
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageOracle;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.OssTokenBean;

@Deprecated
@NotProguard
public class OracleOssHelper extends OssBase {
  private static final String TAG = "OssMgr#_OracleOssHelper";

  private ObjectStorageOracle objectStorage;

  public OracleOssHelper(Context context) {
    super(context);
  }

  @Override
  public void getFileObjectKey(String objectKey, long time) {
    if (Looper.myLooper() == Looper.getMainLooper()) {//主线程时切到线程池下载
      TGThreadPool.execute(() -> {
        if (objectStorage != null) {
          // The null check is inside the task, so a download queued before ossInit has created the
          // storage is skipped without notice.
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
  public void ossInit(OssTokenBean bean) {
    super.ossInit(bean);

    objectStorage = new ObjectStorageOracle();
    objectStorage.configure(mContext, StorageAccessToken.Companion.fromDeprecated(bean), new Observer() {
      @Override
      public void onConfiguredSuccess() {
        if (onGetOssResultCallback != null) {
          onGetOssResultCallback.onOssInitSuccess();
        }
      }

      @Override
      public void onConfiguredFailure(int code, @NonNull String msg) {
        // The raw code and message are logged before any lowercasing, so the log keeps the
        // original text.
        TGLog.i(TAG, "[onConfiguredFailure] " + code + " - " + msg);
        if (onGetOssResultCallback != null) {
          onGetOssResultCallback.onOssFailed(msg, code);
        }
      }

      @Override
      public void onDownloadStart(long time) {
      }

      @Override
      public void onDownloadFailure(int code, @NonNull String msg, long time) {
        TGLog.i(TAG, "[onDownloadFailure] " + code + " - " + msg + " - " + time);
        msg = msg.toLowerCase();
        // The lowercased text decides the route. For example, "Socket is closed" matches and goes
        // to onOssOtherError rather than onOssFailed.
        if (onGetOssResultCallback != null && !msg.contains("canceled") && !msg.contains("socket closed") && !msg.contains("socket is closed")) {
          onGetOssResultCallback.onOssFailed(msg, code);
        } else if (onGetOssResultCallback != null) {
          onGetOssResultCallback.onOssOtherError(msg);
        }
      }

      @Override
      public void onDownloadSuccess(@NonNull byte[] data, long time) {
        TGLog.i(TAG, "[onDownloadSuccess] " + time + " - " + data.length);
        if (onGetOssResultCallback != null) {
          onGetOssResultCallback.onOssSuccess(data, time);
        } else {
          // The downloaded data is dropped here; only this log line records that it arrived.
          TGLog.i(TAG, "[onDownloadSuccess] no callback");
        }
      }
    });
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
}
