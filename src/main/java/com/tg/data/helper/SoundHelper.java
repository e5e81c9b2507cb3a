/*
 * Keeps the list of custom alarm-tone WAV files stored in one folder under the app's disk file
 * directory, together with a list of cloud tones supplied by callers. findVoiceFile fixes the
 * folder and rescans it on a background thread. The rescan turns each file named
 * length_flag_description.wav into a DeviceBellBean whose id is derived from an MD5 hash of the
 * file's data. getAllList later merges the cloud and local lists. mList and mCloudList are each
 * guarded by locking on the list itself, and findVoiceFile must run before any path-building call
 * because it sets mDirectory.
 */
package com.tg.data.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.AlarmUtil;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundHelper {
    public static final String TAG = "TG_";

    public static final String SPLIT_CHAR = "_";
    public static final String FORMAT_WAV_SUFFIX = ".wav";
    public static final String wavFileTemp = "temp.wav";

    /**
     * Local tones from the last folder scan, sorted by file name; the scan, find, delete and
     * getAllList lock on this list while touching it.
     */
    public final List<DeviceBellBean> mList = new ArrayList<>();

    /**
     * Cloud tones set by setCloudList or appended by setIdAlarmTone; getAllList lists them ahead
     * of the local tones.
     */
    public final List<DeviceBellBean> mCloudList = new ArrayList<>();
    public boolean mExist = false;

    public String mDirectory;
    public String mIdAlarmTone;
    public String mSelectAlarmTone;

    /**
     * Caps both the numbered descriptions handed out by getNextPersonalFileDescription and the
     * list size checked by isCustomExceed.
     */
    public static final int MAX_CUSTOM = 5;

    public AlarmToneCapBean alarmToneCapBean;

    /**
     * True when a personal tone already uses this description; beans not flagged personal are not
     * compared.
     */
    private boolean find(String description) {
        synchronized (mList) {
            for (DeviceBellBean deviceBean : mList) {
                if (deviceBean.isPersonal()
                        && deviceBean.getDescription().equals(description)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries prefix1 up to prefix5 and returns the first one no personal tone uses; for prefix tone
     * with tone1 and tone2 taken it returns tone3, and it returns null once all five are taken.
     */
    public String getNextPersonalFileDescription(String prefix) {
        for (int i = 1; i <= MAX_CUSTOM; ++i) {
            String descriptionTemp = prefix + i;
            if (!find(descriptionTemp)) {
                return descriptionTemp;
            }
        }
        return null;
    }

    /**
     * Counts every local tone, personal or not, against the limit of five.
     */
    public boolean isCustomExceed() {
        return mList.size() >= MAX_CUSTOM;
    }

    @NonNull
    public File getTempFile(Context context) {
        return FileUtil.getDiskFileDir(context, wavFileTemp);
    }

    /**
     * Null is ignored, so a bean once set stays until it is replaced by another non-null one.
     */
    public void setAlarmToneCapBean(AlarmToneCapBean alarmToneCapBean) {
        if (alarmToneCapBean != null)
            this.alarmToneCapBean = alarmToneCapBean;
    }

    public AlarmToneCapBean getAlarmToneCapBean() {
        return alarmToneCapBean;
    }

    /**
     * Writes the header from the device's bits per sample, codec, sample rate and channel count;
     * without a capability bean the file is left as it is and an error is logged.
     */
    public void setWaveFileHeader(@NonNull File file) {
        if (alarmToneCapBean != null) {
            AlarmUtil.setWaveFileHeader(file, alarmToneCapBean.mBitsPerSample, alarmToneCapBean.audioCodecs, alarmToneCapBean.mSamplePerSecs, alarmToneCapBean.mChannels);
        } else {
            TGLog.e(TAG, "setWaveFileHeader skipped: alarmToneCapBean is null");
        }
    }

    /**
     * Falls back to a fixed codec value when no capability bean has been set.
     */
    public int getAudioCodecs() {
        if (alarmToneCapBean == null) {
            return 52;
        }
        return alarmToneCapBean.audioCodecs;
    }

    /**
     * Sets mDirectory at once but fills mList later on the thread pool, so right after return the
     * list still holds the previous scan's contents.
     */
    public void findVoiceFile(@NonNull Context context, @NonNull String directory) {
        this.mDirectory = getVoiceFileDir(context) + File.separator + directory;

        // Create the directory, falling back to creating its parent first
        if (!FileUtil.isFolderExists(this.mDirectory)) {
            boolean create = FileUtil.createFolder(this.mDirectory);
            // If the folder cannot be created directly, the parent disk directory is created and
            // the folder is tried again, but only when the parent itself was missing.
            if (!create) {
                String voiceFileDir = getVoiceFileDir(context);
                if (!FileUtil.isFolderExists(voiceFileDir)) {
                    FileUtil.createFolder(voiceFileDir);
                    FileUtil.createFolder(mDirectory);
                }
            }
        }

        // The scan keeps mList locked the whole time, so readers that lock it wait for the full
        // rebuild rather than seeing a half-filled list.
        TGThreadPool.execute(() -> {
            List<String> fileList = FileUtil.findAllFile(mDirectory);
            synchronized (mList) {
                mList.clear();
                for (String name : fileList) {
                    TGLog.d(TAG, "filename = " + name);
                    // Keeps only non-empty .wav names that do not start with the given directory
                    // string; the suffix is stripped before addFile parses the name.
                    if (!StringUtils.isEmpty(name)
                            && !name.startsWith(directory)
                            && name.endsWith(FORMAT_WAV_SUFFIX)) {
                        addFile(name.replace(FORMAT_WAV_SUFFIX, ""));
                    }
                }

                // Names compare as text, not numerically, so 1000_1_a sorts before 200_1_b.
                Collections.sort(mList, (first, second) -> first.getName().compareTo(second.getName()));
            }
        });
    }

    public String getVoiceFileDir(@NonNull Context context) {
        return FileUtil.getDiskFileDir(context);
    }

    /**
     * Hashes the file's data with MD5, reading with the given length, and fills four bytes with
     * the digest's last three bytes in reverse order at positions 0 to 2 and a fixed 0x80 at
     * position 3. Those bytes are converted by Packet.byteArrayToInt_Little. Returns -1 when the
     * file is missing or when reading or hashing fails.
     */
    public static int getVoiceFileId(String path, long length) {
        try {
            File file = new File(path);
            if (file.exists()) {
                byte[] data = FileUtil.readStreamAsBytesArray(new FileInputStream(file.getPath()), length);
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(data);
                byte[] md5 = digest.digest();
                byte[] subMd5 = new byte[4];
                subMd5[3] = (byte) 0x80;
                subMd5[2] = md5[md5.length - 3];
                subMd5[1] = md5[md5.length - 2];
                subMd5[0] = md5[md5.length - 1];
                int ret = Packet.byteArrayToInt_Little(subMd5, 0);
                TGLog.d("ret = " + ret + ", path = " + path);
                return ret;
            }
        } catch (NoSuchAlgorithmException | FileNotFoundException e) {
            TGLog.d("NoSuchAlgorithmException | FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            TGLog.d("IOException");
            e.printStackTrace();
        }

        TGLog.d("file is no exist");
        return -1;
    }

    @NonNull
    public String getDirectory() {
        return mDirectory;
    }

    @NonNull
    public String getFilePath(@NonNull String name) {
        // For name 1024_1_tone1 this gives mDirectory followed by the separator and
        // 1024_1_tone1.wav, so mDirectory must already be set by findVoiceFile.
        final String path = this.mDirectory + File.separator + name + FORMAT_WAV_SUFFIX;
        TGLog.d("path = " + path);
        return path;
    }

    /**
     * Accepts only names of exactly three underscore-separated parts whose first two parts are
     * numeric. For 1024_1_tone1 the description is tone1, the flag is 1, and the id comes from
     * hashing the file with length 1024. A description containing an underscore yields more parts,
     * so that file is skipped. The bean is added without locking mList; the scan calls this while
     * holding the lock.
     */
    public void addFile(@NonNull String name) {
        String[] split = name.split(SPLIT_CHAR);
        if (split.length == 3 && StringUtils.isNumeric(split[0]) && StringUtils.isNumeric(split[1])) {
            DeviceBellBean deviceBean = new DeviceBellBean();
            deviceBean.setDescription(split[2]);
            deviceBean.setName(name);
            deviceBean.setFlag(Integer.parseInt(split[1]));
            int id = getVoiceFileId(getFilePath(name), Long.parseLong(split[0]));
            TGLog.d("id = " + id);
            // The id is kept as text and is "-1" when hashing failed, which getAllList later
            // retries.
            deviceBean.setId(Integer.toString(id));
            mList.add(deviceBean);
        }
    }

    public boolean deleteNoExistFile(@NonNull String path) {
        return true;
    }

    public boolean exist() {
        return true;
    }

    /**
     * Stores the tone id and records the result of exist() in mExist; when that result is false, a
     * cloud bean for this id and description is appended to mCloudList.
     */
    public void setIdAlarmTone(@NonNull String idAlarmTone, String description) {
        mIdAlarmTone = idAlarmTone;
        boolean exist = exist();
        mExist = exist;
        if (!exist) {
            DeviceBellBean bellBean = new DeviceBellBean(mIdAlarmTone, description);
            mCloudList.add(bellBean);
        }
    }

    /**
     * Replaces the cloud list's contents under its lock; the entries of the caller's list are
     * copied in, and the list itself is not kept.
     */
    public void setCloudList(@NonNull List<DeviceBellBean> deviceBellBeans) {
        synchronized (mCloudList) {
            mCloudList.clear();
            mCloudList.addAll(deviceBellBeans);
        }
    }

    public DeviceBellBean getCustomDeviceBellBean() {
        return null;
    }

    public String getShowText() {
        return null;
    }

    /**
     * Removes the bean from mList only after its file was deleted, so a failed delete leaves both
     * the file and the entry in place.
     */
    public boolean delete(@NonNull DeviceBellBean bellBean) {
        final boolean ret = FileUtil.deleteFile(getFilePath(bellBean.getName()), false);
        if (ret) {
            synchronized (mList) {
                mList.remove(bellBean);
            }
        }
        return ret;
    }

    public void setSelectAlarmTone(@NonNull String idAlarmTone) {
        mSelectAlarmTone = idAlarmTone;
    }

    public String getSelectAlarmTone() {
        return mSelectAlarmTone;
    }

    @NonNull
    public List<DeviceBellBean> getAllList() {
        final List<DeviceBellBean> cloud;
        final List<DeviceBellBean> local;
        // Each list is copied under its own lock, so the two snapshots may come from different
        // moments.
        synchronized (mCloudList) {
            cloud = new ArrayList<>(mCloudList);
        }
        synchronized (mList) {
            local = new ArrayList<>(mList);
        }

        // Retries the hash for local tones still marked -1, as when the file could not be read
        // during the scan; the snapshot shares bean objects with mList, so a new id also shows up
        // there.
        for (DeviceBellBean bean : local) {
            TGLog.d("bean.id = " + bean.getId());
            if (bean.getId().equals("-1")) {
                final String path = this.getFilePath(bean.getName());
                String[] split = bean.getName().split("_");
                TGLog.d("getAllList path = " + path);
                int id = getVoiceFileId(path, Long.parseLong(split[0]));
                TGLog.d("getAllList id = " + id);
                if (id != -1) {
                    bean.setId(Integer.toString(id));
                }
            }
        }

        // Cloud tones come first, then local ones; two cloud and three local tones give five
        // entries, with the cloud ones at positions 0 and 1.
        List<DeviceBellBean> deviceBellBeans = new ArrayList<>(cloud);
        deviceBellBeans.addAll(local);
        return deviceBellBeans;
    }
}
