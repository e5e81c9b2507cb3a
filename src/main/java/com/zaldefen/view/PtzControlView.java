/*
 * Draws a round pan-tilt pad and turns touches on its CircleConsoleView into command calls on the
 * listener held by PtzView. Each constructor runs initView, which inflates the layout, finds the
 * background image and four arrow icons, registers this view as the console's listener and
 * installs touch handling. Touches store the finger position in touchPosition. Direction callbacks
 * arrive in onDirectionChanged, which highlights the matching arrow and starts or switches a long
 * command. Lifting the finger stops or completes that command and resets ptzCmd to -1, while
 * resizing is always posted through scheduleResize so resizeCircle can read measured sizes.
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

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.DimenUtil;
import com.tg.appcommon.android.TGLog;
import com.widget.CircleConsoleView;

public class PtzControlView extends PtzView implements CircleConsoleView.OnCircleConsoleViewTouchListener {
    public static final String TAG = "PtzControlView";
    
    /**
     * Passed through DimenUtil.dp2px in resizeCircle; the result caps the pad when
     * fitAvailableSpace is set.
     */
    public static final int PRESET_CIRCLE_SIZE         = 200;

    public CircleConsoleView circleConsole;
    /**
     * Last finger position on the console as {x, y}, replaced by a fresh array on each DOWN or
     * MOVE and set to null on UP or CANCEL; onDirectionChanged shows the idle, unhighlighted
     * images while it is null.
     */
    public float[] touchPosition;
    public ImageView controlImageView;
    /**
     * When true, resizeCircle caps the pad at the preset size instead of falling back to the
     * image's own height; change it through setFitAvailableSpace so that a resize is scheduled.
     */
    public boolean fitAvailableSpace;

    /**
     * All three constructors call initView right after super, so the child views are found before
     * the constructor returns.
     */
    public PtzControlView(Context context) {
        super(context);
        initView(context);
    }

    public PtzControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public PtzControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns the array stored by the last DOWN or MOVE; later events replace the field rather
     * than writing into this array.
     */
    @Override
    public float[] getTouchPosition() {
        return touchPosition;
    }

    /**
     * Maps a console direction to a command code and updates the images: 1 gives 3 with the left
     * highlight, 3 gives 1 with top, 2 gives 6 with right, 4 gives 2 with bottom, and any other
     * value leaves cmd at 0 with the images untouched. In portrait each branch sets all four arrow
     * icons, so an earlier highlight is cleared, while landscape only swaps the background.
     * Nothing runs when no listener is set.
     */
    @Override
    public void onDirectionChanged(int direction) {
        if (onPtzControlTouchListener != null) {
            int cmd = 0;
            switch (direction) {
                case 1:
                    if (mIsLandscape) {
                        if (touchPosition == null) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land_left);
                        }
                    } else {
                        if (touchPosition == null) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new_left);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_main_color);
                        }
                        rightIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                        topIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                        downIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                    }
                    cmd = 3;
                    break;

                case 3:
                    if (mIsLandscape) {
                        if (touchPosition == null) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land_top);
                        }
                    } else {
                        if (touchPosition == null) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                            rightIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                            topIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new_top);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                            rightIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                            topIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
                        }
                        downIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                    }
                    cmd = 1;
                    break;

                case 2:
                    if (mIsLandscape) {
                        if (touchPosition == null) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land_right);
                        }
                    } else {
                        if (touchPosition == null) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                            rightIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new_right);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                            rightIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_main_color);
                        }
                        topIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                        downIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                    }
                    cmd = 6;
                    break;

                case 4:
                    if (mIsLandscape) {
                        if (touchPosition == null) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land_bottom);
                        }
                    } else {
                        if (touchPosition == null) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                            rightIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                            topIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                            downIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new_bottom);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                            rightIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                            topIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                            downIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_main_color);
                        }
                    }
                    cmd = 2;
                    break;
            }
            TGLog.d(TAG, "cmd = " + cmd);
            // ptzCmd of -1 means no command is running, so the first direction of a press starts
            // one. Example: directions 1 then 3 in one press call onLongCmd(3), then onStopCmd and
            // onLongCmd(1); a repeated 3 sends nothing more because cmd equals ptzCmd.
            if (ptzCmd == -1) {
                ptzCmd = cmd;
                TGLog.d(TAG, "onLongCmd cmd =" + cmd);
                onPtzControlTouchListener.onLongCmd(ptzCmd);
            } else {
                if (cmd != ptzCmd) {
                    ptzCmd = cmd;
                    TGLog.d(TAG, "onLongCmd2 cmd =" + cmd);
                    onPtzControlTouchListener.onStopCmd();
                    onPtzControlTouchListener.onLongCmd(ptzCmd);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(Context context) {
        // Inflating with a null parent drops any layout_ attributes declared on the layout's root
        // before addView attaches it.
        @SuppressLint("InflateParams") View rootView = LayoutInflater.from(context).inflate(com.module.commonui.R.layout.layout_ptz_control, null);
        addView(rootView);

        controlImageView = rootView.findViewById(com.module.commonui.R.id.iv_ptz_control);

        topIcon = rootView.findViewById(com.module.commonui.R.id.ic_up);
        downIcon = rootView.findViewById(com.module.commonui.R.id.ic_down);
        leftIcon = rootView.findViewById(com.module.commonui.R.id.ic_left);
        rightIcon = rootView.findViewById(com.module.commonui.R.id.ic_right);
        Log.i("PTZ_VIEW_TAG", "initView: start ...");
        // Runs after controlImageView is found, because scheduleResize returns without posting
        // while it is null.
        scheduleResize();

        circleConsole = rootView.findViewById(com.module.commonui.R.id.circleConsoleView);
        // Registers this view as the console's OnCircleConsoleViewTouchListener, the interface
        // this class implements, so the console calls back into it.
        circleConsole.setHandleReaction(this);
        circleConsole.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A non-clickable view still consumes every event, so the console sees no touches
                // and no commands are sent.
                if (!isClickable()) {
                    return true;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        // A new array per event; invalidate asks the console to redraw for the new
                        // position.
                        touchPosition = new float[2];
                        touchPosition[0] = motionEvent.getX();
                        touchPosition[1] = motionEvent.getY();
                        circleConsole.invalidate();
                        return true;
                    // ACTION_UP or ACTION_CANCEL ends a press here. Any other action falls through
                    // to return false and leaves touchPosition and ptzCmd as they were.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touchPosition = null;
                        if (mIsLandscape) {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_land);
                        } else {
                            controlImageView.setImageResource(R.mipmap.ptz_control_bg_new);
                            leftIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                            rightIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                            topIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                            downIcon.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                        }
                        circleConsole.invalidate();
                        TGLog.d(TAG, "onStopCmd onPtzControlTouchListener = " + onPtzControlTouchListener + " isSendPTZCmd = " + isSendPTZCmd + " ptzCmd = " + ptzCmd);
                        if (onPtzControlTouchListener != null) {
                            // If a long command is running, it is stopped. Otherwise a completed
                            // press counts as a short command, and ptzCmd may still be -1 if no
                            // direction was reported during the press; a cancelled press stops the
                            // direction it held.
                            if (isSendPTZCmd) {
                                TGLog.d(TAG, "onStopCmd ptzCmd");
                                onPtzControlTouchListener.onStopCmd();
                            }else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                TGLog.d(TAG, "onShortCmd1 ptzCmd = " + ptzCmd);
                                onPtzControlTouchListener.onShortCmd(ptzCmd);
                            } else if (ptzCmd != -1) {
                                TGLog.d(TAG, "onStopCmd cancel ptzCmd = " + ptzCmd);
                                onPtzControlTouchListener.onStopCmd();
                            }
                            // Both values are reset only inside this block, so with no listener
                            // ptzCmd keeps its last value into the next press.
                            isSendPTZCmd = false;
                            TGLog.d(TAG, "isSendPTZCmd === false");
                            ptzCmd = -1;
                        }
                        return true;
                }
                return false;
            }
        });
        // Sends the current ptzCmd as a short command; returning false reports the long click as
        // not consumed.
        circleConsole.setOnLongClickListener(v -> {
                    TGLog.d(TAG, "circleConsoleView.setOnLongClickListener onShortCmd");
                    onPtzControlTouchListener.onShortCmd(ptzCmd);
                    return false;
                }
        );
    }

    /**
     * Schedules a resize only when the value changes, so repeated calls with the same value do no
     * layout work.
     */
    public void setFitAvailableSpace(boolean fit) {
        if (fitAvailableSpace != fit) {
            fitAvailableSpace = fit;
            scheduleResize();
        }
    }

    /**
     * Replaces only the background image; a later direction callback or release sets it back to
     * one of the fixed images.
     */
    @Override
    public void setImageView(@DrawableRes int res) {
        controlImageView.setImageResource(res);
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
     * Posts resizeCircle to controlImageView's message queue so it runs later on the UI thread,
     * when measured sizes can be read. It returns without posting while controlImageView is still
     * null, as when it is called before initView has found it.
     */
    public final void scheduleResize() {
        Log.i("PTZ_VIEW_TAG", "resizeCircle ... ");
        if (controlImageView == null) {
            Log.i("PTZ_VIEW_TAG", "resizeCircle view is null");
            return;
        }
        controlImageView.post(PtzControlView.this::resizeCircle);
    }

    /**
     * Makes the background a square and insets the arrows from its edges. Example, if dp2px
     * returns 400 and the view is 1080 by 600 px with no padding: maxSize starts at 600 and
     * becomes 400 with fitAvailableSpace. Without it, the size stays 600 because both sides exceed
     * 400. At 1080 by 300 shouldUsePreset is false, so fit gives 300, and no fit falls back to the
     * image's measured height.
     */
    public final void resizeCircle() {
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        int presetCircleSize = DimenUtil.dp2px(getContext(), PRESET_CIRCLE_SIZE);
        boolean shouldUsePreset = parentHeight > presetCircleSize && parentWidth > presetCircleSize;

        Log.i("PTZ_VIEW_TAG", "resizeCircle ...presetCircleSize  " + presetCircleSize);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...parent width " + parentWidth);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...parent height  " + parentHeight);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...shouldUsePreset  " + shouldUsePreset);

        // Read before the params change, so this is the height from the last measure pass.
        int height = controlImageView.getMeasuredHeight();
        int maxSize = Math.min(parentWidth - getPaddingLeft() - getPaddingRight(), parentHeight - getPaddingTop() - getPaddingBottom());
        if (fitAvailableSpace) {
            maxSize = Math.min(presetCircleSize, maxSize);
        } else if (!shouldUsePreset) {
            maxSize = height;
        }
        // Zero or negative when nothing has been measured yet or padding exceeds the size; the
        // resize is then skipped until the next scheduleResize.
        if (maxSize <= 0) {
            Log.i("PTZ_VIEW_TAG", "resizeCircle:height = 0 , skip ...");
            return;
        }

        Log.i("PTZ_VIEW_TAG", "resizeCircle: targetSize = " + maxSize + ", fitAvailableSpace = " + fitAvailableSpace);
        // The casts here and below require the image and the four icons to be children of a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) controlImageView.getLayoutParams();
        lp.width = maxSize;
        lp.height = maxSize;
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...lp.width  " + lp.width);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...lp.height  " + lp.height);
        controlImageView.setLayoutParams(lp);

        // Each arrow is inset from its edge by 15% of the square's side, e.g. 60 px for a 400 px
        // pad; only margins change, so alignment still comes from the layout.
        int margin = (int) (lp.width * 0.15);
        Log.i("PTZ_VIEW_TAG", "resizeCircle: margin = " + margin);
        RelativeLayout.LayoutParams topIconLp = (RelativeLayout.LayoutParams) topIcon.getLayoutParams();
        topIconLp.topMargin = margin;
        topIcon.setLayoutParams(topIconLp);

        RelativeLayout.LayoutParams leftIconLp = (RelativeLayout.LayoutParams) leftIcon.getLayoutParams();
        leftIconLp.leftMargin = margin;
        leftIcon.setLayoutParams(leftIconLp);
        RelativeLayout.LayoutParams rightIconLp = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
        rightIconLp.rightMargin = margin;
        rightIcon.setLayoutParams(rightIconLp);
        RelativeLayout.LayoutParams downIconLp = (RelativeLayout.LayoutParams) downIcon.getLayoutParams();
        downIconLp.bottomMargin = margin;
        downIcon.setLayoutParams(downIconLp);
    }
}
