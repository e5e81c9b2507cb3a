package com.ixdevex.icam.feat.device_feed.control;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.data.helper.SoundHelper;

import java.io.File;

/**
 * Keeps the feeder's pet sound files in their own folder.
 */
public class PetSoundHelper extends SoundHelper {

    @NonNull
    public static PetSoundHelper getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getVoiceFileDir(@NonNull Context context) {
        // Files go in a "pet" subfolder of the disk file dir.
        return FileUtil.getDiskFileDir(context) + File.separator + "pet";
    }

    public static class Holder {
        public static final PetSoundHelper INSTANCE = new PetSoundHelper();
    }
}
