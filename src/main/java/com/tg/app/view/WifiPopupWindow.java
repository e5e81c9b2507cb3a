/*
 * A full-screen popup that shows setup tips. init has to be called after construction to fill in
 * the description text and wire up the close button and the dismiss handling. When the popup is
 * dismissed, it sets the host activity's window alpha back to fully opaque.
 */
package com.tg.app.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.app.R;

public class WifiPopupWindow extends PopupWindow {

    private View contentView;
    private Activity activity;

    public WifiPopupWindow(View contentView, Activity activity) {
        // The focusable flag passed here as true is later overridden to false by init.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.contentView = contentView;
        this.activity = activity;
    }

    public void init() {
        TextView tipsDesc = contentView.findViewById(R.id.tv_ap_tips_setup_two_content);
        // The string resource is a format pattern, and "AICAM" fills its placeholder.
        String desc = String.format(activity.getResources().getString(R.string.ap_tips_setup_two_description), "AICAM");
        tipsDesc.setText(desc);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (activity != null) {
                    // This restores full opacity on the activity window after dismissal, which
                    // undoes any dimming done to it while the popup was shown.
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 1.0f;
                    activity.getWindow().setAttributes(params);
                }
            }
        });
        // 将菜单隐藏事件关联到按钮点击事件
        contentView.findViewById(R.id.add_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setTouchable(true);
        // Touches outside the popup do not dismiss it, so the close button is the way out.
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal event dispatch.
                return false;
            }
        });
    }
}
