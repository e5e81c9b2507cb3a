/*
 * One tab cell inflating a layout with a message label, a description label and an icon, all found
 * once by id in bindViews. setTextMode shows either the label or the icon, never both. Gravity and
 * colour calls go to the message label rather than to the layout itself.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;

public class TabViewItemView extends RelativeLayout {

    /**
     * Root returned by inflation; non-null also marks that the layout is already inflated.
     */
    protected View mView;

    protected ImageView ivIcon;
    protected TextView tvDesc;

    protected TextView tvMessage;

    /**
     * Tracks the last setTextMode call; the views' visibility is what actually shows the mode.
     */
    protected boolean isText = true;

    public TabViewItemView(Context context) {
        super(context);
        bindViews(context);
    }

    public TabViewItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabViewItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    /**
     * Overridden so gravity centres the message text inside its label; the RelativeLayout keeps
     * its own gravity.
     */
    @Override
    public void setGravity(int gravity) {
        tvMessage.setGravity(gravity);
    }

    public void setImageDrawable(Drawable drawable) {
        ivIcon.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        ivIcon.setImageResource(resId);
    }

    public final void setText(String text) {
        tvMessage.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        tvMessage.setTextColor(color);
    }

    public void setTextColor(ColorStateList color) {
        tvMessage.setTextColor(color);
    }

    /**
     * Must follow construction before display, since visibility of the label and icon is only set
     * here.
     */
    public void setTextMode(boolean isText) {
        this.isText = isText;
        tvMessage.setVisibility(isText ? VISIBLE : GONE);
        ivIcon.setVisibility(!isText ? VISIBLE : GONE);
    }

    /**
     * An empty or null description hides the label; the text is set either way.
     */
    public void showDesc(String desc) {
        tvDesc.setVisibility(StringUtils.isEmpty(desc) ? GONE : VISIBLE);
        tvDesc.setText(desc);
    }

    public final void inflateLayout(Context context) {
        // The guard keeps repeated calls from attaching the layout to this view a second time.
        if (mView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            mView = inflater.inflate(R.layout.switch_view_item_text, this, true);
        }
    }

    public final void bindViews(Context context) {
        inflateLayout(context);
        tvMessage = mView.findViewById(R.id.tv_message);

        tvDesc = mView.findViewById(R.id.tv_desc);

        ivIcon = mView.findViewById(R.id.iv_icon);

    }

}
