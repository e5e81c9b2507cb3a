/*
 * Provides an Android overlay view that inflates a playback bar (play/pause, seek bar, time
 * labels, fullscreen and next buttons) and drives whatever MediaPlayerControl is passed to
 * setMediaPlayer. A Handler carries the timing: show(timeout) starts a progress refresh that
 * re-posts itself about once a second while the bar is showing and not being dragged, and it
 * queues a delayed fade-out that calls hide(). Key presses, touches and seek-bar drags all end in
 * show, hide or togglePlayPause. The showing and dragging flags they share decide whether
 * refreshes keep running. Visibility changes go to an optional listener. loading, show and reset
 * expect every view looked up in initControls to exist in the inflated layout.
 */
package com.tg.app.view.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.appcommon.android.TGLog;

import java.util.Formatter;
import java.util.Locale;

public class ACMediaController extends FrameLayout {

    //状态1:转圈加载
    public static final int MESSAGE_SHOW_LOADING = 3;
    //状态2:加载完毕
    public static final int MESSAGE_HIDE_LOADING = 4;
    //状态3:加载失败
    public static final int MESSAGE_SHOW_ERROR = 5;
    public static final int MESSAGE_STATE_6 = 6;
    public static final int MESSAGE_STATE_7 = 7;
    public static final int MESSAGE_SHOW_PROGRESS = 2;
    public static final int MESSAGE_FADE_OUT = 1;
    /**
     * Milliseconds the bar stays up after an interaction before MESSAGE_FADE_OUT hides it; show(0)
     * queues no fade-out at all.
     */
    public static final int DEFAULT_TIMEOUT_MS = 4000;
    public MediaPlayerControl player;
    /**
     * Starts true because the inflated bar is visible at first; hide only acts while this is true,
     * and show runs its one-time setup only when it is false.
     */
    public boolean showing = true;
    /**
     * True while the user holds the seek thumb; updateProgress then returns 0 without touching the
     * views, and the refresh loop stops re-posting.
     */
    public boolean dragging;
    /**
     * Read from the ac_scalable attribute; decides whether initControls shows and wires the
     * fullscreen button and whether setEnabled touches it.
     */
    public boolean scalable = false;
    public boolean fullscreen = false;
    public View controllerView;
    public ProgressBar progressBar;
    public ImageButton pauseButton;
    public ImageButton fullscreenButton;
    public ImageButton nextButton;
    public TextView durationView;
    public TextView currentTimeView;
    public MediaPlayerControlVisibilityListener visibilityListener;
    /**
     * Buffer reused by stringForTime, which clears it before each format, so calls must stay on
     * one thread.
     */
    StringBuilder mFormatBuilder;
    public Context context;
    Formatter mFormatter;
    /**
     * A Handler built with no Looper binds to the thread that constructs the view, so every
     * message below runs on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //自动隐藏
                case MESSAGE_FADE_OUT:
                    hide();
                    break;
                case MESSAGE_SHOW_PROGRESS://显示播放进度
                    // updateProgress returns 0 when there is no player or a drag is in progress,
                    // which gives a full 1000 ms delay below.
                    int pos = updateProgress();
                    if (!dragging && showing) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        // Aligns the next refresh to the next whole second of playback: at pos
                        // 2350 the delay is 1000 - 350 = 650 ms, so the time label ticks near
                        // 3000. Only re-posted while not dragging and still showing, so hide or a
                        // drag ends the loop.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                // Loading and error requests only bring the bar up with the default timeout.
                case MESSAGE_SHOW_LOADING:
                    show();
                    break;
                case MESSAGE_SHOW_ERROR:
                    show();
                    break;
                case MESSAGE_STATE_6:
                    break;
                case MESSAGE_HIDE_LOADING:
                    break;
                case MESSAGE_STATE_7:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This constructor reads no attributes, so scalable stays false and the fullscreen button
     * starts hidden.
     */
    public ACMediaController(Context context) {
        super(context);
        init(context);
    }

    public ACMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Must be read before init, because initControls consults scalable when wiring the
        // fullscreen button.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ACMediaController);
        scalable = a.getBoolean(R.styleable.ACMediaController_ac_scalable, false);
        a.recycle();
        init(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a press acts; repeats and ACTION_UP of the handled keys
        // are still consumed by returning true.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                show(DEFAULT_TIMEOUT_MS);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Starts only when stopped, so a held or repeated play key does not restart playback.
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePausePlay();
                show(DEFAULT_TIMEOUT_MS);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePausePlay();
                show(DEFAULT_TIMEOUT_MS);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Volume and camera keys pass straight through without resetting the fade timer.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                // Back and Menu are always consumed here; hide only takes effect while playing or
                // with no player set.
                hide();
            }
            return true;
        }

        // Any other key keeps the bar up for another full timeout before normal dispatch.
        show(DEFAULT_TIMEOUT_MS);
        return super.dispatchKeyEvent(event);
    }

    public void hide() {
        // While paused the bar stays visible, so the user can always reach the play button.
        // Removing MESSAGE_SHOW_PROGRESS ends the once-a-second refresh loop.
        if (showing && (player == null || player.isPlaying())) {
            TGLog.trace("hide");
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            controllerView.setVisibility(GONE);
            showing = false;
            if (visibilityListener != null) {
                visibilityListener.onShow(false);
            }
        }
    }

    public void hideComplete() {

    }


    public void hideLoading() {
        handler.sendEmptyMessage(MESSAGE_HIDE_LOADING);
    }

    public boolean isCompleted() {
        // Progress runs 0 to 1000 (see initControls), so this is true once position reaches
        // duration, e.g. 120000 of 120000 ms gives 1000.
        return progressBar.getProgress() == progressBar.getMax();
    }

    public boolean isFullScreen() {
        return fullscreen;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Hides the controls but not the controller itself; show restores the bar, time labels and
     * pause button, and its calls to updateBackButton and updatePausePlay decide the fullscreen
     * and next buttons.
     */
    public void loading() {
        progressBar.setVisibility(GONE);
        durationView.setVisibility(GONE);
        currentTimeView.setVisibility(GONE);
        fullscreenButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
    }

    public void onPausePlay() {
        pauseButton.setImageResource(R.mipmap.ic_media_play);
        nextButton.setVisibility(GONE);
    }

    public void onStartPlay() {
        pauseButton.setImageResource(R.mipmap.ic_media_pause);
        nextButton.setVisibility(GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A zero timeout queues no fade-out, so the bar stays up while the finger is down.
                show(0); // show until up
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
                // handled is set by touchListener when a down hid the bar, so the matching up does
                // not bring it straight back.
                if ( ! handled) {
                    handled = false;
                    show(DEFAULT_TIMEOUT_MS);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        show(DEFAULT_TIMEOUT_MS);
        return false;
    }

    public void reset() {
        currentTimeView.setText("00:00");
        durationView.setText("00:00");
        progressBar.setProgress(0);
        pauseButton.setImageResource(R.mipmap.ic_media_play);
        pauseButton.setVisibility(GONE);
        // Makes the controller visible without changing the showing flag, which show later
        // consults.
        setVisibility(VISIBLE);
        hideLoading();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        // The fullscreen button is only dereferenced when scalable, matching the only case in
        // which initControls wires it.
        if (scalable) {
            fullscreenButton.setEnabled(enabled);
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // Refreshes the button icon at once so it matches the new player's state.
        updatePausePlay();
    }

    public void setMediaPlayerControlVisibilityListener(MediaPlayerControlVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setNextListeners(OnClickListener next) {
        if (nextButton != null) {
            nextButton.setOnClickListener(next);
            // A null listener also disables the button.
            nextButton.setEnabled(next != null);
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Cancels the refresh loop and draws the final position once; no fade-out is queued, so the
     * bar stays up until something else hides it.
     */
    public void showComplete() {
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        updateProgress();
        updatePausePlay();
        controllerView.setVisibility(VISIBLE);
        showing = true;
        if (visibilityListener != null) {
            visibilityListener.onShow(true);
        }
    }

    public void showError() {
        handler.sendEmptyMessage(MESSAGE_SHOW_ERROR);
    }

    public void showLoading() {
        handler.sendEmptyMessage(MESSAGE_SHOW_LOADING);
    }

    /**
     * Changes only the local flag and button; unlike fullscreenListener, it does not call
     * player.setFullscreen.
     */
    public void toggleButtons(boolean fullscreen) {
        this.fullscreen = fullscreen;
        updateScaleButton();
        updateBackButton();
    }

    public void updateBackButton() {
        // The button is visible whenever not in fullscreen; show calls this, so it can show the
        // button even after initControls hid it.
        fullscreenButton.setVisibility(fullscreen ? GONE : VISIBLE);
    }

    public void updateScaleButton() {
    }

    public View.OnClickListener playPauseListener = new OnClickListener() {
        public void onClick(View v) {
            if (player != null) {
                togglePlayPause();
            }
        }
    };
    public View.OnClickListener fullscreenListener = new OnClickListener() {
        public void onClick(View v) {
            // Flips the flag and forwards it to the player, so a player must already be set.
            fullscreen = !fullscreen;
            updateScaleButton();
            updateBackButton();
            player.setFullscreen(fullscreen);
        }
    };
    public View.OnClickListener backListener = new OnClickListener() {
        public void onClick(View v) {
            // Only leaves fullscreen; a click outside fullscreen does nothing.
            if (fullscreen) {
                fullscreen = false;
                updateScaleButton();
                updateBackButton();
                player.setFullscreen(fullscreen);
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Per-drag state: moves only record a target, and the seek happens once on release.
        int seekPosition = 0;
        boolean seekPending = false;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (player == null) {
                return;
            }

            // One hour keeps the bar up for the whole drag; onStopTrackingTouch then restores the
            // default timeout.
            show(3600000);

            dragging = true;

            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (player == null) {
                return;
            }

            if (fromUser) {
                long duration = player.getDuration();
                // Maps the 0 to 1000 scale to milliseconds in long arithmetic: duration 90000,
                // progress 250 gives 90000 * 250 / 1000 = 22500.
                seekPosition = (int) ((duration * progress) / 1000L);
                seekPending = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (player == null) {
                return;
            }

            if (seekPending) {
                seekPending = false;
                // A single seek on release avoids seeking on every thumb move; the label shows the
                // target before the next refresh.
                player.seekTo(seekPosition);
                if (currentTimeView != null) {
                    currentTimeView.setText(stringForTime(seekPosition));
                }
            }

            dragging = false;

            updateProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT_MS);

            showing = true;
            // Restarts the refresh loop that onStartTrackingTouch removed, now that dragging is
            // false.
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
    };

    public final void togglePlayPause() {
        // Callers must have set a player; playPauseListener checks for null before calling this.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
            // Only starting resets the fade timer; after a pause, any queued fade-out still runs,
            // but hide leaves the bar up while paused.
            show(DEFAULT_TIMEOUT_MS);
        }
        updatePausePlay();
    }

    public final void updatePausePlay() {
        if (player != null) {
            TGLog.trace("updatePausePlay " + (player.isPlaying() ? " false" : " true") + " ");
            // Three icon states: playing shows pause, a finished track shows resume and reveals
            // the next button, anything else shows play.
            if (player.isPlaying()) {
                pauseButton.setImageResource(R.mipmap.ic_media_pause);
                nextButton.setVisibility(GONE);
            } else if (isCompleted()) {
                pauseButton.setImageResource(R.mipmap.ic_media_resume);
                nextButton.setVisibility(VISIBLE);
            } else {
                pauseButton.setImageResource(R.mipmap.ic_media_play);
                nextButton.setVisibility(GONE);
            }
        }
    }

    public final void initControls(View v) {
        pauseButton = v.findViewById(R.id.pause);
        nextButton = v.findViewById(R.id.next);
        //按钮为隐藏按钮
        fullscreenButton = v.findViewById(R.id.doorbell_fullscreen);

        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(playPauseListener);
        }
        if (scalable) {
            if (fullscreenButton != null) {
                fullscreenButton.setVisibility(VISIBLE);
                fullscreenButton.setOnClickListener(fullscreenListener);
            }
        } else {
            if (fullscreenButton != null) {
                fullscreenButton.setVisibility(GONE);
            }
        }
        // The bar only seeks when the layout supplies a SeekBar; a plain ProgressBar just displays
        // progress.
        progressBar = v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // A fixed 1000 step scale is shared by updateProgress, the seek listener and
            // isCompleted.
            progressBar.setMax(1000);
        }

        durationView = v.findViewById(R.id.time);
        currentTimeView = v.findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        // Numbers are formatted in the default locale.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    public final void disablePauseIfUnsupported() {
        try {
            // If the player cannot pause, the pause button is disabled; the catch covers player
            // classes built against an interface without canPause.
            if (pauseButton != null && player != null && !player.canPause()) {
                pauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }
    }

    public final String stringForTime(int timeMs) {
        // Example: 3723000 ms gives 3723 s, then 1 h 2 min 3 s and "1:02:03"; 65000 ms gives
        // "01:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a root is passed, inflate attaches the layout to this view and returns this
        // controller itself, so controllerView and the touch listener refer to this FrameLayout.
        controllerView = inflate.inflate(R.layout.layout_doorbell_media_controller, this);
        controllerView.setOnTouchListener(touchListener);
        initControls(controllerView);
    }

    /**
     * Shared between touchListener and onTouchEvent so that a tap which hid the bar does not
     * reshow it on release.
     */
    boolean handled = false;
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Runs before onTouchEvent; a down while showing is consumed here, so onTouchEvent
            // sees only the later events of that gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN && showing) {
                hide();
                handled = true;
                return true;
            }
            return false;
        }
    };

    public final int updateProgress() {
        // Returning early while dragging keeps the refresh from moving the thumb under the user's
        // finger.
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage 0 to 100 is scaled by 10 to match the 1000 step maximum.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (durationView != null)
            durationView.setText(stringForTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(stringForTime(position));
        return position;
    }

    public void show(int timeout) {
        // Focus, pause support and the first progress update happen only on the change from hidden
        // to shown.
        if (!showing) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            disablePauseIfUnsupported();
            showing = true;
        }
        updatePausePlay();
        updateBackButton();
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        durationView.setVisibility(VISIBLE);
        currentTimeView.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        pauseButton.setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onShow(true);
        }
        // Starts the refresh loop at once rather than after a second.
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        Message msg = handler.obtainMessage(MESSAGE_FADE_OUT);
        if (timeout != 0) {
            // Removing the pending fade-out first leaves only one queued, so each call restarts
            // the countdown.
            handler.removeMessages(MESSAGE_FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Times are in milliseconds, as stringForTime and the seek mapping assume.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        void closePlayer();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void setFullscreen(boolean fullscreen);

        void setFullscreen(boolean fullscreen, int rotation);
    }

    public interface MediaPlayerControlVisibilityListener {
        /**
         * Receives true from show and showComplete and false from hide.
         */
        void onShow(boolean visibility);
    }
}
