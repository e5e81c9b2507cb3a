package com.tg.appcommon.android;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Ad timeouts fire once; the passive-device countdown repeats until stopped. */
@RunWith(RobolectricTestRunner.class)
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
        ShadowLooper.idleMainLooper(Duration.ofMillis(2000));
        assertEquals(1, fired);

        fired = 0;
        HandlerTimer repeat = timer();
        repeat.start(1000, true);
        ShadowLooper.idleMainLooper(Duration.ofMillis(3500));
        assertEquals(3, fired);
        repeat.stop();
        ShadowLooper.idleMainLooper(Duration.ofMillis(3000));
        assertEquals(3, fired);
    }
}
