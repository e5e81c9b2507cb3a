/*
 * Extends the switch row with an optional small text mark, an optional left image and a delete
 * mode in which a check image takes the switch's place. Styled attributes are read once in
 * loadAttributes, then initViews finds the child views through the inherited mView and applies
 * those values; the one-argument constructor skips loadAttributes, so the field defaults apply. In
 * delete mode, checkState follows the check image, and changeImageState or setImageCheckState swap
 * its yes/no drawable. Outside delete mode, both calls leave checkState alone.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourcesUtil;

public class SettingItemSwitchViewEx extends SettingItemSwitchView {

    public String textMark;
    /**
     * Default mark size, kept when the attribute is absent; field initializers run after
     * super(...) returns, so this value is in place before loadAttributes uses it as the fallback.
     */
    public int textMarkSize = 10;
    public int textMarkColor;
    public ImageView leftImage;
    public boolean leftImageVisible;
    public boolean deleteMode = false;
    public boolean checkState = false;
    public TextView markView;
    public ImageView checkImage;



    public SettingItemSwitchViewEx(Context context) {
        super(context);
        initViews();
    }

    public SettingItemSwitchViewEx(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemSwitchViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be loaded before initViews, which copies these fields onto the child
        // views.
        loadAttributes(context, attrs);
        initViews();
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSwitchViewEx);
        textMark = typedArray.getString(R.styleable.SettingItemSwitchViewEx_switch_text_mark);
        leftImageVisible = typedArray.getBoolean(R.styleable.SettingItemSwitchViewEx_switch_left_image_visibility, false);
        textMarkSize = typedArray.getInt(R.styleable.SettingItemSwitchViewEx_switch_text_mark_size, textMarkSize);
        textMarkColor = typedArray.getColor(R.styleable.SettingItemSwitchViewEx_switch_text_mark_color,
                context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_dark_gray));
        deleteMode = typedArray.getBoolean(R.styleable.SettingItemSwitchViewEx_switch_delete_mode,false);
        typedArray.recycle();
    }

    private void initViews() {
        markView = mView.findViewById(R.id.tv_item_text_mark);
        checkImage = mView.findViewById(R.id.check_imageButton);

        if (markView != null) {
            markView.setText(textMark);
            // setTextSize(float) treats the number as sp, so the default 10 gives 10sp text.
            markView.setTextSize(textMarkSize);
            markView.setTextColor(textMarkColor);
            // An empty mark removes the view from layout instead of leaving a blank gap.
            markView.setVisibility(StringUtils.isEmpty(textMark) ? GONE : VISIBLE);
        }


        leftImage = mView.findViewById(R.id.left_arrow);
        if(leftImage != null){
            leftImage.setVisibility(leftImageVisible ? VISIBLE : GONE);
        }

        // Only entering delete mode needs work here, because the layout's own state already covers
        // false.
        if (deleteMode){
            setDeleteMode(true);
        }
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public void setMark(String mark) {
        textMark = mark;
        // Only text and visibility are updated here; the size and color applied in initViews stay
        // as they were.
        markView = mView.findViewById(R.id.tv_item_text_mark);
        if (markView != null) {
            markView.setText(textMark);
            markView.setVisibility(StringUtils.isEmpty(textMark) ? GONE : VISIBLE);
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.settings_item_switch_ex;
    }

    public void changeImageState() {
        // Outside delete mode the toggle is ignored and checkState keeps its value.
        if(deleteMode){
            // E.g. false becomes true and the yes drawable is shown; a second call goes back to
            // the no drawable.
            checkState = !checkState;
            if(checkState){
                checkImage.setImageDrawable(ResourcesUtil.getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes));
            }else{
                checkImage.setImageDrawable(ResourcesUtil.getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no));
            }
        }

    }

    public void setImageCheckState(boolean checkState) {
        // The requested state is stored only in delete mode; otherwise the call has no effect.
        if(deleteMode){
           this.checkState = checkState;
            if(checkState){
                checkImage.setImageDrawable(ResourcesUtil.getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes));
            }else{
                checkImage.setImageDrawable(ResourcesUtil.getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no));
            }
        }
    }

    public boolean getCheckImageState() {
       return checkState;
    }


    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if(checkImage != null){
            // The switch and the check image are swapped together, so one is visible and the other
            // is gone; without a check image in the layout, only the flag changes.
            mSwitch.setVisibility(deleteMode ? GONE : VISIBLE);
            checkImage.setVisibility(this.deleteMode ? VISIBLE : GONE);
        }

    }


    /**
     * No toggling is attached here, so the listener passed in decides whether to call
     * changeImageState.
     */
    public void setCheckImageOnClickListener(@Nullable OnClickListener l) {
        if(checkImage != null){
            checkImage.setOnClickListener(l);
        }
    }
}
