/*
 * Wraps device service lookups and push-setting updates for the message module. getServiceInfo and
 * getServicePlan send TGHttp requests on the io scheduler and report to a ServiceInfoListener on
 * the Android main thread, turning failures that carry no server code into -99.
 * queryServiceOfDevice goes through ValueAddedService instead. updateDeviceOfService copies a
 * queried Service into a DeviceItem and stores a later SIM expiration. Both updatePushingSwitch
 * overloads build a LocalPushConfigure and send it through CloudMessage, only logging the result.
 */
package com.tg.message.msg;

import androidx.annotation.NonNull;

import com.welveto.custom.base.AiSeviceInfo;
import com.welveto.custom.base.ServiceBought;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.cloud.message.CloudMessage;
import com.brirolin.core.cloud.message.LocalPushConfigure;
import com.brirolin.core.cloud.message.PushSwitch;
import com.brirolin.core.cloud.message.PushUndisturbed;
import com.brirolin.core.cloud.message.RemotePushConfigure;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.data.structure.Ret;
import com.brirolin.core.value.added.service.Service;
import com.brirolin.core.value.added.service.Services;
import com.brirolin.core.value.added.service.ValueAddedService;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceInfoHelper {

    public static final String TAG = "ServiceInfoHelper";

    /**
     * Prefix of the preference key that stores a device's SIM expiration time; the device uuid is
     * appended to it.
     */
    public static final String SP_KEY_DEVICE_SIM_ID = "key_device_sim_id_";

    /**
     * 查询设备服务状态
     *
     * @param uuid 设备id
     */
    public static void getServiceInfo(String uuid, @NonNull ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        TGHttp.getInstance().getDeviceService(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<HashMap<String, DeviceServiceStatusBean>>() {
                    @Override
                    public void onSuccess(HashMap<String, DeviceServiceStatusBean> map) {
                        // Runs before the listener, so the listener receives the map after this
                        // call has handled it.
                        DeviceServiceStatusBean.setStorageFromAnimalRecognition(map);
                        listener.onSuccess(map);
                    }

                    @Override
                    public void onOtherError(String errorMsg) {
                        // Failures that carry no server error code are reported as -99.
                        listener.onError(-99, errorMsg);
                    }

                    @Override
                    public void onResponseError(int code, String errorMsg) {
                        listener.onError(code, errorMsg);
                    }
                });
    }

    public static void getServicePlan(String deviceId, @NonNull ServiceInfoListener<List<AiSeviceInfo>> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", deviceId);
        // Always asks for plans of the CLOUD_SERVICE_SIM type for the given device id.
        map.put("service_type", "CLOUD_SERVICE_SIM");
        TGHttp.getInstance().getServicePlan(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<AiSeviceInfo>>() {
                    @Override
                    public void onSuccess(List<AiSeviceInfo> aiSeviceInfos) {
                        listener.onSuccess(aiSeviceInfos);
                    }

                    @Override
                    public void onOtherError(String errorMsg) {
                        listener.onError(-99, errorMsg);
                    }

                    @Override
                    public void onResponseError(int code, String errorMsg) {
                        listener.onError(code, errorMsg);
                    }
                });
    }

    public static void queryServiceOfDevice(String deviceId, @NonNull ServiceInfoListener<Services> listener) {
        ValueAddedService.queryServiceOfDevice(deviceId, 0, (Resp<Services> resp) -> {
            // Never calls onError: a failed response arrives as onSuccess(null), so listeners must
            // handle a null Services.
            if (resp.getSuccess()) {
                listener.onSuccess(resp.getData());
            } else {
                listener.onSuccess(null);
            }
        });
    }

    /**
     * Acts only when both arguments are non-null, the status is present and not 1, and abilities
     * exist. It then sets ai_server to 1, creating server_bought if absent, and copies the ICCID.
     */
    public static void updateDeviceOfService(final DeviceItem item, Service service) {
        if (service != null && item != null && (service.getStatus() != null && service.getStatus().intValue() != 1) && service.getAbilities() != null) {
            if (item.server_bought == null) {
                item.server_bought = new ServiceBought();
            }
            item.server_bought.ai_server = 1;
            item.iccid = service.getIccId();
            // The SIM expiration only moves forward. With 1000 stored and an end of 2000, it
            // becomes 2000, is_free is updated, and the value is saved under SP_KEY_DEVICE_SIM_ID
            // plus the uuid; an end of 500 leaves it as it is. This also requires a traffic
            // ability and existing sim_server_data.
            if (service.getAbilities().getTraffic() != null && item.sim_server_data != null && service.getEnd() > item.sim_server_data.expiration_time) {
                item.sim_server_data.expiration_time = service.getEnd();
                item.sim_server_data.is_free = service.getFree();
                PreferenceUtil.setLong(TGApplicationBase.getApplicationContext(), SP_KEY_DEVICE_SIM_ID + item.uuid, item.sim_server_data.expiration_time);
            }
        }
    }

    public static void updatePushingSwitch(String deviceId, boolean onOff, @NonNull RemotePushConfigure data) {
        // Each switch's category label becomes a tag to push; a null switch list gives an empty
        // tag list.
        List<PushSwitch> switcher = data.getSwitcher();
        List<String> listVisiblePush = new ArrayList<>();
        if (switcher != null) {
            for (PushSwitch push : switcher) {
                listVisiblePush.add(push.getCategoryLabel());
            }
        }

        LocalPushConfigure configure = new LocalPushConfigure();
        configure.setEnable(onOff);
        configure.setInterval(data.getInterval());
        configure.setUndisturbed(data.getUndisturbed());
        configure.setTagWhichNeedToPush(listVisiblePush);

        // The update's result is only logged; callers get no completion signal.
        CloudMessage.updatePushingSwitch(deviceId, configure, (Ret ret) -> TGLog.d(TAG, "updatePushingSwitch: " + ret));
    }

    /**
     * Works like the overload above, but the caller supplies the interval, do-not-disturb settings
     * and tags directly.
     */
    public static void updatePushingSwitch(String deviceId, boolean onOff, int currentInterval, PushUndisturbed currentUndisturbed, List<String> listVisiblePush) {
        LocalPushConfigure configure = new LocalPushConfigure();
        configure.setEnable(onOff);
        configure.setInterval(currentInterval);
        configure.setUndisturbed(currentUndisturbed);
        configure.setTagWhichNeedToPush(listVisiblePush);

        CloudMessage.updatePushingSwitch(deviceId, configure, (Ret ret) -> TGLog.d(TAG, "updatePushingSwitch: " + ret));
    }

    /**
     * Callback for the helpers above; for the two TGHttp calls, both methods run on the main
     * thread.
     */
    public interface ServiceInfoListener<T> {
        void onSuccess(T t);

        void onError(int errorCode, String errorMsg);
    }

}
