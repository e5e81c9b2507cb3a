/*
 * For devices where DeviceHelper.useNewView is true, this player loads a cloud storage source
 * class by name and builds it through reflection. When that class is missing, it logs a warning
 * and uses the base source, which is also used for every other device.
 */
package com.tg.app.sdk

import android.app.Activity
import android.content.Context
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.tg.app.helper.DeviceHelper
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem

open class NewLinkDeviceMediaPlayer(activity: Activity?, device: DeviceItem?) : DeviceMediaPlayer(activity, device) {


    override fun newCloudStorageMediaSource(): CloudStorageMediaSource {
        if (device != null && DeviceHelper.useNewView(device)) {
            val clazz: Class<*> = try {
                Class.forName("com.brirolin.core.media.source.impl.cloud.NewLinkCloudStorageMediaSource")
            } catch (e: ClassNotFoundException) {
                TGLog.w("DeviceMediaPlayer", "[file-utc-fallback] unavailable: install the compatibility SDK")
                return super.newCloudStorageMediaSource()
            }
            // asSubclass fails if the class is not a CloudStorageMediaSource. The class needs a
            // (Context, String) constructor, and a null activity throws here.
            return clazz
                .asSubclass(CloudStorageMediaSource::class.java)
                .getConstructor(Context::class.java, String::class.java)
                .newInstance(activity!!, device!!.uuid)
        } else {
            return super.newCloudStorageMediaSource()
        }

    }

}
