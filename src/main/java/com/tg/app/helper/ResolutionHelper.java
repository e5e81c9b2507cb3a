/*
 * Keeps, per key, a list of known video resolutions as flat width/height pairs plus the index of
 * the selected pair. The selected pair gives sizes and aspect ratios. The constructor loads the
 * list from preferences as "w1,h1,...,wn,hn,index". addAndSwitchResolution selects a known pair,
 * or appends a new one and saves it. Every getter returns 0 when the index points past the stored
 * pairs.
 */
package com.tg.app.helper;

import android.content.Context;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TGApplicationBase;

import java.util.ArrayList;
import java.util.List;

public class ResolutionHelper {
    /**
     * Index of a pair, not of a list element: pair i sits at positions 2i and 2i+1.
     */
    public int curIndex = 0;
    public List<Integer> resolutions = new ArrayList<>();//分辨率集合,包括宽和高,即[宽1,高1,宽2,高2,...,宽n,高n]
    public String prefKey;
    public static final String PREFIX_RESOLUTION_KEY = "player_single_resolution_";

    public ResolutionHelper(Context context, String key) {
        prefKey = key;
        init(context, key);
    }

    public void setCurIndex(int index) {
        curIndex = index;
    }

    /**
     * Scales by the selected pair with integer division, e.g. 1920x1080 and desWid 960 give
     * 960*1080/1920 = 540.
     */
    public int calHeight(int desWid) {
        int sWid = 0;
        int sHei = 0;
        if (curIndex < resolutions.size() / 2) {
            sWid = resolutions.get(curIndex * 2);
            sHei = resolutions.get(curIndex * 2 + 1);
        }
        if (sWid > 0) {
            return desWid * sHei / sWid;
        } else {
            return 0;
        }
    }

    /**
     * Inverse of calHeight, e.g. 1920x1080 and desHei 540 give 540*1920/1080 = 960.
     */
    public int calWidth(int desHei) {
        int sWid = 0;
        int sHei = 0;
        if (curIndex < resolutions.size() / 2) {
            sWid = resolutions.get(curIndex * 2);
            sHei = resolutions.get(curIndex * 2 + 1);
        }
        if (sHei > 0) {
            return desHei * sWid / sHei;
        } else {
            return 0;
        }
    }

    /**
     * Float division keeps the fraction, e.g. 1920x1080 gives about 1.778.
     */
    public float getAspectRatio() {//长宽比
        int sWid = 0;
        int sHei = 0;
        if (curIndex < resolutions.size() / 2) {
            sWid = resolutions.get(curIndex * 2);
            sHei = resolutions.get(curIndex * 2 + 1);
        }
        if (sHei > 0) {
            return sWid / (float) sHei;
        } else {
            return 0;
        }
    }

    public int getResolutionHeight() {
        int height = 0;
        if (curIndex < resolutions.size() / 2) {
            height = resolutions.get(curIndex * 2 + 1);
        }
        return height;
    }

    public int getResolutionWidth() {
        int width = 0;
        if (curIndex < resolutions.size() / 2) {
            width = resolutions.get(curIndex * 2);
        }
        return width;
    }

    /**
     * Returns the height of the first pair whose width matches, or 0. The loop bound skips a
     * trailing width that has no height.
     */
    public int getResolutionHeight(int width) {
        int height = 0;
        for (int index = 0; index < resolutions.size() - 1; index += 2) {//index+1,防止数组越界,因为存在宽不存在高的情况
            if (resolutions.get(index) == width) {
                height = resolutions.get(index + 1);
                break;
            }
        }
        return height;
    }

    /**
     * Returns the width of the first pair whose height matches, or 0.
     */
    public int getResolutionWidth(int height) {
        int width = 0;
        for (int index = 1; index < resolutions.size(); index += 2) {//index-1,防止数组越界,因为存在高不存在宽的情况
            if (resolutions.get(index) == height) {
                width = resolutions.get(index - 1);
                break;
            }
        }
        return width;
    }

    /**
     * Example: "1920,1080,1280,720,1" has 5 parts (odd), and index 1 is below 5/2 = 2, so four
     * numbers load and pair 1 is selected. A bad part count or index leaves the list empty and
     * resets the index to 0. A non-numeric part throws NumberFormatException.
     */
    public void init(Context context, String key) {
        String resolutionStr = PreferenceUtil.getString(context, PREFIX_RESOLUTION_KEY + key);
        resolutions.clear();
        if (!StringUtils.isEmpty(resolutionStr)) {
            String[] resolutionArr = resolutionStr.split(",");
            curIndex = Integer.parseInt(resolutionArr[resolutionArr.length - 1]);//最后一个是curIndex
            if ((resolutionArr.length % 2) == 1 && curIndex < resolutionArr.length / 2) {//分辨率数量为偶数加curIndex=奇数
                for (int i = 0; i < resolutionArr.length - 1; i++) {
                    resolutions.add(Integer.parseInt(resolutionArr[i]));
                }
            } else {//缓存解析异常,重置curIndex
                curIndex = 0;
            }
        }
    }

    public int getCurIndex() {
        return curIndex;
    }

    /**
     * Writes only when every pair is complete and the index is valid, in the same format init
     * reads. It uses the application context, not the constructor's.
     */
    public void saveResolution() {
        if (StringUtils.equals(prefKey, this.prefKey) && (resolutions.size() % 2 == 0) && curIndex < resolutions.size() / 2) {//每个分辨率都有宽高,所以resolutions.size()一定是偶数
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < resolutions.size(); i++) {
                builder.append(resolutions.get(i)).append(",");
            }
            builder.append(curIndex);
            PreferenceUtil.setString(TGApplicationBase.getApplication(), PREFIX_RESOLUTION_KEY + prefKey, builder.toString());
        }
    }

    /**
     * Non-positive sizes are ignored. A known pair is only selected and not saved. A new pair is
     * appended, selected and saved, e.g. adding 1280x720 to [1920,1080] selects index 4/2-1 = 1.
     */
    public void addAndSwitchResolution(int width, int height) {
        if (width > 0 && height > 0) {
            for (int index = 1; index < resolutions.size(); index += 2) {
                if (resolutions.get(index) == height && resolutions.get(index - 1) == width) {//分辨率已存在
                    // index is the odd height position, so halving gives the pair, e.g. 3/2 = 1.
                    curIndex = index / 2;
                    return;
                }
            }
            resolutions.add(width);
            resolutions.add(height);
            curIndex = resolutions.size() / 2 - 1;//最后一个加入的分辨率
            saveResolution();
        }
    }
}
