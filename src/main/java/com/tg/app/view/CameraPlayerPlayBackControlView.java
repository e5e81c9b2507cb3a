/*
 * Provides a playback panel with a pause button and a resume button; showPause and showResume each
 * make the panel visible with one of the two buttons shown. Clicks reach a single
 * OnControlClickListener as a boolean: true for pause, false for resume. Every constructor calls
 * initView, so the button fields are set before any show method runs.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tg.app.R;
import com.tg.appcommon.android.TGLog;

/**
 * 回放控制面板
 */
public class CameraPlayerPlayBackControlView extends LinearLayout {

    public static final String TAG = "CameraPlayerPlayBackControlView";
    public ImageButton playPauseButton;
    public ImageButton playResumeButton;

    /**
     * Single receiver for clicks. setClickListener replaces it, and while it is null both buttons
     * do nothing.
     */
    public OnControlClickListener clickListener;

    public

    CameraPlayerPlayBackControlView(Context context) {
        super(context);
        initView(context);
    }

    public void setClickListener(OnControlClickListener listener) {
        clickListener = listener;
    }

    public CameraPlayerPlayBackControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPlayerPlayBackControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Passing this as the parent attaches the inflated views directly to this LinearLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_camera_player_playback_control_view, this);
        playPauseButton = rootView.findViewById(R.id.ib_camera_player_playback_control_play_pause);
        playResumeButton = rootView.findViewById(R.id.ib_camera_player_playback_control_play_resume);

        playPauseButton.setOnClickListener(this::onPauseClick);
        playResumeButton.setOnClickListener(this::onResumeClick);
    }

    /**
     * Only reports the click; the visible button changes only through showPause or showResume.
     */
    public final void onPauseClick(View view) {
        if (clickListener != null) {
            clickListener.onControl(true);
        }
    }

    public final void onResumeClick(View view) {
        if (clickListener != null) {
            clickListener.onControl(false);
        }
    }

    /**
     * Nothing in this class hides the panel again once it is made visible here.
     */
    public void showPause() {
        setVisibility(VISIBLE);
        TGLog.d(TAG, "showPlaybackControl showPause");
        playPauseButton.setVisibility(View.VISIBLE);
        playResumeButton.setVisibility(View.GONE);
    }

    public void showResume() {
        TGLog.d(TAG, "showPlaybackControl showResume");
        setVisibility(VISIBLE);
        playPauseButton.setVisibility(View.GONE);
        playResumeButton.setVisibility(View.VISIBLE);
    }

    public interface OnControlClickListener {
        /**
         * doPause is true from the pause button and false from the resume button.
         */
        void onControl(boolean doPause);
    }
}
