/*
 * A round direction pad that turns touches on a CircleConsoleView into pan-tilt command codes for
 * an OnPtzControlTouchListener. The inner touch listener stores the finger position in
 * mTouchPosition, which is exposed through getTouchPosition, and then asks the console to redraw.
 * This view is registered as the console's handler, and the console reports a direction through
 * onDirectionChanged. That method swaps the background image to match and sends onLongCmd when a
 * press first takes a direction, or onStopCmd then onLongCmd when the direction changes. On
 * release or cancel the background is reset, a stop or short command is sent, and ptzCmd goes back
 * to -1 so the next press starts fresh.
 */
package com.tg.app.widget;

import com.widget.CircleConsoleView;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tg.app.R;
import com.tg.appcommon.android.TGLog;

public class PtzControlView extends RelativeLayout implements CircleConsoleView.OnCircleConsoleViewTouchListener {

    private static final String TAG = PtzControlView.class.getSimpleName();

    private ImageView mImageView;
    /**
     * Chooses between the landscape ("land") and portrait ("new") background images; it should be
     * set before touches so the highlight images match the layout.
     */
    private boolean mIsLandscape;
    /**
     * Last finger x and y on the console, or null while no finger is down; onDirectionChanged
     * shows the neutral background when it is null.
     */
    private float[] mTouchPosition;
    private CircleConsoleView circleConsoleView;
    /**
     * Only set from outside through setSendPTZCmd; if it is true at release, a stop is sent
     * instead of a short command, and it is reset to false after the release.
     */
    private boolean isSendPTZCmd = false;
    /**
     * -1 means the current press has no direction yet; otherwise it holds the code last passed to
     * onLongCmd.
     */
    private int ptzCmd = -1;
    /**
     * While this is null, direction changes return early, and a release neither sends commands nor
     * resets isSendPTZCmd or ptzCmd.
     */
    private OnPtzControlTouchListener onPtzControlTouchListener;

    public PtzControlView(Context context) {
        super(context);
        initView(context);
    }

    public PtzControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PtzControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setLandscape(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    public void setOnPtzControlTouchListener(OnPtzControlTouchListener onPtzControlTouchListener) {
        this.onPtzControlTouchListener = onPtzControlTouchListener;
    }

    public void setSendPTZCmd(boolean sendPTZCmd) {
        isSendPTZCmd = sendPTZCmd;
    }

    /**
     * The next direction change or release replaces this image again.
     */
    public void setImageView(int res) {
        mImageView.setImageResource(res);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ptz_control, null);
        this.addView(view);
        mImageView = view.findViewById(R.id.iv_ptz_control);
        circleConsoleView = view.findViewById(R.id.circleConsoleView);
        // Makes the console call back into getTouchPosition and onDirectionChanged on this view.
        circleConsoleView.setHandleReaction(this);
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the outer view is not clickable, every touch is consumed here with no
                // position update and no command.
                if (!PtzControlView.this.isClickable()) return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        // A new array is stored for each event, and invalidate makes the console
                        // redraw from it.
                        mTouchPosition = new float[]{x, y};
                        circleConsoleView.invalidate();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // The position is cleared before the redraw so the console draws no touch,
                        // and any direction callback during it picks the neutral background.
                        mTouchPosition = null;
                        if (mIsLandscape) {
                            mImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                        } else {
                            mImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                        }
                        circleConsoleView.invalidate();
                        if (onPtzControlTouchListener != null) {
                            // If a long command was flagged as sent, it must be stopped. Otherwise
                            // a completed press counts as a tap and sends the last direction code,
                            // which stays -1 if no direction was reported; a cancelled press stops
                            // the direction it held.
                            if (isSendPTZCmd) {
                                onPtzControlTouchListener.onStopCmd();
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                onPtzControlTouchListener.onShortCmd(ptzCmd);
                            } else if (ptzCmd != -1) {
                                onPtzControlTouchListener.onStopCmd();
                            }
                            // These resets run only when a listener exists, so each press starts
                            // with no direction and no send flag.
                            isSendPTZCmd = false;
                            ptzCmd = -1;
                        }
                        return true;
                }
                // Actions not listed, such as extra pointers, are left unconsumed.
                return false;
            }
        };
        circleConsoleView.setOnTouchListener(onTouchListener);
        // A long click sends the current code as a short command; returning false leaves the long
        // click unconsumed.
        circleConsoleView.setOnLongClickListener(view1 -> {
            if (onPtzControlTouchListener != null) {
                onPtzControlTouchListener.onShortCmd(ptzCmd);
            }
            return false;
        });
    }

    @Override
    public float[] getTouchPosition() {
        return mTouchPosition;
    }

    @Override
    public void onDirectionChanged(int direction) {
        if (onPtzControlTouchListener == null) {
            return;
        }
        int res = 0;
        switch (direction) {
            case 1:
                if (mIsLandscape) {
                    // With no finger down, the neutral image is shown even though a code is still
                    // computed.
                    if (mTouchPosition == null) {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                    } else {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_land_left);
                    }
                } else {
                    if (mTouchPosition == null) {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                    } else {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_new_left);
                    }
                }
                res = 3;
                break;
            case 2:
                if (mIsLandscape) {
                    if (mTouchPosition == null) {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                    } else {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_land_right);
                    }
                } else {
                    if (mTouchPosition == null) {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                    } else {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_new_right);
                    }
                }
                res = 6;
                break;
            case 3:
                if (mIsLandscape) {
                    if (mTouchPosition == null) {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                    } else {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_land_top);
                    }
                } else {
                    if (mTouchPosition == null) {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                    } else {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_new_top);
                    }
                }
                res = 1;
                break;
            case 4:
                if (mIsLandscape) {
                    if (mTouchPosition == null) {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                    } else {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_land_bottom);
                    }
                } else {
                    if (mTouchPosition == null) {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                    } else {
                        mImageView.setImageResource(R.mipmap.ptz_control_bg_new_bottom);
                    }
                }
                res = 2;
                break;
            default:
                break;
        }
        TGLog.d(TAG, "cmd = " + res);
        // If the same direction is repeated, nothing is sent. Example: a press reports direction 3
        // and then 1. The first call sets ptzCmd from -1 to 1 and sends onLongCmd(1). The second
        // computes 3, which is not 1, so it sends onStopCmd and then onLongCmd(3).
        if (ptzCmd == -1) {
            ptzCmd = res;
            onPtzControlTouchListener.onLongCmd(ptzCmd);
        } else if (res != ptzCmd) {
            ptzCmd = res;
            onPtzControlTouchListener.onStopCmd();
            onPtzControlTouchListener.onLongCmd(ptzCmd);
        }
    }

    /**
     * onLongCmd receives a code when a press takes a new direction, and onStopCmd follows it.
     * onShortCmd receives the code on a plain release or a long click, and that code can be -1.
     */
    public interface OnPtzControlTouchListener {
        void onLongCmd(int ptzCmd);

        void onStopCmd();

        void onShortCmd(int ptzCmd);
    }
}
