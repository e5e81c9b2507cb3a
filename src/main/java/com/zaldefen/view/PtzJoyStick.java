/*
 * Draws a round joystick image and turns touches on its CircleConsoleView into command calls on
 * the listener held by PtzView. Press and release handling matches PtzControlView, but a single
 * image changes per direction instead of separate arrow icons. The constructors run initView,
 * which inflates the layout, registers this view as the console's listener, installs the touch
 * handler and hides a reset button that forwards to resetListener. onDirectionChanged starts or
 * switches a long command tracked in ptzCmd, and resizeJoyStick is posted to run once sizes are
 * measured.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.DimenUtil;
import com.tg.appcommon.android.TGLog;
import com.widget.CircleConsoleView;

public class PtzJoyStick extends PtzView implements CircleConsoleView.OnCircleConsoleViewTouchListener {

    public static final String TAG = "PtzJoyStick";

    /**
     * Passed through DimenUtil.dp2px in resizeJoyStick; the joystick takes that size only when the
     * view is larger in both dimensions.
     */
    public static final int PRESET_CIRCLE_SIZE         = 200;

    public CircleConsoleView circleConsole;
    public ImageView joyStickImageView;
    /**
     * {x, y} of the finger from the last DOWN or MOVE, or null when no finger is down;
     * onDirectionChanged shows the plain joystick image while it is null.
     */
    public float[] touchPosition;
    /**
     * Invoked by the reset button's click when not null.
     */
    public OnResetListener resetListener;

    public PtzJoyStick(Context context) {
        super(context);
        initView(context);
    }

    public PtzJoyStick(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PtzJoyStick(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        @SuppressLint("InflateParams") View rootView = LayoutInflater.from(context).inflate(R.layout.layout_ptz_joy_stick, null);
        addView(rootView);
        joyStickImageView = rootView.findViewById(R.id.iv_ptz_control);
        Log.i("PTZ_VIEW_TAG", "initView: start ...");
        // Runs after joyStickImageView is found, because scheduleResize does nothing while it is
        // null.
        scheduleResize();

        circleConsole = rootView.findViewById(R.id.circleConsoleView);
        circleConsole.setHandleReaction(this);
        circleConsole.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When not clickable the event is consumed with no effect, so the console never
                // sees the touch.
                if (isClickable()) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_DOWN:
                            touchPosition = new float[2];
                            touchPosition[0] = motionEvent.getX();
                            touchPosition[1] = motionEvent.getY();
                            circleConsole.invalidate();
                            return true;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            touchPosition = null;
                            joyStickImageView.setImageResource(R.drawable.ptz_joy_stick);
                            circleConsole.invalidate();
                            TGLog.d(PtzControlView.TAG, "onStopCmd onPtzControlTouchListener = " + onPtzControlTouchListener + " isSendPTZCmd = " + isSendPTZCmd + " ptzCmd = " + ptzCmd);
                            if (onPtzControlTouchListener != null) {
                                // While isSendPTZCmd is set the running command is stopped;
                                // otherwise a completed press sends ptzCmd as a short command, and
                                // a cancelled press stops any held direction. In every case ptzCmd
                                // returns to -1 afterwards.
                                if (isSendPTZCmd) {
                                    TGLog.d(PtzControlView.TAG, "onStopCmd ptzCmd");
                                    onPtzControlTouchListener.onStopCmd();
                                }else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    TGLog.d(PtzControlView.TAG, "onShortCmd1 ptzCmd = " + ptzCmd);
                                    onPtzControlTouchListener.onShortCmd(ptzCmd);
                                } else if (ptzCmd != -1) {
                                    TGLog.d(PtzControlView.TAG, "onStopCmd cancel ptzCmd = " + ptzCmd);
                                    onPtzControlTouchListener.onStopCmd();
                                }
                                isSendPTZCmd = false;
                                TGLog.d(PtzControlView.TAG, "isSendPTZCmd === false");
                                ptzCmd = -1;
                            }
                            return true;
                    }
                    return false;
                } else {
                    return true;
                }
            }
        });
        circleConsole.setOnLongClickListener(this::onCircleLongClick);

        // The button is hidden here; its listener forwards to resetListener only when one is set.
        rootView.findViewById(R.id.reset).setVisibility(GONE);
        rootView.findViewById(R.id.reset).setOnClickListener(v -> {
            if (resetListener != null) {
                resetListener.onReset();
            }
        });
    }

    /**
     * Posts resizeJoyStick to the image view's message queue so it runs later on the UI thread,
     * when measured sizes can be read.
     */
    private void scheduleResize(){
        Log.i("PTZ_VIEW_TAG", "resizeCircle ... ");
        if(joyStickImageView == null){
            Log.i("PTZ_VIEW_TAG", "resizeCircle view is null");
            return;
        }
        joyStickImageView.post(PtzJoyStick.this::resizeJoyStick);
    }

    /**
     * Padding and fit settings play no part here. The side is the preset size when the view
     * exceeds it in both dimensions, otherwise the image's measured height. Example, if dp2px
     * returns 400: a 1080 by 600 view gives 400, and a 1080 by 300 view with a 280 px tall image
     * gives 280.
     */
    public final void resizeJoyStick() {
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        int presetCircleSize = DimenUtil.dp2px(getContext(), PRESET_CIRCLE_SIZE);
        boolean shouldUsePreset = parentHeight > presetCircleSize &&  parentWidth > presetCircleSize;

        Log.i("PTZ_VIEW_TAG", "resizeCircle ...presetCircleSize  "+ presetCircleSize);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...parent width "+ parentWidth);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...parent height  "+ parentHeight);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...shouldUsePreset  "+ shouldUsePreset);

        int height = joyStickImageView.getMeasuredHeight();
        // Zero before the first measure pass; the resize is skipped until the next scheduleResize,
        // e.g. when the view becomes visible.
        if (height <= 0) {
            Log.i("PTZ_VIEW_TAG", "resizeCircle:height = 0 , skip ...");
            return;
        }

        Log.i("PTZ_VIEW_TAG", "resizeCircle: height = " + height);
        // The cast requires joyStickImageView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) joyStickImageView.getLayoutParams();
        lp.width = shouldUsePreset ? presetCircleSize : height;
        lp.height = shouldUsePreset ? presetCircleSize : height;
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...lp.width  "+ lp.width);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...lp.height  "+ lp.height);
        joyStickImageView.setLayoutParams(lp);
        int margin = (int) (lp.width * 0.15);
        Log.i("PTZ_VIEW_TAG", "resizeCircle: margin = " + margin);
    }

    /**
     * Sends the current ptzCmd as a short command and returns false, so the long click is reported
     * as not consumed.
     */
    private boolean onCircleLongClick(View v) {
        TGLog.d(PtzControlView.TAG, "circleConsoleView.setOnLongClickListener onShortCmd");
        onPtzControlTouchListener.onShortCmd(ptzCmd);
        return false;
    }

    /**
     * Returns the array from the last DOWN or MOVE; later events replace the field instead of
     * writing into it.
     */
    @Override
    public float[] getTouchPosition() {
        return touchPosition;
    }

    /**
     * Direction 1 gives command 3 with the left image, 3 gives 1 with top, 2 gives 6 with right,
     * and 4 gives 2 with down. Any other value leaves cmd at 0 and the image unchanged, and
     * nothing runs when no listener is set.
     */
    @Override
    public void onDirectionChanged(int direction) {
        if (onPtzControlTouchListener != null) {
            int cmd = 0;
            switch (direction) {
                case 1:
                    if (touchPosition == null) {
                        joyStickImageView.setImageResource(R.drawable.ptz_joy_stick);
                    } else {
                        joyStickImageView.setImageResource(R.drawable.ptz_joy_stick_left);
                    }
                    cmd = 3;
                    break;

                case 3:
                    if (touchPosition == null) {
                        joyStickImageView.setImageResource(R.drawable.ptz_joy_stick);
                    } else {
                        joyStickImageView.setImageResource(R.drawable.ptz_joy_stick_top);
                    }
                    cmd = 1;
                    break;

                case 2:
                    if (touchPosition == null) {
                        joyStickImageView.setImageResource(R.drawable.ptz_joy_stick);
                    } else {
                        joyStickImageView.setImageResource(R.drawable.ptz_joy_stick_right);
                    }
                    cmd = 6;
                    break;

                case 4:
                    if (touchPosition == null) {
                        joyStickImageView.setImageResource(R.drawable.ptz_joy_stick);
                    } else {
                        joyStickImageView.setImageResource(R.drawable.ptz_joy_stick_down);
                    }
                    cmd = 2;
                    break;
            }
            TGLog.d(TAG, "cmd = " + cmd);
            // Example: directions 2 then 4 in one press call onLongCmd(6), then onStopCmd and
            // onLongCmd(2); a repeated 4 sends nothing because cmd equals ptzCmd.
            if (ptzCmd == -1) {
                ptzCmd = cmd;
                TGLog.d(PtzControlView.TAG, "onLongCmd cmd =" + cmd);
                onPtzControlTouchListener.onLongCmd(ptzCmd);
            } else {
                if (cmd != ptzCmd) {
                    ptzCmd = cmd;
                    TGLog.d(PtzControlView.TAG, "onLongCmd2 cmd =" + cmd);
                    onPtzControlTouchListener.onStopCmd();
                    onPtzControlTouchListener.onLongCmd(ptzCmd);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; null turns the reset callback off.
     */
    public void setOnResetListener(OnResetListener listener) {
        this.resetListener =  listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // reset size while visibility changes to VISIBLE
            scheduleResize();
        }
    }



    /**
     * Callback for the reset button wired in initView.
     */
    public interface OnResetListener {
        void onReset();
    }

}
