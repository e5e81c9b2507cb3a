package com.ja.adx.qiming.internal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.ja.adx.qiming.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ad popup hands a tap on each of its controls to the listener the ad gave for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPopupDialogTest {
    private final List<String> taps = new ArrayList<>();

    private SingleClickListener tap(final String name) {
        return new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                taps.add(name);
            }
        };
    }

    @Test
    public void eachControlReachesItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPopupDialog dialog = new AdPopupDialog(activity, "", "", "Title", "Description", "Open", "", "",
                null, tap("area"), tap("content"), tap("close"));

        dialog.findViewById(R.id.qiming_popup_close).performClick();
        dialog.findViewById(R.id.qiming_popup_content).performClick();
        dialog.findViewById(R.id.qiming_popup_click_area).performClick();
        assertEquals(List.of("close", "content", "area"), taps);
    }
}
