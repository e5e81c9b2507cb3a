/*
 * A touch-driven pan-tilt control panel that tracks whether a gesture is in progress and
 * guarantees the listener gets an onStopCmd when the panel is detached or hidden mid-gesture.
 * dispatchTouchEvent sets the touching flag on down and clears it after up or cancel. The detach
 * and visibility callbacks route through forceStopCmd, which acts only while that flag is set and
 * then resets the command state. In landscape the four direction icons are hidden but still take
 * up layout space.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.tg.appcommon.android.TGLog;

public class PtzView extends RelativeLayout {
    public static final int AVIOCTRL_PTZ_STOP = 0;
    public static final int AVIOCTRL_PTZ_UP = AVIOCTRL_PTZ_STOP + 1;
    public static final int AVIOCTRL_PTZ_DOWN = AVIOCTRL_PTZ_STOP + 2;
    public static final int AVIOCTRL_PTZ_LEFT = AVIOCTRL_PTZ_STOP + 3;
    public static final int AVIOCTRL_PTZ_RIGHT = AVIOCTRL_PTZ_STOP + 6;

    protected ImageView topIcon;
    protected ImageView leftIcon;
    protected ImageView rightIcon;
    protected ImageView downIcon;
    /**
     * Reset to false by forceStopCmd, so a gesture cut short by hiding does not leave a
     * send-in-progress state behind.
     */
    protected boolean isSendPTZCmd = false;
    /**
     * -1 means no active command and is the value forceStopCmd restores.
     */
    protected int ptzCmd = -1;
    protected OnPtzControlTouchListener onPtzControlTouchListener;
    protected boolean mIsLandscape;
    /**
     * Private and set only by dispatchTouchEvent, so it is true from a down event until the
     * matching up or cancel has been dispatched to children.
     */
    private boolean isPtzTouching;

    public PtzView(Context context) {
        super(context);
    }

    public PtzView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PtzView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isPtzTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flag is cleared only after children have handled the up or cancel. Any
                // forceStopCmd triggered during that dispatch therefore still sees an active
                // gesture.
                boolean handled = super.dispatchTouchEvent(ev);
                isPtzTouching = false;
                return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        // Called before super so the listener is told to stop while the view is still attached.
        forceStopCmd("detached from window");
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // Only this view's own visibility counts here. Changes reported for ancestors are handled
        // by the window visibility callback or simply passed on.
        if (changedView == this && visibility != VISIBLE) {
            forceStopCmd("view visibility=" + visibility);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if (visibility != VISIBLE) {
            forceStopCmd("window visibility=" + visibility);
        }
        super.onWindowVisibilityChanged(visibility);
    }


    /**
     * Icons are shown only in portrait.
     */
    public void setLandscape(boolean landscape) {
        this.mIsLandscape = landscape;
        setIconsVisible(!landscape);
    }

    public void setOnPtzControlTouchListener(OnPtzControlTouchListener onPtzControlTouchListener) {
        this.onPtzControlTouchListener = onPtzControlTouchListener;
    }

    public void setSendPTZCmd(boolean sendPTZCmd) {
        isSendPTZCmd = sendPTZCmd;
        TGLog.d(PtzControlView.TAG, "setSendPTZCmd ：" + isSendPTZCmd);
    }

    /**
     * Does nothing unless a touch is in progress, so repeated hide, detach and window events fire
     * at most one onStopCmd per gesture. The listener is notified before the flags are cleared.
     */
    public final void forceStopCmd(String reason) {
        if (!isPtzTouching) {
            return;
        }
        TGLog.i(PtzControlView.TAG, "force onStopCmd because PTZ became invisible: " + reason);
        if (onPtzControlTouchListener != null) {
            onPtzControlTouchListener.onStopCmd();
        }
        isPtzTouching = false;
        isSendPTZCmd = false;
        ptzCmd = -1;
    }

    /**
     * Hidden icons use INVISIBLE rather than GONE, so the RelativeLayout keeps their space. Any
     * icon that is still null is skipped.
     */
    public final void setIconsVisible(boolean visible) {
        if (visible) {
            if (topIcon != null) topIcon.setVisibility(View.VISIBLE);
            if (downIcon != null) downIcon.setVisibility(View.VISIBLE);
            if (leftIcon != null) leftIcon.setVisibility(View.VISIBLE);
            if (rightIcon != null) rightIcon.setVisibility(View.VISIBLE);
        } else {
            if (topIcon != null) topIcon.setVisibility(View.INVISIBLE);
            if (downIcon != null) downIcon.setVisibility(View.INVISIBLE);
            if (leftIcon != null) leftIcon.setVisibility(View.INVISIBLE);
            if (rightIcon != null) rightIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setImageView(@DrawableRes int id) {

    }

    public interface OnPtzControlTouchListener {
        void onShortCmd(int cmd);

        void onLongCmd(int cmd);

        void onStopCmd();
    }
}
