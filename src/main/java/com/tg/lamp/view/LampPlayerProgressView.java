/*
 * Playback progress bar for lamp video, holding a pause button, a full-screen button and a
 * RangeSeekBar whose values are millisecond offsets from startTs. setRange must run first to fix
 * startTs and the bar's length, after which setProgress turns absolute timestamps into offsets.
 * While the owner sets trackingTouch during a drag, setProgress leaves the bar alone so playback
 * updates do not move the thumb under the user. animateHide and animateShow slide the bar out of
 * and back into view.
 */
package com.tg.lamp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.DateUtil;
import com.tg.appcommon.android.TGLog;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

public class LampPlayerProgressView extends LinearLayout {

    public ImageButton playerPause, playerFull;
    public RangeSeekBar seekBar;
    /**
     * Set by the owner through setTrackingTouch; while true, setProgress ignores incoming
     * timestamps.
     */
    public boolean trackingTouch = false;
    public boolean pause = false;
    /**
     * Start of the bar's range in ms; every progress value on the bar is measured from here.
     */
    public long startTs;
    public long endTs;

    public LampPlayerProgressView(Context context) {
        super(context);

        initView(context);
    }

    public LampPlayerProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LampPlayerProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public void animateHide() {
        // Slides down by the view's own height over 240 ms and sets GONE only when the slide ends,
        // so the motion stays visible.
        int height = getHeight();
        animate().translationY(height)
                .setDuration(240)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    public void animateShow() {
        animate().translationY(0)
                .alpha(1.0f)
                .setDuration(240)
                .setListener(null)
                .start();
        setVisibility(VISIBLE);
    }

    public int getMaxProgress() {
        return (int) seekBar.getMaxProgress();
    }

    public ImageButton getPlayerFull() {
        return playerFull;
    }

    public ImageButton getPlayerPause() {
        return playerPause;
    }

    public int getProgress() {
        return (int) seekBar.getLeftSeekBar().getProgress();
    }

    public long getStartTs() {
        return startTs;
    }

    public boolean getTrackingTouch() {
        return trackingTouch;
    }

    /**
     * Both sides are floats truncated to int, so this compares whole milliseconds; after
     * setFinished moves the bar to its max, both read the same value.
     */
    public boolean isFinished() {
        return getProgress() == getMaxProgress();
    }

    public boolean isPause() {
        return pause;
    }

    public void setFinished() {
        seekBar.setProgress(seekBar.getMaxProgress());
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        seekBar.setOnRangeChangedListener(listener);
    }

    public void setPause(boolean pause) {
        this.pause = pause;
        // Paused shows the resume icon and playing shows the pause icon, so the button offers the
        // next action.
        playerPause.setImageResource(pause ? R.drawable.ic_brirolin_global_icon_play_resume_white : R.drawable.ic_brirolin_global_icon_play_pause_white);
    }

    public void setProgress(long times) {
        TGLog.d("LampVideoTabFragment", "isTrackingTouch  = " + trackingTouch  + ", times = " + times);
        // Example: with startTs 10000, a time of 14000 moves the bar to 4000, while a time of
        // 8000, before the range starts, gives -2000 and is held at 0.
        if (!trackingTouch) {
            long lightIntensity = times - startTs;
            TGLog.d("LampVideoTabFragment", "lightIntensity = " + lightIntensity + ", times = " + times);
            lightIntensity = lightIntensity < 0 ? 0 : lightIntensity;
            seekBar.setProgress(lightIntensity);
        }
    }

    public void setRange(long startMs, long endMs) {
        // The range begins from 5000 ms before startMs, passed through
        // DateUtil.getTimestampFiveSec; setProgress later subtracts this same startTs.
        startTs = DateUtil.getTimestampFiveSec(startMs - 5*1000);
        endTs = endMs;
        // round the end up to the next 5-second step after the start
        if (((endMs - startTs)%(5*1000)) > 0) {
            // Example: startTs 10000, endMs 22000 gives a gap of 12000. That is 2 whole steps plus
            // 2000, so endTs = 10000 + 3*5000 = 25000 and the range is 0..15000.
            endTs = startTs + (((endMs - startTs)/(5*1000))+1) * (5*1000);
        }
        TGLog.d("LampVideoTabFragment", "this.startTs == " + startTs);
        TGLog.d("LampVideoTabFragment", "end===== " + (endTs - startTs));
        float end = endTs - startTs;
        // If endMs does not lie after startTs, the bar still gets a 5000 ms range.
        end = end <= 0 ? 5000 : end;
        seekBar.setRange(0, end);
        // Loading a new range always puts the button in the playing state.
        setPause(false);
    }

    public void setTrackingTouch(boolean trackingTouch) {
        this.trackingTouch = trackingTouch;
    }

    public final void initView(Context context) {
        // Inflated into this view, so the lookups below find its widgets; these ids come from this
        // module's R, not the custom R used for the icons.
        View view = LayoutInflater.from(context).inflate(com.tg.lamp.R.layout.lamp_player_progress, this, true);
        playerPause = view.findViewById(com.tg.lamp.R.id.lamp_play_pause);
        playerFull = view.findViewById(com.tg.lamp.R.id.btn_lamp_player_screen);
        seekBar = view.findViewById(com.tg.lamp.R.id.lamp_sb_single);
    }
}
