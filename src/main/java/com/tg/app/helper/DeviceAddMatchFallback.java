/*
 * Looks up one device by uuid on the server and hands it to a callback only when the returned uuid
 * matches the target. query starts at most one request at a time: inFlight is claimed there and
 * released in onQueryFinished, which runs through doFinally after success, error, timeout or
 * disposal. The live request sits in queryDisposable, so destroy can cancel it and the destroyed
 * flag makes later calls return at once. A failed or mismatched round only logs, leaving the next
 * query call to try again.
 */
package com.tg.app.helper;

import android.os.SystemClock;
import android.text.TextUtils;

import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceAddMatchFallback {

    public static final String logTag = "DeviceAddMatchFallback";

    public interface Callback {
        void onDeviceFound(DeviceItem device);
    }

    public final String targetUuid;
    /**
     * Claimed by compareAndSet in query and cleared only in onQueryFinished, so requests never
     * overlap.
     */
    public final AtomicBoolean inFlight = new AtomicBoolean(false);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final SerialDisposable queryDisposable = new SerialDisposable();
    /**
     * Counts only requests that actually start and is used just to label log lines.
     */
    public final AtomicInteger roundCounter = new AtomicInteger();

    public DeviceAddMatchFallback(String uuid) {
        targetUuid = extractPureUuid(uuid);
    }

    // 去掉首尾空白，并截掉从 '&' 开始的后缀，只保留纯 uuid。
    public static String extractPureUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            // Null or empty comes back unchanged, which leaves targetUuid empty and makes every
            // query call a no-op.
            return uuid;
        }
        String trimmed = uuid.trim();
        // Example: " ab12&k=v " trims to "ab12&k=v", '&' is at index 4, and the result is "ab12".
        int idx = trimmed.indexOf('&');
        if (idx < 0) {
            return trimmed;
        }
        return trimmed.substring(0, idx);
    }

    public void destroy() {
        // Disposing the live request still fires doFinally, so inFlight is cleared as well.
        destroyed.set(true);
        queryDisposable.dispose();
    }

    public void query(Callback callback) {
        if (TextUtils.isEmpty(targetUuid) || callback == null || destroyed.get()) {
            return;
        }
        // A call made while a request is pending is dropped rather than queued.
        if (!inFlight.compareAndSet(false, true)) {
            return;
        }

        long startMs = SystemClock.elapsedRealtime();
        String roundLabel = "[querySingleFull] round = " + roundCounter.incrementAndGet()
                + ", uuid = " + targetUuid;
        TGLog.i(logTag, roundLabel + ", start");
        // take(1) keeps only the first emission, and a 15 second timeout turns a silent server
        // into a TimeoutException for the error handler; results and callbacks arrive on the main
        // thread.
        Disposable disposable = DeviceQuery.INSTANCE.querySingleFull(targetUuid)
                .take(1)
                .timeout(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onQueryFinished(roundLabel, startMs))
                .subscribe(response -> onQueryResponse(roundLabel, startMs, callback, response),
                        error -> TGLog.e(logTag, roundLabel + ", error, elapsedMs = "
                                + (SystemClock.elapsedRealtime() - startMs)
                                + ", error = " + error));
        // Setting a new disposable disposes any one held before, so destroy only needs to dispose
        // this holder.
        queryDisposable.set(disposable);
    }

    public final void onQueryResponse(String roundLabel,
                                      long startMs,
                                      Callback callback,
                                      RxResponse<DeviceItem> response) throws Exception {
        DeviceItem device = response == null ? null : response.content;
        TGLog.i(logTag, roundLabel + ", response, elapsedMs = "
                + (SystemClock.elapsedRealtime() - startMs)
                + ", isSuccess = " + (response != null && response.isSuccess)
                + ", errorCode = " + (response == null ? "null" : response.errorCode)
                + ", errorMsg = " + (response == null ? "null response" : response.errorMsg)
                + ", returnedUuid = " + (device == null ? "null" : device.uuid)
                + ", deviceId = " + (device == null ? "null" : device.id)
                + ", isOnline = " + (device == null ? "null" : device.is_online));
        // A null response, a failed response and empty content are all treated as a miss.
        if (response == null || !response.isSuccess || device == null) {
            TGLog.i(logTag, roundLabel + ", no matching device, allow next polling round");
            return;
        }
        // ⚠️ 返回的 uuid 必须和目标 uuid 一致，否则丢弃，交给下一轮轮询。
        if (!targetUuid.equalsIgnoreCase(device.uuid)) {
            // Also reached when device.uuid is null, because equalsIgnoreCase returns false for
            // null.
            TGLog.i(logTag, roundLabel + ", uuid mismatch, allow next polling round");
            return;
        }
        TGLog.i(logTag, roundLabel + ", device found, dispatch success candidate");
        // Later rounds can report the device again; this class does not stop itself after a match.
        callback.onDeviceFound(device);
    }

    public final void onQueryFinished(String roundLabel, long startMs) throws Exception {
        // Runs on every way the stream ends, so the next query call is never blocked by a finished
        // request.
        inFlight.set(false);
        TGLog.i(logTag, roundLabel + ", finished, elapsedMs = "
                + (SystemClock.elapsedRealtime() - startMs)
                + ", destroyed = " + destroyed.get());
    }
}
