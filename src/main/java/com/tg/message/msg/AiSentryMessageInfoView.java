/*
 * Message detail view for event messages, built on NewMessageInfoView's hooks. initOtherView binds
 * the description, root and recognition-error views. initOtherViewData shows the event's summary
 * description when it has one. adjustHeight waits for layout, then compares the root's screen
 * position with alertSettingTv and calls adjustViewHeight when isTopOverlapping says they overlap.
 * Tapping the recognition-error text opens the error feedback dialog.
 */
package com.tg.message.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.message.R;

public class AiSentryMessageInfoView extends NewMessageInfoView {

    public static final String TAG8= "AiSentryMessageInfoView";

    public TextView eventDescView;
    public View rootLayout;
    public AiSentryMessageInfoView(Context context) {
        super(context);
    }

    public AiSentryMessageInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AiSentryMessageInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        eventDescView = findViewById(R.id.tv_event_desc);
        // rootLayout is used by adjustHeight and checkTopOverlap, so initOtherView must run before
        // either.
        rootLayout = findViewById(R.id.rl_root);
        AppCompatTextView recognitionErrorTV = findViewById(R.id.tv_recognition_error);
        recognitionErrorTV.setOnClickListener(this::onRecognitionErrorClick);
    }

    @Override
    public void initOtherViewData() {
        // The description's visibility is only ever set to VISIBLE here; with no holder, no event
        // message or an empty summary it keeps its layout state.
        if (null != eventDescView) {
            MessageDataHolder msgHolder = messageDataHolder;
            if (null != msgHolder) {
                if (null != msgHolder.getEventMessage() && !StringUtils.isEmpty(msgHolder.getEventMessage().getSummaryDesc())){
                    eventDescView.setText(msgHolder.getEventMessage().getSummaryDesc());
                    eventDescView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //布局完成后检查顶部是否被遮挡，必要时调整高度
    @Override
    public void adjustHeight() {
        // post defers the check until after the current layout pass, so getLocationOnScreen and
        // getHeight return laid-out values instead of zeros.
        rootLayout.post(() -> {
            checkTopOverlap();
        });
    }

    @Override
    public int getLayoutResID() {
        return R.layout.layout_sentry_message_info;
    }

    /**
     * Reads the root's top y on screen and its height, plus the top y of alertSettingTv, and hands
     * all three to isTopOverlapping; nothing changes when it returns false.
     */
    public final void checkTopOverlap() {
        // 获取布局的左上角坐标
        int[] location = new int[2];
        rootLayout.getLocationOnScreen(location);
        int y = location[1];
        int height = rootLayout.getHeight();
        int[] location2 = new int[2];
        alertSettingTv.getLocationOnScreen(location2);
        TGLog.i(TAG8, "onGlobalLayout: yCoordinate = " + y + ", height = " + height + ", location2[1] = "+ location2[1] +", alertSettingTv.getHeight() = " + alertSettingTv.getHeight());
        if (isTopOverlapping(y,height,location2[1])) {
            // 布局顶部被遮挡了，这里可以调整布局的位置
            adjustViewHeight();
        }
    }

    /**
     * Takes a View so it fits View.OnClickListener and can be wired as a method reference.
     */
    public final void onRecognitionErrorClick(View v) {
        showErrorFeedbackDialog();
    }
}
