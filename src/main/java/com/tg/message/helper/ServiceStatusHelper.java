package com.tg.message.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.core.backend.service.request.Http;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.google.gson.reflect.TypeToken;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.DeviceBannerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备服务状态提示：fetches the banners the backend wants shown for a device on a page (the
 * "message tip" and "service tip" over a message's detail, an ad slot, ...). The answer is a list
 * of {@link DeviceBannerBean}; the page picks the types it shows. A failed request answers an
 * empty list, so the page simply shows no banner. The callback runs on the main thread.
 */
public final class ServiceStatusHelper {
    private static final String TAG = "ServiceStatusHelper";
    private static final String PATH = "v2/app/get-device-banner";

    public interface BannerCallback {
        void onBanners(@NonNull List<DeviceBannerBean> banners);
    }

    private ServiceStatusHelper() {
    }

    /**
     * @param uuid      the device
     * @param scene     the page asking, e.g. "message_detail"
     * @param tag       the message's event tag, so the tip can speak about that event (may be null)
     * @param startTime the message's start time, as the message carries it (may be null)
     */
    public static void getDeviceBanner(String uuid, String scene, @Nullable String tag, @Nullable String startTime,
                                       @NonNull BannerCallback callback) {
        if (TextUtils.isEmpty(uuid)) {
            callback.onBanners(Collections.emptyList());
            return;
        }
        com.brirolin.core.backend.service.request.HttpRequest.Builder builder = Http.build()
                .path(PATH)
                .param("uuid", uuid)
                .param("scene", scene == null ? "" : scene);
        if (!TextUtils.isEmpty(tag)) {
            builder.param("tag", tag);
        }
        if (!TextUtils.isEmpty(startTime)) {
            builder.param("start_time", startTime);
        }
        builder.post(response -> callback.onBanners(parse(uuid, response)));
    }

    @NonNull
    private static List<DeviceBannerBean> parse(String uuid, HttpResponse response) {
        if (response == null || !response.isSuccess()) {
            TGLog.i(TAG, "banner of " + uuid + " failed: " + (response == null ? null : response.getMessage()));
            return Collections.emptyList();
        }
        List<DeviceBannerBean> banners = response.parse(new TypeToken<List<DeviceBannerBean>>() {
        }.getType());
        return banners == null ? Collections.emptyList() : new ArrayList<>(banners);
    }
}
