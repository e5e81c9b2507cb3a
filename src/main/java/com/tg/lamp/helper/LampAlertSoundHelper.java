/*
 * Singleton SoundHelper whose voice file folder is "lamp" under the FileUtil disk file directory;
 * the one instance is created when the Holder class is first loaded, on the first getInstance
 * call.
 */
package com.tg.lamp.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.data.helper.SoundHelper;

import java.io.File;

public class LampAlertSoundHelper extends SoundHelper {

    @NonNull
    public static LampAlertSoundHelper getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getVoiceFileDir(@NonNull Context context) {
        return FileUtil.getDiskFileDir(context) + File.separator + "lamp";
    }

    public static class Holder {
        public static final LampAlertSoundHelper INSTANCE = new LampAlertSoundHelper();
    }

}
