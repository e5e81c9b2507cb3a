/*
 * Builds a bottom call-to-action bar. The constructor inflates a layout into this FrameLayout,
 * caches its root, click area and text views, sizes the click area to 90% of the screen width, and
 * then sets the label. The later setters restyle those cached views: setLeftLogo puts a logo to
 * the left of the label and an arrow to its right, and refreshLayout drops the right-hand drawable
 * and shrinks the click area to wrap its content. The setters work on views found in initViews, so
 * initViews has to run before any of them, which the constructor ensures.
 */
package com.ja.adx.qiming.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ja.adx.qiming.biz.widget.gravityrotation.GravityRotationView;
import com.ja.adx.qiming.utils.DisplayUtil;

public class AdActionView extends FrameLayout {

    public View contentView;
    public LinearLayout rootLayout;

    public LinearLayout clickArea;
    public TextView actionText;


    public AdActionView(Context context, String actionText) {
        super(context);
        initViews();
        setActionText(actionText);
    }


    /**
     * A width of zero or less becomes MATCH_PARENT, and the height is used as given. The new
     * params are LinearLayout.LayoutParams, and setNewPadding relies on that when it casts them
     * back.
     */
    public void setClickAreaSize(int width, int height) {
        int areaWidth = width;
        if (areaWidth <= 0) {
            areaWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(areaWidth, height);
        // The padding is 5dp at the sides and 15dp at top and bottom, converted to pixels for the
        // current density.
        int sidePadding = DisplayUtil.dp2px(5);
        int verticalPadding = DisplayUtil.dp2px(15);
        this.clickArea.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        this.clickArea.setLayoutParams(layoutParams);
    }

    /**
     * Both steps together switch to the compact style: the right-hand arrow goes, and the click
     * area wraps its text with 4dp side padding and no vertical padding.
     */
    public void refreshLayout() {
        removeDrawablesExceptFirstAndLast();
        setNewPadding();
    }


    /**
     获取点击区域
     */
    public View getClickArea() {
        return this.clickArea;
    }

    /**
     获取重力旋转视图
     */
    public GravityRotationView getGravityFront() {
        return (GravityRotationView) this.contentView.findViewById(ActionViewRes.gravityFront);
    }

    /**
     需要设置的文字
     @param text
     */
    public void setActionText(String text) {
        TextView textView = this.actionText;
        if (textView != null) {
            // Null or empty text falls back to a built-in label, so the label is never blank.
            if (TextUtils.isEmpty(text)) {
                text = "点击跳转至详情页或第三方应用";
            }
            textView.setText(text);
        }
    }

    public void e(){

    }

    /**
     设置底部点击的背景图
     @param resId
     */
    public void setBg(int resId) {
        View view = this.clickArea;
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    /**
     设置字体大小
     @param size
     */
    public void setFontSize(float size) {
        // Looks the text view up again before sizing it. The size is in scaled pixels, which is
        // the TextView default unit.
        this.actionText = this.contentView.findViewById(ActionViewRes.actionText);
        this.actionText.setTextSize(size);
    }


    /**
     设置重力旋转视图的高度
     @param heightDp
     */
    public void setGravityRotationViewHeight(int heightDp) {
        // The cast requires the rotation view to sit in a LinearLayout. The value is in dp, so 40
        // becomes 120 px on a 3x-density screen.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getGravityFront().getLayoutParams();
        layoutParams.height = DisplayUtil.dp2px(heightDp);
        getGravityFront().setLayoutParams(layoutParams);
    }

    /**
     设置左边的logo和右侧的箭头
     @param logoResId  logo的资源
     */
    public void setLeftLogo(int logoResId) {
        // Ids of zero or below skip the whole call and leave the current drawables. Both drawables
        // get explicit bounds because setCompoundDrawables draws them at the bounds they carry:
        // 20x20dp for the logo and 10x18dp for the arrow.
        if (logoResId > 0 && this.actionText != null) {
            Drawable logo = getResources().getDrawable(logoResId);
            logo.setBounds(0, 0, DisplayUtil.dp2px(20), DisplayUtil.dp2px(20));
            Drawable arrow = getResources().getDrawable(AdDrawables.actionArrow);
            arrow.setBounds(0, 0, DisplayUtil.dp2px(10), DisplayUtil.dp2px(18));
            this.actionText.setCompoundDrawables(logo, null, arrow, null);
            this.actionText.setCompoundDrawablePadding(DisplayUtil.dp2px(10));
        }
    }

    public final void removeDrawablesExceptFirstAndLast() {
        TextView textView = this.actionText;
        if (textView != null) {
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            // Compound drawables come back as left, top, right, bottom. This keeps all of them
            // except index 2, the right-hand arrow that setLeftLogo adds.
            this.actionText.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3]);
        }
    }

    public final void setNewPadding() {
        // The cast holds because setClickAreaSize gave the click area LinearLayout params during
        // initViews.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.clickArea.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int dp2px = DisplayUtil.dp2px(4);
        this.clickArea.setPadding(dp2px, 0, dp2px, 0);
        this.clickArea.setLayoutParams(layoutParams);
    }


    public final void initViews() {
        // Inflates with attachToRoot set to true, so the returned view is this FrameLayout itself
        // and the layout's children hang under it.
        this.contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ActionViewRes.layout, this, true);
        this.rootLayout = this.contentView.findViewById(ActionViewRes.rootLayout);
        this.clickArea = this.contentView.findViewById(ActionViewRes.clickArea);
        this.actionText = this.contentView.findViewById(ActionViewRes.actionText);
        // Example: on a 1080 px wide screen the click area is 972 px wide and wraps its height.
        setClickAreaSize((int) (DisplayUtil.getScreenWidth() * 0.9d), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void clearLogo() {
        // Does the reverse of removeDrawablesExceptFirstAndLast: it keeps only the right-hand
        // arrow and clears the logo, top and bottom slots. actionText must be non-null here.
        Drawable[] compoundDrawables = this.actionText.getCompoundDrawables();
        this.actionText.setCompoundDrawables(null, null, compoundDrawables[2], null);
    }
}
