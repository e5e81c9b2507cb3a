/*
 * Opens a cloud service page for a device from playback. It returns early when the activity or
 * device is null. It builds an entry-page label from the storage intent, the device's storage flag
 * and its online state, but car devices go to the car cloud service page, which does not use that
 * label.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.app.Activity;

import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;

public final class PlaybackCloudServiceNavigator {

    public static void openPlaybackCloudService(Activity activity, DeviceItem deviceItem, int cloudStorageIntent) {
        if (activity == null || deviceItem == null) {
            return;
        }
        boolean online = DeviceHelper.isOnline(deviceItem);
        String defaultRechargeEntryPageName;
        // Intent 2 picks cloud-recording labels: the upgrade label when the device has storage,
        // otherwise the offline or online extend label. Any other value picks the card-recording
        // offline or online label.
        if (cloudStorageIntent == 2) {
            defaultRechargeEntryPageName = deviceItem.haveStorage ?
                    "Live Page - Cloud Recording Playback - Upgrade" :
                    (!online ?
                            "LivePage_CloudRecordingDeviceOffline_ExtendUsage" :
                            "LivePage_CloudRecording_ExtendUsage");
        } else {
            defaultRechargeEntryPageName = !online ?
                    "LivePage_CardRecordingDeviceOffline_ExtendUsage" :
                    "LivePage_CardRecording_ExtendUsage";
        }

        // The label computed above is passed only to the storage page; the car branch ignores it.
        if (DeviceHelper.isCar(deviceItem)) {
            TGBusiness.getAppModule().openCloudServicePageByType(
                    activity,
                    deviceItem,
                    "CLOUD_SERVICE_CAR"
            );
        } else {
            TGBusiness.getAppModule().openAiCloudServicePage(
                    activity,
                    deviceItem,
                    "CLOUD_SERVICE_STORAGE",
                    defaultRechargeEntryPageName
            );
        }
    }
}
