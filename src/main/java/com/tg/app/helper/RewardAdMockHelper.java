/*
 * Builds fake SystemBanner objects for debugging, choosing the variant from the "from" entry of a
 * parameter map.
 */
package com.tg.app.helper;

import com.tg.data.bean.SystemBanner;
import com.tg.raldavo.RewardAdDebugConfig;

import java.util.Map;
import java.util.UUID;

public final class RewardAdMockHelper {
    public static final String FROM_BANNER_25_618 = "banner_25_618";
    public static final String FROM_DEVICE_LIST = "device_list";

    public static SystemBanner createMockBanner(Map<?, ?> params) {
        // A null map gives null. A missing key gives the text "null" through String.valueOf. Both
        // fall through to the default banner.
        String from = params == null ? null : String.valueOf(params.get("from"));
        if (FROM_BANNER_25_618.equals(from)) {
            return createBanner618Mock();
        }
        return createDefaultMockBanner();
    }

    /**
     * Delegates to the shared debug configuration.
     */
    public static boolean isBannerMockEnabled() {
        return RewardAdDebugConfig.isBannerMockEnabled();
    }

    /**
     * Each call puts a fresh random UUID into the banner, so two default mocks never carry the
     * same value.
     */
    public static SystemBanner createDefaultMockBanner() {
        return new SystemBanner(
                true,
                "看广告 领1天AI哨兵",
                "立即领取",
                "https://static-test.app.example/webview/ad/entry",
                "https://static-test.app.example/img/test.png",
                "bottom",
                "80dp",
                "70dp",
                true,
                UUID.randomUUID().toString(),
                1,
                "",
               "YOUR_AD_PLACEMENT_ID");
    }

    /**
     * Every field is fixed, so repeated calls build equal content.
     */
    public static SystemBanner createBanner618Mock() {
        return new SystemBanner(
                true,
                "618狂欢",
                "速抢",
                "/webview/services/storage/buy-with-introduction",
                "https://img0.baidu.com/it/u=490925337,159859266&fm=253&fmt=auto&app=138&f=JPEG?w=400&h=519",
                "bottom",
                "100dp",
                "100dp",
                false,
                "",
                0,
                "",
                ""
        );
    }
}
