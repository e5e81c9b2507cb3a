package com.zaldefen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.module.commonui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Shared widgets: a settings switch row built from its attributes, the PTZ pad's stop on hide, a rich-text banner row, a row arrow shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedWidgetsJobTest {

    @Test
    public void switchRowShowsItsAttributesAndReportsToggles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.switch_text_name, "Night vision")
                .addAttribute(R.attr.switch_text_name_style, "1")
                .build();
        SettingItemSwitchView row = new SettingItemSwitchView(activity, attrs);
        assertEquals("Night vision", row.textView.getText().toString());
        assertEquals(Typeface.BOLD, row.textView.getTypeface().getStyle());

        List<Boolean> toggles = new ArrayList<>();
        row.setOnCheckedChangeListener((button, checked) -> toggles.add(checked));
        row.setChecked(true);
        assertTrue(row.isChecked());
        assertEquals(List.of(true), toggles);
    }

    @Test
    public void hidingThePtzPadMidPressSendsOneStop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PtzView pad = new PtzView(activity);
        activity.setContentView(pad);
        int[] stops = new int[1];
        pad.setOnPtzControlTouchListener(new PtzView.OnPtzControlTouchListener() {
            @Override public void onShortCmd(int cmd) { }
            @Override public void onLongCmd(int cmd) { }
            @Override public void onStopCmd() { stops[0]++; }
        });

        pad.setVisibility(View.GONE);
        assertEquals("no press, no stop", 0, stops[0]);
        pad.setVisibility(View.VISIBLE);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.setVisibility(View.INVISIBLE);
        pad.setVisibility(View.GONE);
        assertEquals(1, stops[0]);
    }

    @Test
    public void richTextBannerKeepsItsPreformattedBlock() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingItemTextViewEx row = new SettingItemTextViewEx(activity, Robolectric.buildAttributeSet().build());
        row.setRichText("<p>Cloud plan</p><pre>30 days</pre>");
        String page = Shadows.shadowOf(row.richTextView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<div>Cloud plan</div><pre>30 days</pre>"));
    }

    /** Rows whose arrow the layout hides: showArrow(true) gives the arrow its width back. */
    @Test
    public void anArrowHiddenByTheLayoutTakesItsWidthWhenShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.right_arrow_visibility, "false")
                .build();
        SettingItemTextViewProgress progress = new SettingItemTextViewProgress(activity, attrs);
        SettingItemTextView row = new SettingItemTextView(activity, attrs);

        progress.showArrow(true);
        row.showArrow(true);

        assertEquals(View.VISIBLE, progress.rightArrowView.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, progress.rightArrowView.getLayoutParams().width);
        assertEquals(View.VISIBLE, row.rightArrow.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.rightArrow.getLayoutParams().width);
    }
}
