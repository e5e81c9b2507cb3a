/*
 * Defines the type strings a device notice can carry. Each predicate compares one of them with the
 * bean's getType().
 */
package com.welveto.custom.constant;

import android.text.TextUtils;

import com.welveto.custom.base.DeviceNoticeBean;

public class DeviceNoticeConstants {

    public final static String AUTHORIZATION = "authorization";
    public final static String CLOUD_SERVICE_SIM = "CLOUD_SERVICE_SIM";
    public final static String CLOUD_SERVICE_CAR = "CLOUD_SERVICE_CAR";
    public final static String CLOUD_SERVICE_STORAGE = "CLOUD_SERVICE_STORAGE";
    public final static String CLOUD_SERVICE_AI = "CLOUD_SERVICE_AI";

    /**
     * Each predicate returns false for a null bean. TextUtils.equals also gives false for a null
     * type, and the match is case-sensitive, so "cloud_service_sim" does not count as 4G.
     */
    public static boolean is4G(DeviceNoticeBean bean) {
        return bean != null && TextUtils.equals(bean.getType(), CLOUD_SERVICE_SIM);
    }
    public static boolean isCar(DeviceNoticeBean bean) {
        return bean != null && TextUtils.equals(bean.getType(), CLOUD_SERVICE_CAR);
    }
    public static boolean isCloudStorage(DeviceNoticeBean bean) {
        return bean != null && TextUtils.equals(bean.getType(), CLOUD_SERVICE_STORAGE);
    }
    public static boolean isCloudAI(DeviceNoticeBean bean) {
        return bean != null && TextUtils.equals(bean.getType(), CLOUD_SERVICE_AI);
    }
    public static boolean isAuthorization(DeviceNoticeBean bean) {
        return bean != null && TextUtils.equals(bean.getType(), AUTHORIZATION);
    }


}
