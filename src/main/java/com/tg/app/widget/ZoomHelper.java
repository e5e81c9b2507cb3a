/*
 * Holds zoom settings for a camera view (maximum factor, border factor, step count, index), filled
 * from a DeviceFeature.ZoomFeature or from text like "L0.38,E1,5". Both parseParam overloads call
 * reset first, so null, empty or unparsed input leaves every number zero and text empty.
 * getProgress maps a normalized zoom onto 1..maxFactor, and isFar compares that against the border
 * factor.
 */
package com.tg.app.widget;

import android.text.TextUtils;

import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;

public class ZoomHelper {

    public float maxFactor;
    public int step = 0;
    public float borderFactor;
    public float zoomFactor;


    public String text;

    public int index = 0;

    public ZoomHelper() {
        reset();
    }

    public float getBorderFactor() {
        return borderFactor;
    }

    /**
     * get index of zoom factor
     *
     * @return 0, or index
     */
    public int getIndex() {
        return index;
    }

    public float getMaxFactor() {
        return maxFactor;
    }

    public float getProgress(float zoomFactor) {
        // Linear map where 0 gives 1 and 1 gives maxFactor; with maxFactor 3, zoomFactor 0.5 gives
        // 2.
        float progress = (maxFactor - 1) * zoomFactor + 1;
        TGLog.d("zoomFactor = " + zoomFactor + ", progress = " + progress);
        return progress;
    }

    public int getStep() {
        return step;
    }

    public String getText() {
        return text;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public boolean isFar(float zoomFactor) {
        float proress = getProgress(zoomFactor);
        TGLog.d("mBorderFactor = " + borderFactor);
        return proress > borderFactor;
    }

    public void parseParam(DeviceFeature.ZoomFeature feature) {
       reset();
       if (feature == null) {
          return;
       }
        maxFactor = feature.maxFactor;
        borderFactor = feature.startFactor;
        // Stored as steps minus one, so 5 becomes 4.
        step = feature.steps  - 1;
        index = feature.index;
        TGLog.d("step = " + step + ", maxFactor = " + maxFactor + ", mBorderFactor = " + borderFactor);
    }

    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public final void parseFactors(String strStartFactor, String strMaxFactor, String strStep) {
        final float startFactor;

        startFactor = Float.parseFloat(strStartFactor);
        // The second value multiplies the start factor: "0.38" and "1" give 0.38.
        maxFactor = startFactor * Float.parseFloat(strMaxFactor);
        borderFactor = startFactor;
        // Parsed as float then truncated, so "5" gives step 4.
        step = (int) Float.parseFloat(strStep) - 1;
        TGLog.d("step = " + step + ", maxFactor = " + maxFactor + ", mBorderFactor = " + borderFactor);
    }

    public final void reset() {
        text = "";
        step = 0;
        maxFactor = 0;
        borderFactor = 0;
        zoomFactor = 0;
        index = 0;
    }

    public void parseParam(String param) {
        String[] src = null;
        String strStartFactor;
        String strMaxFactor;
        reset();
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // L0.38,E1,5 或者times:L0.38, E1, 5 或者L0.45,E1
        String temp = param.trim();
        // Stripping spaces and "times:" turns "times:L0.38, E1, 5" into "L0.38,E1,5", which is
        // what text stores.
        temp = temp.replace(" ", "");
        temp = temp.replace("times:", "");
        src = temp.split(",");
        // Only three parts are parsed; "L0.45,E1" keeps the reset zeros. Both L and E are stripped
        // from each of the first two parts.
        if (src.length == 3) {
            text = temp;
            strStartFactor = src[0].replace("L", "");
            strStartFactor = strStartFactor.replace("E", "");
            strMaxFactor = src[1].replace("L", "");
            strMaxFactor = strMaxFactor.replace("E", "");
            TGLog.d(" src[0] = " + src[0] + ",  src[1] = " + src[1] + ",  src[2] = " + src[2]);
            parseFactors(strStartFactor, strMaxFactor, src[2]);
        }
    }
}
