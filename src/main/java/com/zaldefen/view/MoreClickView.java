/*
 * Counts taps toward CLICK_COUNT and reports each one to a listener. Each press restarts a
 * one-second reset timer, and each release decrements the shared clickCount and passes the
 * remaining count to the listener. Five taps, each pressed within a second of the previous press,
 * report 4, 3, 2, 1 and then 0 with isFinish true.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.tg.appcommon.android.TGLog;

public class MoreClickView extends View {

    public int clickCount = CLICK_COUNT;
    public setOnMoreClickListener clickListener;

    public void setOnMoreClickListener(setOnMoreClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface setOnMoreClickListener {
        void onClick(int value,boolean isFinish);
    }

    public final static int CLICK_COUNT = 5;

    /**
     * The Handler uses the looper of the thread that constructs the view. Message 0 is the only
     * one it is sent, and handling it restores clickCount to the full target.
     */
    @SuppressLint("HandlerLeak")
    public final Handler resetHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clickCount = CLICK_COUNT;
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Cancelling the pending reset before posting a new one keeps at most one reset
            // queued, so the one-second window restarts on every press.
            resetHandler.removeMessages(0);
            resetHandler.sendEmptyMessageDelayed(0, 1000);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            clickCount --;
            TGLog.d("onTouchEvent "+clickCount);
            if(this.clickListener != null) {
                //click count 减到 0 时表示完成
                this.clickListener.onClick(clickCount,clickCount == 0);
            }

        }
        // Returning true claims the gesture so the view also receives the matching ACTION_UP.
        return true;
    }

    public MoreClickView(Context context) {
        super(context);
    }

    public MoreClickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
