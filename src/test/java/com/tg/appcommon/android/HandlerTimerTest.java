package com.tg.appcommon.android;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Ad timeouts fire once; the passive-device countdown repeats until stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandlerTimerTest {
    private int fired;

    private HandlerTimer timer() {
        return new HandlerTimer(new Handler(Looper.getMainLooper())) {
            @Override
            public void onTimer() {
                fired++;
            }
        };
    }

    @Test
    public void oneShotAndRepeat() {
        HandlerTimer once = timer();
        once.start(500, false);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, fired);

        fired = 0;
        HandlerTimer repeat = timer();
        repeat.start(1000, true);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(3, fired);
        repeat.stop();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(3, fired);
    }
}
