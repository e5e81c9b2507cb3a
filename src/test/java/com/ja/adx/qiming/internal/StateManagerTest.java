package com.ja.adx.qiming.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An ad slot is loaded while its state is 2 and counts as finished once it ever was, until removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateManagerTest {

    @Test
    public void loadedAndFinishedPerSlot() {
        StateManager states = new StateManager();
        states.setState("splash", 1);
        assertFalse(states.isLoaded("splash"));
        states.setState("splash", 2);
        assertTrue(states.isLoaded("splash") && states.isFinished("splash"));
        states.setState("splash", 3);
        assertFalse(states.isLoaded("splash"));
        assertTrue(states.isFinished("splash"));
        assertFalse(states.isLoaded("banner"));
        states.removeState("splash");
        assertFalse(states.isFinished("splash"));
    }
}
