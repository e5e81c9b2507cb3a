/*
 * Deletes a camera device either locally (deleteFromLocal) or through the backend
 * (deleteFromServer). Both paths clear the device's thumbnail, its uuid-keyed preference, its lens
 * zoom preferences and its stored feature record, decrement a device count (a different key for
 * each path), navigate away and finish the settings activity. The server path makes no local
 * change until the delete request succeeds. After success it also drops the camera from CameraHub,
 * the stored settings record and the per-user preference entries.
 */
package com.tg.app.helper

import android.app.Activity
import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.welveto.custom.R
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingActivity
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.TGSdk
import com.tg.app.activity.device.LocalDeviceListActivtiy
import com.tg.app.util.LocalThumbnailUtils
import com.tg.app.util.ObjectBoxUtil
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceFeatureObjectBox
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceItem_
import com.tg.data.bean.DeviceSettingsInfo_
import com.tg.data.helper.ObjectBoxHelper
import com.tg.network.socket.http.TGHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

object DeviceDeleteHelper {
    fun deleteFromLocal(activity: DeviceSettingActivity, deviceItem: DeviceItem) {
        // The query removes every DeviceItem row whose uuid matches, not only the passed instance.
        ObjectBoxUtil.getDeviceItem().query(DeviceItem_.uuid.equal(deviceItem.uuid)).build().remove()
        LocalThumbnailUtils.getInstance().deleteBitmap(deviceItem.uuid)
        // The uuid-keyed entry is overwritten with an empty string rather than removed.
        PreferenceUtil.setString(activity, deviceItem.uuid, "")
        removeZoom(activity, deviceItem)
        activity.showToast(R.string.delete_success)
        // Read-modify-write of the local device count: a stored 3 becomes 2.
        val local_num =
            PreferenceUtil.getInt(activity, "pre_device_local_num", 0)
        // The mute flag is keyed by the numeric id, while the other keys use the uuid.
        PreferenceUtil.setBoolean(activity, "${deviceItem.id}_mute_on",false)
        PreferenceUtil.setInt(activity, "pre_device_local_num", local_num-1)
        val localDevice = Intent(activity, LocalDeviceListActivtiy::class.java)
        // CLEAR_TOP brings an existing list screen forward and drops the activities stacked above
        // it.
        localDevice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(localDevice)
        // Feature cleanup runs after the list screen is started but before this activity finishes.
        removeDeviceFeature(deviceItem)
        activity.finish()
    }

    private fun removeZoom(activity: Activity, item: DeviceItem) {
        // The key is the prefix and the uuid joined by an underscore, e.g. uuid "abc" gives
        // "pre_lenses_cap_zoon_near_abc".
        val zoomNear = String.format("%s_%s", "pre_lenses_cap_zoon_near", item.uuid)
        PreferenceUtil.remove(activity, zoomNear)
        val zoomFar = String.format("%s_%s", "pre_lenses_cap_zoon_far", item.uuid)
        PreferenceUtil.remove(activity, zoomFar)
    }


    fun deleteFromServer(activity: DeviceSettingActivity, deviceItem: DeviceItem)
    {
        // The loading indicator shown here is hidden in onFinish.
        activity.showLoading()
        val params = HashMap<String, String>()
        params["device_id"] = deviceItem.id.toString()
        // The request runs on the io scheduler and callbacks arrive on the main thread, so the
        // activity's UI calls below run on the UI thread.
        TGHttp.getInstance().deleteDevice(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<String>(){
                override fun onFinish() {
                    activity.hideLoading()
                }

                // On error only a toast is shown and no local data is touched, so the device stays
                // listed.
                override fun onResponseError(errorCode: Int, errorInfo: String) {
                    activity.showToast(errorInfo)
                }

                // All local cleanup waits for the server to confirm the deletion.
                override fun onSuccess(t: String?) {
                    LocalThumbnailUtils.getInstance().deleteBitmap(deviceItem.uuid)
                    CameraHub.getInstance().setEnableLocalApConnect(false)
                    activity.showToast(R.string.delete_success)
                    PreferenceUtil.setString(activity, deviceItem.uuid, "")
                    removeZoom(activity, deviceItem)
                    CameraHub.getInstance().removeCamera(deviceItem.uuid)
                    val device_num =
                        PreferenceUtil.getInt(activity, "pre_device_num", 0)
                    PreferenceUtil.setInt(activity, "pre_device_num", device_num - 1)

                    // An embedding third-party app gets a JSON payload such as {"uuid":"abc"} with
                    // code 2 instead of the in-app navigation to the device list.
                    if (TGSdk.getInstance().isThirdPartyApp)
                    {
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put("uuid", deviceItem.uuid)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val msg = jsonObject.toJSONString()
                        TGLog.d("param = $msg")
                        TGSdk.getInstance().notifyThirdPartyApp(2, msg)
                    }
                    else
                    {
                        ActivityHelper.gotoDeviceListPage(activity)
                    }

                    // Stored records and preferences are cleared after navigation starts and
                    // before the activity finishes.
                    removeDeviceFeature(deviceItem)
                    removeDeviceSetting(deviceItem)
                    removeDeviceInfo(activity, deviceItem)
                    activity.finish()
                }

            });
    }

    private fun removeDeviceFeature(item: DeviceItem)
    {
        val deviceFeature = DeviceFeatureObjectBox.getDeviceFeature()
        val feature = DeviceFeatureObjectBox.queryDeviceFeature(item.uuid)
        // Removal needs both the feature box and a record matching the uuid; otherwise nothing
        // happens.
        if (deviceFeature != null)
        {
            if (feature != null)
            {
                deviceFeature.remove(feature)
            }
        }
    }

    private fun removeDeviceSetting(item: DeviceItem)
    {
        val deviceFeature = ObjectBoxUtil.getDeviceSettingsInfo()
        val feature = ObjectBoxHelper.getDeviceSettingsInfo()
            .query(DeviceSettingsInfo_.uuid.equal(item.uuid)).build().findFirst()
        // In ObjectBox an id of 0 marks an object that was never stored, so only a persisted
        // record is removed.
        if (feature != null && feature.id != 0L)
        {
            deviceFeature.remove(feature)
        }
    }

    private fun removeDeviceInfo(activity: DeviceSettingActivity, item: DeviceItem)
    {
        // Keys append the user id directly after the uuid with no separator, e.g. uuid "abc" and
        // user 7 give "pre_settings_battery_uuid_abc7".
        val user_id = PreferenceUtil.getInt(activity, "pre_user_id")
        PreferenceUtil.remove(activity,"pre_settings_battery_uuid_" + item.uuid + user_id)
        PreferenceUtil.remove(activity,"pre_settings_signal_uuid_" + item.uuid + user_id)
        PreferenceUtil.remove(activity,"pre_settings_frame_rate_uuid_" + item.uuid + user_id)
        // This battery key is not scoped by user, unlike the others.
        PreferenceUtil.remove(activity,"device_battery_uuid_" + item.uuid)
        PreferenceUtil.remove(activity,"pre_settings_video_uuid_" + item.uuid + user_id)
        PreferenceUtil.remove(activity,"pre_settings_bitrate_uuid_" + item.uuid + user_id)

    }

}
