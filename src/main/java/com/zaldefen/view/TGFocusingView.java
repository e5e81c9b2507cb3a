/*
 * Two-button lens focus control: inflates layout_focus and forwards clicks, long presses and
 * touches on the far and near buttons to an OnFocusTouchListener. A long press sends a lens
 * command (0x1A far, 0x19 near) and records it in ptzCmd. A click sends +1 or -1, or sends a stop
 * instead when isSendPTZCmd is set, then clears both. Because onLongClick returns false, Android
 * still delivers onClick when the held button is released, so each long press ends in
 * handleShortPress. onTouch swaps the pressed and normal backgrounds and reports press state on
 * its own.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGLog;

public class TGFocusingView extends RelativeLayout implements  View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    public static final String TAG = "TGFocusingView";
    public static final int TCIC_LENS_FOCAL_FAR = 0x1A;
    public static final int TCIC_LENS_FOCAL_NEAR = 0x19;

    protected ImageView topButton;
    protected ImageView bottomButton;
    /**
     * Command code of the long press in progress; -1 when none is active.
     */
    protected int ptzCmd = -1;
    /**
     * Set from outside through setSendFocusCmd; when true, the next click sends onStopCmd instead
     * of a short command, and it is cleared right after.
     */
    protected boolean isSendPTZCmd = false;

    public void setFocusTouchListener(OnFocusTouchListener focusTouchListener){
        this.focusTouchListener = focusTouchListener;
    }

    public void setSendFocusCmd(boolean isSendPTZCmd){
        this.isSendPTZCmd = isSendPTZCmd;
    }

    public OnFocusTouchListener focusTouchListener;


    public interface OnFocusTouchListener{
        void onLongCmd(int cmd);
        void onShortCmd(int cmd);
        void onTouch(boolean isRelease, boolean isPlus);
        void onStopCmd();
    }

    public TGFocusingView(Context context) {
        super(context);
        initViews(context);
    }

    public TGFocusingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGFocusingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_focus, this, true);
        topButton = inflate.findViewById(R.id.iv_zoom_far);
        bottomButton = inflate.findViewById(R.id.iv_zoom_near);
        topButton.setOnClickListener(this);
        topButton.setOnTouchListener(this);
        topButton.setOnLongClickListener(this);
        TextView tvFocusTip = inflate.findViewById(R.id.tv_focus_tip);
        // The focus tip is shown only for a simplified-Chinese locale.
        if (LanguageUtils.isSimChinese(context)){
            tvFocusTip.setVisibility(VISIBLE);
        }else {
            tvFocusTip.setVisibility(GONE);
        }
        bottomButton.setOnClickListener(this);
        bottomButton.setOnTouchListener(this);
        bottomButton.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        TGLog.d(TAG, "onClick id = " + id);
        if (id == R.id.iv_zoom_far){
            handleShortPress(1);
        } else if (id == R.id.iv_zoom_near) {
            handleShortPress(-1);
        }
    }

    /**
     * Does nothing without a listener, so neither flag is reset then; otherwise each click clears
     * isSendPTZCmd and ptzCmd, ending any tracked long command.
     */
    public final void handleShortPress(int commandCode) {
        if (focusTouchListener != null){
            if (isSendPTZCmd){
                TGLog.d(TAG, "onStopCmd ptzCmd");
                focusTouchListener.onStopCmd();
            }else {
                focusTouchListener.onShortCmd(commandCode);
            }
            isSendPTZCmd = false;
            // Logged under the tag PtzControlView rather than TAG.
            TGLog.d("PtzControlView", "sendShortCmd = " + commandCode);
            ptzCmd = -1;
        }
    }

    /**
     * First long press starts a command; a repeat with the same code sends nothing. A different
     * code stops the old one and starts the new one, for example far (0x1A) then near gives
     * onStopCmd and then onLongCmd(0x19).
     */
    public final void handleLongPress(int commandCode){
        if (focusTouchListener != null) {
            if (ptzCmd == -1){
                ptzCmd = commandCode;
                focusTouchListener.onLongCmd(commandCode);
            }else {
                if (commandCode != ptzCmd){
                    ptzCmd = commandCode;
                    focusTouchListener.onStopCmd();
                    focusTouchListener.onLongCmd(ptzCmd);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        TGLog.d(TAG, "onLongClick");
        int id = v.getId();
        TGLog.d(TAG, "onClick id = " + id);
        if (id == R.id.iv_zoom_far){
            handleLongPress(TCIC_LENS_FOCAL_FAR);
        } else if (id == R.id.iv_zoom_near) {
            handleLongPress(TCIC_LENS_FOCAL_NEAR);
        }
        // Returning false leaves the long press unconsumed, which is what lets onClick follow on
        // release.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // Pressed state uses the gray variant of each button's rounded background; the near button
        // is the bottom shape and the far button is the top shape.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(id == R.id.iv_zoom_near ? R.drawable.btn_background_white_bottom_gray_r10 : R.drawable.btn_background_white_top_gray_r10);
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            v.setBackgroundResource(id == R.id.iv_zoom_near ? R.drawable.btn_background_white_bottom_r10 : R.drawable.btn_background_white_top_r10);
        }
        // isRelease is true only for ACTION_UP, so DOWN, MOVE and CANCEL all report false; isPlus
        // is true for the far button. A CANCEL also leaves the gray background in place.
        if (focusTouchListener != null)
        focusTouchListener.onTouch(event.getAction() == MotionEvent.ACTION_UP, id == R.id.iv_zoom_far);
        // Not consuming the touch lets the view's own click and long-click detection run.
        return false;
    }
}
