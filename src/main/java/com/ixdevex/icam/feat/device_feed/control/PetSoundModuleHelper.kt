/*
 * Keeps one process-wide alarm tone capability record and uses it to play either a bell entry or
 * raw audio bytes on a device, through CameraPetHelper, reached by a Camera or a DeviceFacade.
 * setAlarmToneCapBean or setUuid must run first, because every play overload reads fileFormats and
 * audioCodecs from the record with a non-null assertion. It also builds a fixed list of pet sounds
 * and hands it to the PetSoundHelper singleton. The state lives in this object, so a later setter
 * call changes the record for every caller.
 */
package com.ixdevex.icam.feat.device_feed.control

import android.content.Context
import com.welveto.custom.R
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.Camera
import com.tg.appcommon.android.ResourcesUtil
import com.tg.appcommon.android.TGLog
import com.tg.data.helper.SoundHelper
import com.tg.data.http.entity.AlarmToneCapBean
import com.tg.data.http.entity.DeviceBellBean

object PetSoundModuleHelper {
    private val TAG: String = PetSoundModuleHelper::class.java.simpleName

    /**
     * 语音
     */
    @JvmStatic
    fun getSoundHelper(): SoundHelper {
        // Returns the same PetSoundHelper instance that initPetVoiceData fills, typed as
        // SoundHelper.
        return PetSoundHelper.getInstance()
    }

    /**
     * 语音
     */
    @JvmStatic
    fun initPetVoiceData(
            defaultId: String,
            context: Context,
            uuid: String
    ): List<DeviceBellBean> {
        // Runs on the singleton before the list is built; the list entries themselves use neither
        // context nor uuid.
        PetSoundHelper.getInstance().findVoiceFile(context, uuid)
        val mVoiceList: MutableList<DeviceBellBean> = ArrayList()
        // All four entries share defaultId and a trailing 0, and differ only in file name,
        // localized label and icon, e.g. catMeow.wav with R.string.cat_sound and
        // R.drawable.ic_cat.
        mVoiceList.add(
                DeviceBellBean(defaultId, "bellSound.wav", ResourcesUtil.getString(R.string.ring_bell),
                        R.drawable.ic_notice, 0)
        )
        mVoiceList.add(
                DeviceBellBean(defaultId, "mouseCalls.wav", ResourcesUtil.getString(R.string.mouse_sound),
                        R.drawable.ic_mouse, 0)
        )
        mVoiceList.add(
                DeviceBellBean(defaultId, "barkingDogs.wav", ResourcesUtil.getString(R.string.dog_sound),
                        R.drawable.ic_dog, 0)
        )
        mVoiceList.add(
                DeviceBellBean(defaultId, "catMeow.wav", ResourcesUtil.getString(R.string.cat_sound),
                        R.drawable.ic_cat, 0)
        )

        // The singleton and the caller both get the list in bell, mouse, dog, cat order.
        PetSoundHelper.getInstance().setCloudList(mVoiceList)

        return mVoiceList
    }

    /** 灯语
     * playAudioByDevice
     * @param context 上下文
     */
    @JvmStatic
    fun playAudioByDevice(
            context: Context?,
            camera: Camera?,
            deviceBellBean: DeviceBellBean
    ) {
        // The log line already dereferences the record with !!, so a missing record fails before
        // anything plays, and camera!! fails the same way when camera is null.
        TGLog.d(TAG, "playLampAudio0 alarmToneCapBean.fileFormats =${alarmToneCapBean!!.fileFormats},alarmToneCapBean.audioCodecs =${alarmToneCapBean!!.audioCodecs},deviceBellBean =$deviceBellBean")
        CameraPetHelper.playLampAudio(
                context, camera!!, deviceBellBean,
                alarmToneCapBean!!.fileFormats, alarmToneCapBean!!.audioCodecs
        )
    }


    /**
     * Written only by setAlarmToneCapBean and setUuid, and never set back to null once assigned.
     */
    private var toneCapBean: AlarmToneCapBean? = null

    @JvmStatic
    fun setAlarmToneCapBean(alarmToneCapBean: AlarmToneCapBean?) {
        // A null argument is ignored, so the earlier record stays in place.
        if (alarmToneCapBean != null) {
            toneCapBean = alarmToneCapBean
        }
    }

    @JvmStatic
    val alarmToneCapBean: AlarmToneCapBean? get() = toneCapBean


    @JvmStatic
    fun setUuid(uuid: String) {
        // Replaces any existing record, including one from setAlarmToneCapBean, with a new one
        // built from uuid.
        toneCapBean = AlarmToneCapBean(uuid, true)
    }

    fun getAudioCodec(): Int {
        // Falls back to 2 when no record is set, whereas the play overloads throw in that case.
        return toneCapBean?.audioCodecs ?: 2
    }

    /** playAudioByDevice
     * @param context 上下文
     */
    @JvmStatic
    fun playAudioByDevice(
            context: Context?,
            deviceFacade: DeviceFacade,
            deviceBellBean: DeviceBellBean
    ) {
        // Unlike the Camera overload, deviceFacade is non-null, so only a missing record can fail
        // here.
        TGLog.d(TAG, "playLampAudio1 alarmToneCapBean.fileFormats =${alarmToneCapBean!!.fileFormats},alarmToneCapBean.audioCodecs =${alarmToneCapBean!!.audioCodecs},deviceBellBean =$deviceBellBean")
        CameraPetHelper.playLampAudio(
                context, deviceFacade, deviceBellBean,
                alarmToneCapBean!!.fileFormats, alarmToneCapBean!!.audioCodecs
        )
    }

    @JvmStatic
    fun playAudioByDevice(
            context: Context?,
            camera: Camera?,
            data: ByteArray
    ) {
        // Raw bytes take the place of a bell entry, but formats and codecs still come from the
        // stored record.
        TGLog.d(TAG, "playLampAudio2 alarmToneCapBean.fileFormats =${alarmToneCapBean!!.fileFormats},alarmToneCapBean.audioCodecs =${alarmToneCapBean!!.audioCodecs}")
        CameraPetHelper.playLampAudio(
                context, camera!!, data,
                alarmToneCapBean!!.fileFormats, alarmToneCapBean!!.audioCodecs
        )
    }

    @JvmStatic
    fun playAudioByDevice(
            context: Context?,
            deviceFacade: DeviceFacade,
            data: ByteArray
    ) {
        // This overload pairs raw bytes with a DeviceFacade, so again only a missing record can
        // fail the assertions.
        TGLog.d(TAG, "playLampAudio3 alarmToneCapBean.fileFormats =${alarmToneCapBean!!.fileFormats},alarmToneCapBean.audioCodecs =${alarmToneCapBean!!.audioCodecs}")
        CameraPetHelper.playLampAudio(
                context, deviceFacade, data,
                alarmToneCapBean!!.fileFormats, alarmToneCapBean!!.audioCodecs
        )
    }
}
