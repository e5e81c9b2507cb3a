/*
 * Singleton that answers alarm-tone questions over two bell lists kept by its base class,
 * mCloudList and mList. exist and getShowText look an id up in mCloudList first and then in mList,
 * while getCustomDeviceBellBean searches mList only, matching the selected tone. deleteNoExistFile
 * does its removal only while mExist is false, and then sets it.
 */
package com.tg.app.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welveto.custom.R;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.DeviceBellBean;

import java.util.List;

public class AlertSoundHelper extends SoundHelper {

    @NonNull
    public static AlertSoundHelper getInstance() {
        return AlertSoundHelper.InstanceHolder.INSTANCE;
    }

    @Override
    public boolean deleteNoExistFile(@NonNull String fileName) {
        if(mExist)
            return false;
        // Pops the last cloud entry from both lists, and only when the stored tone id equals the
        // given file name.
        if (mCloudList.size()>0 && mIdAlarmTone.equals(fileName)){
            mList.remove(mCloudList.get(mCloudList.size()-1));
            mCloudList.remove(mCloudList.get(mCloudList.size()-1));
        }

        mExist = true;

        return true;
    }

    @Override
    public boolean exist() {
        // An unset tone id counts as present.
        if (TextUtils.isEmpty(mIdAlarmTone)){
            return true;
        }

        for (DeviceBellBean bean: mCloudList){
            if (mIdAlarmTone.equals(bean.getId())){
                return true;
            }
        }

        for (DeviceBellBean bean: mList){
            if (mIdAlarmTone.equals(bean.getId())){
                return true;
            }
        }

        return false;
    }

    @Override
    public DeviceBellBean getCustomDeviceBellBean(){
        for (DeviceBellBean bean: mList){
            if (bean.getId().equals(mSelectAlarmTone))
                return bean;
        }

        return null;
    }

    @Override
    public String getShowText()  {
        // No selection shows the default-sound label.
        if (TextUtils.isEmpty(mSelectAlarmTone))
            return ResourcesUtil.getString(R.string.alarm_sound_default);

        for (DeviceBellBean bean: mCloudList){
            if (mSelectAlarmTone.equals(bean.getId())){
                return bean.getDescription();
            }
        }

        for (DeviceBellBean bean: mList){
            if (mSelectAlarmTone.equals(bean.getId())){
                return bean.getDescription();
            }
        }

        // Reached when a selection exists but matches no bean in either list.
        return ResourcesUtil.getString(R.string.txt_current_voice);
    }


    /**
     * The nested holder builds INSTANCE when it is first loaded, which the first getInstance call
     * triggers.
     */
    public static class InstanceHolder {
        public static final AlertSoundHelper INSTANCE = new AlertSoundHelper();
    }
}
