package com.ixdevex.icam.feat.device_feed.control;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.data.helper.SoundHelper;

import java.io.File;

/**
 * Keeps the pet feeder's sound files (the built-in calls and the recorded ones) in their own
 * folder, apart from the alarm and lamp sounds.
 */
public class PetSoundHelper extends SoundHelper {

    @NonNull
    public static PetSoundHelper getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getVoiceFileDir(@NonNull Context context) {
        return FileUtil.getDiskFileDir(context) + File.separator + "pet";
    }

    public static class Holder {
        public static final PetSoundHelper INSTANCE = new PetSoundHelper();
    }
}
