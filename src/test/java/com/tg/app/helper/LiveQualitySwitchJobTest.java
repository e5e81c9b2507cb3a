package com.tg.app.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live view's quality switch: the chosen resolution is kept per player and read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class LiveQualitySwitchJobTest {

    @Test
    public void switchedResolutionIsRestoredForTheSamePlayer() {
        Context context = TGApplicationBase.getApplication();
        ResolutionHelper live = new ResolutionHelper(context, "dev-1");
        live.addAndSwitchResolution(1920, 1080);
        live.addAndSwitchResolution(1280, 720);
        live.addAndSwitchResolution(1920, 1080); // reselecting keeps the list

        ResolutionHelper next = new ResolutionHelper(context, "dev-1");
        assertEquals(Arrays.asList(1920, 1080, 1280, 720), next.resolutions);
        assertEquals(1, next.getCurIndex()); // the last saved choice
        assertEquals(720, next.calHeight(1280));
        assertEquals(0, new ResolutionHelper(context, "dev-2").calHeight(1280));
    }

    @Test
    public void aStoredIndexPastThePairsIsRejected() {
        Context context = TGApplicationBase.getApplication();
        PreferenceUtil.setString(context, ResolutionHelper.PREFIX_RESOLUTION_KEY + "dev-3", "1920,1080,1");
        ResolutionHelper helper = new ResolutionHelper(context, "dev-3");
        assertEquals(0, helper.getCurIndex());
        assertEquals(0, helper.resolutions.size());
        assertEquals(0f, helper.getAspectRatio(), 0f);
    }

    @Test
    public void eachOfFourResolutionsGetsALabel() {
        DeviceFeature feature = new DeviceFeature();
        feature.supportResolutionsData = "fhd+fud+hd+sd";
        feature.getSupportResolutions();
        List<String> labels = new ArrayList<>();
        for (int position = 0; position < 4; position++) {
            labels.add(feature.getQualityType(feature.getQualityTypeIndex(position)));
        }
        Context context = TGApplicationBase.getApplication();
        assertEquals(Arrays.asList(context.getString(com.tg.app.R.string.full_high_definition),
                context.getString(com.tg.app.R.string.ultra_high_definition),
                context.getString(com.tg.app.R.string.high_definition),
                context.getString(com.tg.app.R.string.normal_definition)), labels);
    }
}
