/*
 * Builds a settings row with a name, content text, an optional number, a right arrow, an optional
 * URL text and a divider line. During construction, styled attributes are first read into public
 * fields, then initViews inflates the layout into this view, finds the children and applies those
 * fields to them. The item_layout attribute can replace the layout that getLayoutResID names.
 * After construction, the setters change the child views directly; only setContent, showArrow and
 * setRightArrowColor also update the matching fields.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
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

public class SettingItemTextView extends SettingItemLineView
{
    public TextView contentView;
    public TextView nameView;
    public TextView numberView;
    public ImageView rightArrow;
    public String nameText;
    public String contentText;
    public Drawable itemBackground;
    public Drawable rightArrowDrawable;
    public Drawable contentBackground;
    public TextView urlView;
    /**
     * inflate(..., this, true) returns the parent it was given, so this ends up referring to this
     * view itself, and every lookup searches its inflated children.
     */
    protected View mView;
    protected int resource;
    public int rightMargin = 0;
    public float nameWeight;
    public float contentWeight;
    public int nameSize = 12;
    public int nameColor;
    public int contentColor;

    public int contentStyle = Typeface.NORMAL;
    public int nameStyle = Typeface.NORMAL;

    public boolean lineVisible = false;
    public boolean contentDrawableVisible = true;
    public boolean rightArrowVisible = true;
    public float rightAlpha = 0.4f;




    public SettingItemTextView(Context context)
    {
        super(context);
        // Attributes are still read with null attrs, so every field takes the default given in
        // initAttributes.
        initAttributes(context, null);
        initViews(context);
    }

    public SettingItemTextView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SettingItemTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initViews(context);
    }

    public final void onInitComplete()
    {
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemTextView);
        // getLayoutResID is called during construction, so a subclass override already applies
        // here; a non-zero item_layout attribute wins over it.
        resource = a.getResourceId(R.styleable.SettingItemTextView_item_layout, getLayoutResID());
        nameText = a.getString(R.styleable.SettingItemTextView_text_name);
        contentText = a.getString(R.styleable.SettingItemTextView_text_content);
        lineVisible = a.getBoolean(R.styleable.SettingItemTextView_text_line_visibility, false);
        itemBackground = a.getDrawable(R.styleable.SettingItemTextView_item_background);
        rightArrowDrawable = a.getDrawable(R.styleable.SettingItemTextView_item_right_arrow);
        // getDimension returns pixels, truncated here to int; 0 means initViews sets no arrow
        // margin.
        rightMargin = (int) a.getDimension(R.styleable.SettingItemTextView_right_margin_arrow, 0);
        contentBackground = a.getDrawable(R.styleable.SettingItemTextView_item_content_background);
        contentDrawableVisible = a.getBoolean(R.styleable.SettingItemTextView_content_drawable_visibility, true);
        nameWeight = a.getFloat(R.styleable.SettingItemTextView_text_name_weight, 2);
        contentWeight = a.getFloat(R.styleable.SettingItemTextView_text_content_weight, 1);
        nameColor = a.getColor(R.styleable.SettingItemTextView_text_name_color,
                context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
        contentColor = a.getColor(R.styleable.SettingItemTextView_text_content_color,
                context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_dark_gray));

        // Kept as raw ints and compared with 1 in initViews.
        contentStyle = a.getInt(R.styleable.SettingItemTextView_text_content_style, Typeface.NORMAL);
        nameStyle = a.getInt(R.styleable.SettingItemTextView_text_name_style, Typeface.NORMAL);
        rightArrowVisible = a.getBoolean(R.styleable.SettingItemTextView_right_arrow_visibility, true);

        // Read as a plain number and later applied in sp, so the default 12 becomes 12sp.
        nameSize = a.getInt(R.styleable.SettingItemTextView_text_name_size, nameSize);
        rightAlpha = a.getFloat(R.styleable.SettingItemTextView_item_right_alpha, rightAlpha);

        a.recycle();
    }

    private void initViews(Context context)
    {
        // Inflation must come first, because applyItemBackground and every findViewById below
        // depend on mView.
        inflateView(context);
        applyItemBackground();

        nameView = mView.findViewById(R.id.tv_item_text_name);
        contentView = mView.findViewById(R.id.tv_item_text_content);
        numberView = mView.findViewById(R.id.tv_item_text_number);
        rightArrow = mView.findViewById(R.id.iv_right_arrow);
        urlView = mView.findViewById(R.id.tv_url);

        if(contentBackground != null)
        {
            contentView.setBackground(contentBackground);
        }
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,nameSize);

        // 获取屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixel width of the default display; e.g. 1080 px gives the name a maximum width of 540
        // px, so a long name cannot take more than half the screen.
        int width = metrics.widthPixels;

        // 半屏宽度
        nameView.setMaxWidth(width / 2);

        // 1 equals Typeface.BOLD; ITALIC (2) and BOLD_ITALIC (3) are not applied, so those values
        // leave the default typeface.
        if (nameStyle == 1){
            nameView.setTypeface(null, Typeface.BOLD);
        }

        if (contentStyle == 1){
            contentView.setTypeface(null, Typeface.BOLD);
        }

        // INVISIBLE alone would keep the arrow's measured width; shrinking it to 1px keeps the
        // view in the layout while it takes almost no space.
        if (!rightArrowVisible){
            rightArrow.setVisibility(INVISIBLE);
            ViewGroup.LayoutParams params = rightArrow.getLayoutParams();
            params.width = 1;           // 可以通过设置1来隐藏内容
            rightArrow.setLayoutParams(params);
        }else{
            // Without a drawable from the attributes, the layout's own arrow image stays.
            if (rightArrowDrawable != null){
                rightArrow.setImageDrawable(rightArrowDrawable);
            }
        }

        // Only RelativeLayout and LinearLayout params get the end margin; with any other parent
        // type the arrow keeps its layout params unchanged.
        if(rightMargin != 0){
            ViewGroup.LayoutParams params = rightArrow.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).setMarginEnd(rightMargin);
                rightArrow.setLayoutParams(params);
            }else if(params instanceof LinearLayout.LayoutParams){
                ((LinearLayout.LayoutParams) params).setMarginEnd(rightMargin);
                rightArrow.setLayoutParams(params);
            }
        }

        setTextAndColor(nameView, nameText, nameColor);
        setTextAndColor(contentView, contentText, contentColor);
        // Runs after the content text is set; when content_drawable_visibility is false, it strips
        // the content view's compound drawables.
        applyContentDrawableVisibility();

        // Assigned before showLine, which receives the line_visibility attribute value.
        mLineView = mView.findViewById(R.id.rl_text_line);
        showLine(lineVisible);
        onInitComplete();
    }

    private void inflateView(Context context)
    {
        // Guards against a second inflation, which would add another copy of the layout as
        // children.
        if (mView == null)
        {
            mView = LayoutInflater.from(context).inflate(resource, this, true);
        }
    }

    public int getLayoutResID()
    {
        return R.layout.settings_item_text;
    }

    public String getName()
    {
        // Reads the displayed text, so it reflects setName calls; nameText holds only the
        // attribute value.
        return nameView.getText().toString();
    }

    public TextView getNameView()
    {
        return nameView;
    }

    public TextView getContent()
    {
        return contentView;
    }

    public ImageView getRightArrow()
    {
        return rightArrow;
    }

    public TextView getUrlTextView(){return urlView;}


    @Override
    public void setBackgroundResource(int resId)
    {
        // Sends the background to the text_bg child instead of to this view.
        View backgroundView = mView.findViewById(R.id.text_bg);
        backgroundView.setBackgroundResource(resId);
    }

    public final void applyItemBackground() {
        Drawable bg = this.itemBackground;
        // Without an item_background attribute, both this view and text_bg keep their layout
        // backgrounds.
        if (bg != null) {
            setBackground(bg);
            View backgroundView = mView.findViewById(R.id.text_bg);
            backgroundView.setBackground(bg);
        }
    }

    public final void applyContentDrawableVisibility(){
        if (!this.contentDrawableVisible) {
            // When the flag is true, the content view keeps the compound drawables its layout
            // defines.
            contentView.setCompoundDrawables(null, null, null, null);
        }
    }

    public final void setTextAndColor(TextView tv, String text, int color) {
        tv.setText(text);
        tv.setTextColor(color);
    }

    public void setContentTextColor(@ColorInt int color)
    {
        contentView.setTextColor(color);
    }

    public void setNameColor(@ColorInt int color)
    {
        nameView.setTextColor(color);
    }

    public void setNumber(String number)
    {
        numberView.setText(number);
        // An empty number hides the view so it takes no space in the row.
        numberView.setVisibility(StringUtils.isEmpty(number) ? GONE : VISIBLE);
    }

    public void setNumberColor(@ColorInt int color)
    {
        numberView.setTextColor(color);
    }

    public void setContent(String content)
    {
        // Keeps contentText in step with the text shown.
        contentText = content;
        contentView.setText(content);
    }

    public void setContent(@StringRes int content)
    {
        contentText = ResourcesUtil.getString(content);
        contentView.setText(contentText);
    }

    public void setContentBackground(GradientDrawable background)
    {
        contentView.setBackground(background);
    }

    public void setContentBackground(@DrawableRes int resId)
    {
        contentView.setBackgroundResource(resId);
    }

    public void setContentBackground(Context context, @DrawableRes int resId, int color1, int color2) {
        // mutate gives this drawable its own state, so setColors does not recolor other drawables
        // loaded from the same resource; newDrawable then builds a separate instance from that
        // recolored state.
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, resId).mutate();
        gradientDrawable.setColors(new int[]{color1, color2});
        GradientDrawable gradientDrawable1 = (GradientDrawable) gradientDrawable.mutate().getConstantState().newDrawable();

        contentView.setBackground(gradientDrawable1);
    }

    public void setName(String name)
    {
        nameView.setText(name);

    }

    public void setName(@StringRes int name)
    {
        String text = ResourcesUtil.getString(name);
        nameView.setText(text);
    }

    public void setRightArrow(int imageRes) {
        rightArrow.setImageResource(imageRes);
    }

    public void setRightArrowColor(int color) {
        // With no arrow from attributes, the default dark gray arrow is loaded and wrapped so
        // DrawableCompat can tint it.
        if(rightArrowDrawable == null) {
            Drawable drawable = AppCompatResources.getDrawable(TGApplicationBase.getApplicationContext(),
                    com.welveto.custom.R.drawable.ic_brirolin_global_right_arrow_dark_gray);
            rightArrowDrawable = (Drawable) DrawableCompat.wrap(drawable).mutate();
        }
        // Mutating keeps the tint off other users of a drawable that came from attributes; because
        // the result is stored in rightArrowDrawable, later calls retint the same instance.
        rightArrowDrawable = rightArrowDrawable.mutate();
        DrawableCompat.setTint(rightArrowDrawable, color);
        rightArrow.setImageDrawable(rightArrowDrawable);
    }

    public void setRightArrowBackGround(int resId) {
        rightArrow.setBackgroundResource(resId);
    }

    public void setItemBackground(Context context, @DrawableRes int resId, int color1, int color2) {
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, resId).mutate();
        gradientDrawable.setColors(new int[]{color1, color2});
        GradientDrawable gradientDrawable1 = (GradientDrawable) gradientDrawable.mutate().getConstantState().newDrawable();

        // The same recolored instance goes on this view and on the text_bg child, as in
        // applyItemBackground.
        setBackground(gradientDrawable1);
        View backgroundView = mView.findViewById(R.id.text_bg);
        backgroundView.setBackground(gradientDrawable1);
    }

    /**
     * Uses GONE, unlike the INVISIBLE 1px arrow from the right_arrow_visibility attribute, and
     * records the choice in rightArrowVisible. Showing gives a 1px arrow back its wrap_content width.
     */
    public void showArrow(boolean show) {
        rightArrowVisible = show;
        rightArrow.setVisibility(show ? VISIBLE : GONE);
        if (show && rightArrow.getLayoutParams().width == 1) {
            rightArrow.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rightArrow.requestLayout();
        }
    }

    public void showContent(boolean show)
    {
        contentView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showNameDrawable(boolean show) {
        if (nameView != null) {
            if (show) {
                // The WithIntrinsicBounds variant sizes the icon from its own dimensions; clearing
                // needs no bounds, so the plain call in the else branch is enough.
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesUtil.getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_wiki), null);
            } else {
                nameView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public void showUrlTextView(boolean show){
        if (urlView != null) {
            // Does nothing when the layout has no tv_url view.
            urlView.setVisibility(show? VISIBLE : View.GONE);
        }
    }

}
