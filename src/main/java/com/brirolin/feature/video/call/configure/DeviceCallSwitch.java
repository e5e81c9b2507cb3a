/*
 * Keeps a per-device call switch status in app-private SharedPreferences and decides whether
 * call-setting tips should be shown. updateCallMessageSwitchStatus fetches the device's alarm
 * switch list, maps the doorbell entry to one of three status values and stores it through
 * saveStatus. shouldShowCallSettingTips later reads that stored value, so tips only appear once a
 * status other than NONE has been saved for the uuid. Statuses are keyed by the prefix plus the
 * device uuid, so one shared file holds a separate entry for each device.
 */
package com.brirolin.feature.video.call.configure;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.device.info.DeviceInfoServiceManager;
import com.tg.app.helper.PermissionHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.NotifyItemBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 设备呼叫开关，
 * 保存APP本地
 */
public class DeviceCallSwitch {

    public static final String LOG_TAG = "DeviceCallSwitch";

    // 保存文件名
    public static final String PREFS_FILE_NAME = "Brirolin_" + "DeviceCallSwitchFile";
    // key
    public static final String STATUS_KEY_PREFIX = "Brirolin_" + "DeviceCallSwitchStatus_";

    // 无通话开关：不需要显示通话相关tips
    public static final int CALL_SWITCH_NONE = 0;

    // 通话开关关闭：需要显示通话相关tips
    public static final int CALL_SWITCH_OFF = 1;

    // 通话开关打开
    public static final int CALL_SWITCH_ON = 2;

    // 关联设备的id
    public final String uuid;

    public static DeviceCallSwitch create(String uuid) {
        return new DeviceCallSwitch(uuid);
    }

    public static void persistStatus(DeviceCallSwitch deviceCallSwitch, Context context, int status) {
        deviceCallSwitch.saveStatus(context, status);
    }

    public DeviceCallSwitch(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 呼叫通话时，是否需要展示相关的tips
     * 只有设备有通话开关，并且开关关闭，或者用户关闭了悬浮窗权限，才需要显示tips
     *
     * @return 是否需要显示相关tips
     */
    public boolean shouldShowCallSettingTips(Context context) {
        TGLog.i(LOG_TAG, "shouldShowCallSettingTips: uuid = " + uuid);
        // A uuid that was never saved reads as CALL_SWITCH_NONE, so devices without a stored
        // status never show tips.
        int status = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getInt(STATUS_KEY_PREFIX + uuid, CALL_SWITCH_NONE);
        if (status == CALL_SWITCH_NONE) {
            TGLog.i(LOG_TAG, "shouldShowCallSettingTips: this device has no call switch.");
            return false;
        }

        boolean floatingPermissionGranted = PermissionHelper.isFloatingWindowsPermissionGranted(context);

        TGLog.i(LOG_TAG, "shouldShowCallSettingTips: status = " + status);
        TGLog.i(LOG_TAG, "shouldShowCallSettingTips: granted = " + floatingPermissionGranted);

        // Example: status ON with the overlay permission denied still returns true; only status ON
        // together with a granted permission returns false.
        if (status == CALL_SWITCH_OFF || !floatingPermissionGranted) {
            // 用户没有打开系统通话开关 或者 没有打开系统悬浮窗权限
            TGLog.i(LOG_TAG, "shouldShowCallSettingTips: should show tips");
            return true;
        } else {
            // 用户同时打开了系统通话开关和系统悬浮窗权限
            TGLog.i(LOG_TAG, "shouldShowCallSettingTips: should NOT show tips");
            return false;
        }

    }

    public void updateCallMessageSwitchStatus(Context context) {
        TGLog.i(LOG_TAG, "[updateCallMessageSwitchStatus] uuid = " + uuid);
        DeviceInfoServiceManager.createDeviceAlarmSwitcherQueryService()
                .query(uuid)
                .subscribe(new Observer<RxResponse<NotifyDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxResponse<NotifyDataBean> notifyDataBeanRxResponse) {
                        // A null or unsuccessful response leaves the stored status unchanged.
                        if (notifyDataBeanRxResponse != null
                            && notifyDataBeanRxResponse.isSuccess) {

                            NotifyDataBean data = notifyDataBeanRxResponse.content;

                            // Status starts at NONE, so a successful response with no doorbell
                            // item overwrites any earlier stored value with NONE. If several items
                            // carry the tag, the last one decides.
                            int status = CALL_SWITCH_NONE;
                            if (data != null
                                && data.getItem() != null) {
                                for (NotifyItemBean bean : data.getItem()) {
                                    // The tag comparison ignores case, so DOORBELL or Doorbell
                                    // also match.
                                    if ("doorbell".equalsIgnoreCase(bean.getTag())) {
                                        if (bean.isStatus()) {
                                            status = CALL_SWITCH_ON;
                                        } else {
                                            status = CALL_SWITCH_OFF;
                                        }
                                    }
                                }
                            }

                            TGLog.i(LOG_TAG, "[updateCallMessageSwitchStatus] onNext: " +
                                    "newStatus = " + status);
                            // DeviceCallSwitch.this refers to the outer instance, so the status is
                            // stored under this object's uuid.
                            persistStatus(DeviceCallSwitch.this, context, status);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 请求失败，则不修改本地存在的状态值
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 保存通话状态
     *
     * @param status  开关状态值，详情见：{@link #CALL_SWITCH_NONE}，
     *                {@link #CALL_SWITCH_OFF}，{@link #CALL_SWITCH_ON}
     */
    public final void saveStatus(Context context, int status) {
        // A null context makes the call a silent no-op, leaving the previous value in place.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sharedPreferencesEditor =
                context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putInt(STATUS_KEY_PREFIX + uuid, status);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following shouldShowCallSettingTips sees the new value.
        sharedPreferencesEditor.apply();
    }
}
