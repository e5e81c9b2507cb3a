/*
 * Builds a settings row from a layout resource, which the item_layout attribute may replace. The
 * row holds a name, content text, a number badge, a url label and a right arrow. Both constructors
 * read the SettingItemTextView attributes into public fields. initViews then inflates the layout
 * into this view, binds the child views and applies sizes, styles, colors, the arrow and the
 * divider line in one pass. After that the setters change the bound child views directly, and most
 * of them assume initViews found each view. A hidden arrow is marked by a width of 1 px, which
 * showArrow uses to restore it.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;

public class SettingItemTextViewProgress extends SettingItemLineView {
    /**
     * No attribute set is given here, so every field takes its attribute default.
     */
    public SettingItemTextViewProgress(Context context) {
        super(context);
        // This class's field initializers, such as nameSize 12 and rightArrowAlpha 0.4, have run
        // once super returns, so readAttributes can fall back to them.
        readAttributes(context, null);
        initViews(context);
    }

    public SettingItemTextViewProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemTextViewProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        // Attributes are read before initViews because they choose the layout to inflate and
        // supply every value it applies.
        readAttributes(context, attrs);

        initViews(context);
    }


    @Override
    public void setBackgroundResource(int resourseId) {
        // Sends background resources to the text_bg child, so the row's own background is left as
        // it was.
        mView.findViewById(R.id.text_bg).setBackgroundResource(resourseId);
    }

    public int getLayoutResID() {
        return R.layout.settings_item_text_progress;
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItemTextView);
        // An item_layout attribute replaces the default layout; a replacement must keep the same
        // view ids, since initViews looks them up and uses most of them without null checks.
        resource = array.getResourceId(R.styleable.SettingItemTextView_item_layout, getLayoutResID());

        nameText = array.getString(R.styleable.SettingItemTextView_text_name);
        contentText = array.getString(R.styleable.SettingItemTextView_text_content);
        lineVisible = array.getBoolean(R.styleable.SettingItemTextView_text_line_visibility, false);
        itemBackground = array.getDrawable(R.styleable.SettingItemTextView_item_background);
        rightArrowDrawable = array.getDrawable(R.styleable.SettingItemTextView_item_right_arrow);
        // getDimension gives pixels and the cast truncates, so 10dp at density 2.75 is 27.5 px and
        // becomes 27.
        rightMargin = (int) array.getDimension(R.styleable.SettingItemTextView_right_margin_arrow, 0);
        contentBackground = array.getDrawable(R.styleable.SettingItemTextView_item_content_background);
        contentDrawableVisible = array.getBoolean(R.styleable.SettingItemTextView_content_drawable_visibility, true);
        nameWeight = array.getFloat(R.styleable.SettingItemTextView_text_name_weight, 2.0f);
        contentWeight = array.getFloat(R.styleable.SettingItemTextView_text_content_weight, 1.0f);
        nameColor = array.getColor(R.styleable.SettingItemTextView_text_name_color, context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
        contentColor = array.getColor(R.styleable.SettingItemTextView_text_content_color, context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_dark_gray));
        contentStyle = array.getInt(R.styleable.SettingItemTextView_text_content_style, 0);
        nameStyle = array.getInt(R.styleable.SettingItemTextView_text_name_style, 0);
        rightArrowVisible = array.getBoolean(R.styleable.SettingItemTextView_right_arrow_visibility, true);
        // Read as a plain integer and applied later in sp, so 16 gives 16 sp and no attribute
        // keeps 12.
        nameSize = array.getInt(R.styleable.SettingItemTextView_text_name_size, nameSize);
        rightArrowAlpha = array.getFloat(R.styleable.SettingItemTextView_item_right_alpha, rightArrowAlpha);
        array.recycle();
    }


    private void initExtra() {
    }

    private void initViews(Context context) {

        // The layout must be inflated before any findViewById on mView, and applyItemBackground
        // already needs its text_bg child.
        inflateView(context);
        applyItemBackground();
        nameView = mView.findViewById(R.id.tv_item_text_name);
        contentView = mView.findViewById(R.id.tv_item_text_content);
        numberView = mView.findViewById(R.id.tv_item_text_number);
        rightArrowView = mView.findViewById(R.id.iv_right_arrow);
        urlView = mView.findViewById(R.id.tv_url);

        if (contentBackground != null) {
            contentView.setBackground(contentBackground);
        }

        nameView.setTextSize(Dimension.SP, nameSize);
        if (nameStyle == 1) {//1为加粗
            nameView.setTypeface(null, Typeface.BOLD);
        }

        if (contentStyle == 1) {//1为加粗
            contentView.setTypeface(null, Typeface.BOLD);
        }

        // The arrow starts at rightArrowAlpha, 0.4 unless the attribute sets it;
        // setRightArrowColor later raises it to 1.
        rightArrowView.setAlpha(rightArrowAlpha);

        // A hidden arrow is set to INVISIBLE with a width of 1 px. showArrow(true) later gives it
        // back its wrap_content width.
        if (!rightArrowVisible) {
            rightArrowView.setVisibility(INVISIBLE);
            ViewGroup.LayoutParams layoutParams = rightArrowView.getLayoutParams();
            layoutParams.width = 1;
            rightArrowView.setLayoutParams(layoutParams);
        } else {
            // rightArrowDrawable is applied only when the arrow starts visible, so a later
            // showArrow(true) shows the layout's own image.
            if (rightArrowDrawable != null) {
                rightArrowView.setImageDrawable(rightArrowDrawable);
            }
        }

        // The end margin is applied only for RelativeLayout or LinearLayout params; under any
        // other parent type the margin stays unchanged.
        if (rightMargin != 0) {
            ViewGroup.LayoutParams layoutParams = rightArrowView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) layoutParams);
                lp.setMarginEnd(rightMargin);
                rightArrowView.setLayoutParams(lp);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) layoutParams);
                lp.setMarginEnd(rightMargin);
                rightArrowView.setLayoutParams(lp);
            }
        }

        setTextAndColor(nameView, nameText, nameColor);
        setTextAndColor(contentView, contentText, contentColor);

        // Compound drawables are cleared only when the attribute turned them off; otherwise the
        // layout's drawables stay.
        updateContentDrawable();
        // mLineView is assigned before showLine(lineVisible) runs.
        mLineView = mView.findViewById(R.id.rl_text_line);

        showLine(lineVisible);

        initExtra();
    }

    private void inflateView(Context context) {
        if (mView == null) {
            // With attachToRoot true the layout's views are added to this view and inflate returns
            // this view itself; a second call does nothing once mView is set.
            mView = LayoutInflater.from(context).inflate(resource, this, true);
        }
    }

    private void updateContentDrawable() {
        if (!contentDrawableVisible) {
            contentView.setCompoundDrawables(null, null, null, null);
        }
    }

    private void setTextAndColor(TextView view, String text, int colorId) {
        view.setText(text);
        view.setTextColor(colorId);
    }

    private void applyItemBackground() {
        if (itemBackground != null) {
            // The same drawable is set on the row and on its text_bg child.
            setBackground(itemBackground);
            mView.findViewById(R.id.text_bg).setBackground(itemBackground);
        }
    }

    /**
     * Layout inflated by initViews, taken from item_layout or else getLayoutResID().
     */
    protected int resource;
    public String nameText;
    public String contentText;
    public TextView nameView;
    public TextView contentView;
    public TextView urlView;
    public TextView numberView;
    public Drawable rightArrowDrawable;
    public ImageView rightArrowView;
    public Drawable itemBackground;


    public float nameWeight;
    public float contentWeight;
    public int nameColor;
    public int contentColor;


    public Drawable contentBackground;

    /**
     * Root returned by inflation, which is this view; null until inflateView runs.
     */
    protected View mView;
    public int nameSize = 12;
    /**
     * Arrow end margin in px; 0 leaves the layout's margin unchanged.
     */
    public int rightMargin = 0;
    public boolean lineVisible = false;
    public boolean contentDrawableVisible = true;
    public boolean rightArrowVisible = true;
    public float rightArrowAlpha = 0.4f;
    public int contentStyle = Typeface.NORMAL;
    public int nameStyle = Typeface.NORMAL;

    public TextView getNameView() {
        return nameView;
    }

    public TextView getContent() {
        return contentView;
    }


    public ImageView getRightArrow() {
        return rightArrowView;
    }

    public void setRightArrow(int resId) {
        rightArrowView.setImageResource(resId);
    }

    public void setRightArrowBackGround(int resId) {
        rightArrowView.setBackgroundResource(resId);
    }

    public void setRightArrowColor(int colorId) {
        // The default arrow is loaded only once. The arrow is wrapped and mutated, so tinting it
        // does not change the same resource used elsewhere.
        if (rightArrowDrawable == null) {
            rightArrowDrawable = AppCompatResources.getDrawable(TGApplicationBase.getApplicationContext(), com.welveto.custom.R.drawable.ic_brirolin_global_right_arrow_dark_gray);
        }
        rightArrowDrawable = DrawableCompat.wrap(rightArrowDrawable).mutate();
        DrawableCompat.setTint(rightArrowDrawable, colorId);
        rightArrowView.setImageDrawable(rightArrowDrawable);
        // Alpha goes back to 1 so the tint shows at full strength instead of the 0.4 default.
        rightArrowView.setAlpha(1.0f);
    }

    public String getName() {
        return nameView.getText().toString();
    }


    public void setContentBackground(@DrawableRes int Id) {
        contentView.setBackgroundResource(Id);
    }

    public void setContentBackground(GradientDrawable drawable) {
        contentView.setBackground(drawable);
    }

    public void setContentBackground(Context context, @DrawableRes int resource, int startColor, int endColor) {
        // The colors are changed on a mutated copy and a fresh drawable is built from its constant
        // state, so the resource stays as it was elsewhere; startColor and endColor become the two
        // gradient stops.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, resource).mutate();
        drawable.setColors(new int[]{startColor, endColor});
        Drawable mutate = drawable.mutate();
        Drawable.ConstantState state = mutate.getConstantState();
        mutate = state.newDrawable();
        GradientDrawable gradientDrawable = (GradientDrawable) mutate;
        contentView.setBackground(gradientDrawable);
    }

    public void setItemBackground(Context context, @DrawableRes int resId, int startColor, int endColor) {
        // Same gradient construction as above, but the result is set on both the row and its
        // text_bg child.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, resId).mutate();
        drawable.setColors(new int[]{startColor, endColor});
        Drawable mutate = drawable.mutate();
        Drawable.ConstantState state = mutate.getConstantState();
        mutate = state.newDrawable();
        GradientDrawable gradientDrawable = (GradientDrawable) mutate;
        setBackground(gradientDrawable);
        mView.findViewById(R.id.text_bg).setBackground(gradientDrawable);
    }

    public void setNumber(String number) {
        numberView.setText(number);
        // The badge is hidden whenever StringUtils.isEmpty reports the number empty, so passing ""
        // removes it from view.
        numberView.setVisibility(StringUtils.isEmpty(number) ? View.GONE : View.VISIBLE);
    }

    public void setNumberColor(@ColorInt int color) {
        numberView.setTextColor(color);
    }


    /**
     * Unlike setContent, the name setters do not update nameText; getName reads the text back from
     * the view.
     */
    public void setName(@StringRes int resourceId) {
        String name = ResourcesUtil.getString(resourceId);

        nameView.setText(name);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setNameColor(@ColorInt int color) {
        nameView.setTextColor(color);
    }

    public void setContent(String content) {
        // contentText is kept in step with the view so the field matches what is shown.
        this.contentText = content;
        contentView.setText(content);
    }

    public void setContentTextColor(@ColorInt int color) {
        contentView.setTextColor(color);
    }

    public void setContent(@StringRes int resourceId) {
        String text = ResourcesUtil.getString(resourceId);
        this.contentText = text;
        contentView.setText(text);
    }

    public void showNameDrawable(boolean visibility) {

        if (null != nameView) {
            if (visibility) {
                // The wiki icon goes in the right drawable slot, sized from its intrinsic bounds.
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesUtil.getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_wiki), null);

            } else {
                nameView.setCompoundDrawables(null, null, null, null);

            }
        }
    }

    public void showArrow(boolean visibility) {
        rightArrowVisible = visibility;
        // Hiding here uses GONE, while initViews hides the arrow with INVISIBLE.
        rightArrowView.setVisibility(visibility ? VISIBLE : GONE);
        // The 1 px width left by initViews for a hidden arrow is set back to wrap_content and a
        // layout pass is requested; any other width is left alone.
        if (visibility && rightArrowView.getLayoutParams().width == 1) {
            rightArrowView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rightArrowView.requestLayout();
        }
    }

    public void showContent(boolean visibility) {
        contentView.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void showUrlTextView(boolean visibility) {
        if (urlView != null) {
            // urlView may be missing from the layout, so it is checked for null.
            urlView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public TextView getUrlTextView() {
        return urlView;
    }

}
