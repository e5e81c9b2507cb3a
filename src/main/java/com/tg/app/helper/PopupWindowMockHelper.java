/*
 * Builds hard-coded popup and cloud-service banner objects in place of server responses.
 * createMockPopup fills a PopWindowBean with fixed display settings and takes only its popup_type
 * from the params.
 */
package com.tg.app.helper;

import com.tg.app.activity.device.ui.cameraview.CloudServiceBanner;
import com.tg.data.http.entity.PopWindowBean;

import java.util.Map;

/**
 * 提供弹窗接口的模拟数据
 */
public final class PopupWindowMockHelper {

    public static PopWindowBean createMockPopup(Map<?,?> params) {
        PopWindowBean popWindowBean = new PopWindowBean();
        popWindowBean.gap = 10000L;
        popWindowBean.show = true;
        popWindowBean.can_close = true;
        popWindowBean.content_url = "/webview/services/dialog/promotion?device_id=13716910&uuid=6E3BQAD8UC55&type=app_popup_sentry_msg_count&spm=popup.app_popup_sentry_msg_count";
        popWindowBean.popup_height = "600dp";
        popWindowBean.popup_margin = "30dp";
        popWindowBean.popup_position = "center";
        popWindowBean.popup_transparent = true;// 模仿APP端传值
        popWindowBean.popup_type = getPopupType(params);
        return popWindowBean;
    }

    /**
     * Returns the from entry as a string, or device_realtime when params or that entry is null; a
     * non-string value goes through String.valueOf.
     */
    public static String getPopupType(Map<?,?> params) {
        String value = "device_realtime";
        if (params == null) {
            return value;
        }
        Object from = params.get("from");
        if (from == null) {
            return value;
        }
        return String.valueOf(from);
    }

    /**
     * params is ignored; the banner always carries the same fixed texts and links.
     */
    public static CloudServiceBanner createMockCloudServiceBanner(Map<?,?> params) {
        return new CloudServiceBanner(true,
                "云回放限时体验","立即查看",
                "https://static-test.camera-service.example/webview/services/storage/buy-with-introduction",
                "https://static-test.camera-service.example/img/test.png");
    }

}
