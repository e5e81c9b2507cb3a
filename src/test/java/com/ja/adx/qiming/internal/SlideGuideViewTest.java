package com.ja.adx.qiming.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The slide guide made without a config moves its arrow along the slide: halfway through, it is at the middle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideGuideViewTest {

    @Test
    public void withoutAConfigTheArrowMovesAcrossTheSlide() {
        SlideGuideView guide = new SlideGuideView(RuntimeEnvironment.getApplication(), 300, 22, 0, 0, null, true, null, "Slide");
        guide.animator.setCurrentFraction(0.5f);
        assertEquals(150f, guide.arrowIcon.getX(), 0.5f);
    }
}
