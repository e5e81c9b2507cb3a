/*
 * An EditText that always keeps its caret at the end of the text and ignores any touch-down
 * arriving within 500 ms of the previous one.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends androidx.appcompat.widget.AppCompatEditText {

    public long lastClickTime = 0;//记录上一次点击时间
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Every selection change is forced back to the end, so the user cannot place the cursor
        // mid-text or select a range.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //禁止頻繁點擊Edittext
            long currentTime = System.currentTimeMillis();
            // The time is updated even for blocked touches, so taps every 400 ms stay blocked
            // indefinitely; only a pause of at least 500 ms lets the next one through.
            if (currentTime - lastClickTime < 500) {
                //在点击保护时间内,屏蔽点击事件
                lastClickTime = currentTime;
                return true;
            }
            //记录这次点击时间
            lastClickTime = currentTime;
        }
        return super.onTouchEvent(event);
    }
}
