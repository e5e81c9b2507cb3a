/*
 * Adds to the text row a mark text, a left image that comes from attributes or a URL, and a
 * WebView that can show HTML in place of the plain text block. Because getLayoutResID is
 * overridden, the superclass constructor inflates settings_item_text_ex, unless item_layout is
 * set. This class then reads its own attributes and finds the extra views. setRichText wraps
 * paragraph or div fragments into a full HTML page with zero body margin and shows it instead of
 * ll_item_text.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;

public class SettingItemTextViewEx extends SettingItemTextView {

    public static final String TAG = "SettingItemTextViewEx";
    public TextView markView;
    public WebView richTextView;
    public ImageView leftButton;
    public String markText;

    public int markColor;
    /**
     * Field initializers run after the superclass constructor, so 10 is in place before
     * initAttributes uses it as the default; it is applied in sp.
     */
    public int markSize = 10;
    public boolean leftIconVisible;
    public Drawable leftArrowDrawable;
    public int leftArrowSize = 0;

    public SettingItemTextViewEx(Context context) {
        super(context);
        // initAttributes is skipped here, so markText stays null, markColor stays 0 and the left
        // image is hidden.
        initViews();
    }

    public SettingItemTextViewEx(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemTextViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initViews();
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemTextViewEx);
        markText = a.getString(R.styleable.SettingItemTextViewEx_text_mark);
        leftIconVisible = a.getBoolean(R.styleable.SettingItemTextViewEx_left_icon_visibility, false);
        markColor = a.getColor(R.styleable.SettingItemTextViewEx_ex_text_mark_color, context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
        markSize = a.getInt(R.styleable.SettingItemTextViewEx_ex_text_mark_size, markSize);
        leftArrowDrawable = a.getDrawable(R.styleable.SettingItemTextViewEx_item_left_arrow);
        // Converted to pixels; e.g. 24dp at density 2.0 gives 48. It is used only by
        // setLeftArrowSize.
        leftArrowSize = (int) a.getDimension(R.styleable.SettingItemTextViewEx_left_arrow_size, leftArrowSize);
        a.recycle();
    }

    private void initViews() {
        markView = mView.findViewById(R.id.tv_item_text_mark);
        // Requires tv_item_text_mark in the layout, since it is used without a null check.
        markView.setText(markText);
        markView.setTextColor(markColor);
        markView.setTextSize(markSize);
        richTextView = mView.findViewById(R.id.rich_text_view);

        leftButton = mView.findViewById(R.id.rl_text_bkg_left_arrow);
        if(leftButton != null){
            leftButton.setVisibility(leftIconVisible ? VISIBLE : GONE);
            if (leftArrowDrawable != null) leftButton.setImageDrawable(leftArrowDrawable);
        }
    }

    public void setRichText(String richText) {
        // Looks the view up again if initViews did not find it.
        if (richTextView == null) {
            richTextView = mView.findViewById(R.id.rich_text_view);
        }

        TGLog.i(TAG, "richText1: " + richText);

        // Empty input hides only the WebView; if an earlier call hid ll_item_text, it stays
        // hidden.
        if (StringUtils.isEmpty(richText)) {
            if (richTextView != null) {
                richTextView.setVisibility(GONE);
            }
        } else {
            String buffer = richText;

            // A match at either end is enough to pick a branch; a fragment that matches neither is
            // loaded unchanged.
            if (richText.startsWith("<p>") || richText.endsWith("</p>")) {
                // The lookahead rewrites <p only when whitespace, '>' or '/' follows, so <pre> is
                // untouched; e.g. <p class="a">Hi</p> becomes <div class="a">Hi</div> before
                // wrapping.
                buffer = richText.replaceAll("<p(?=[\\s>/])", "<div")
                        .replace("</p>", "</div>");
                buffer = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" /><style>body { margin: 0px;}</style></head><body>"
                        + buffer
                        + "</body></html>";
            } else if (richText.startsWith("<div") || richText.endsWith("</div>")) {
                // Div fragments are wrapped as they are, with the same zero body margin.
                buffer = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" /><style>body { margin: 0px;}</style></head><body>"
                        + richText
                        + "</body></html>";
            }

            richText = buffer;

            TGLog.i(TAG, "richText2: " + richText);
            if (richTextView != null && !StringUtils.isEmpty(richText)) {
                // Clearing both the color and the resource lets the row's own background show
                // through the page.
                richTextView.setBackgroundColor(Color.TRANSPARENT);
                richTextView.setBackgroundResource(0);
                richTextView.setVerticalScrollBarEnabled(false);
                richTextView.setHorizontalScrollBarEnabled(false);

                richTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


                richTextView.setVisibility(VISIBLE);
                // The WebView takes the place of the plain name and content block.
                View mContent = mView.findViewById(R.id.ll_item_text);
                if (mContent != null) {
                    mContent.setVisibility(View.GONE);
                }
                // A null base URL makes the page load with about:blank as its base.
                richTextView.loadDataWithBaseURL(null, richText, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Changes only the text; visibility is left to showMarkView.
     */
    public void setMark(String mark) {
        if (markView != null) {
            markView.setText(mark);
        }
    }

    public void showMarkView(boolean show) {
        if (markView != null) {
            markView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setMarkColor(@ColorInt int color) {
        if (markView != null) {
            markView.setTextColor(color);
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.settings_item_text_ex;
    }

    public void setMark(@StringRes int mark) {
        setMark(ResourcesUtil.getString(mark));
    }

    public ImageView getLeftBtn() {
        return leftButton;
    }

    public void setLeftArrowSize() {
        // Uses leftArrowSize for both width and height; with the default 0 the image shrinks to
        // 0x0.
        ViewGroup.LayoutParams params = leftButton.getLayoutParams();
        if (params != null) {
            params.width = leftArrowSize;
            params.height = leftArrowSize;
            leftButton.setLayoutParams(params);
        }
    }


    public void setLeftArrowUrl(String url){
        setLeftArrowUrl(url,null);
    }

    public void setLeftArrowUrl(String url,ImageUtils.ImageLoadListener listener) {
         // Loading is delegated to ImageUtils; the listener may be null, which is what the
         // one-argument overload passes.
         ImageUtils.loadImage(this.getContext(), leftButton, url, false,
                false ,listener);
    }

    @Override
    public void setContentBackground(Context context, @DrawableRes int resId, int color1, int color2) {
        // Prefers the rl_text_content container when the layout has one, and falls back to the
        // content TextView.
        View contentView = mView.findViewById(R.id.rl_text_content);
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, resId);
        if(gradientDrawable != null) ((GradientDrawable) gradientDrawable.mutate()).setColors(new int[]{color1, color2});
        GradientDrawable gradientDrawable1 = null;
        // If the drawable cannot be loaded, gradientDrawable1 stays null and setBackground clears
        // the background.
        if (gradientDrawable != null)
            gradientDrawable1 = (GradientDrawable) gradientDrawable.mutate().getConstantState().newDrawable().mutate();

        if (contentView != null) {
            contentView.setBackground(gradientDrawable1);
        }else {
            getContent().setBackground(gradientDrawable1);
        }
    }

    @Override
    public void showContent(boolean show) {
        // Hides the content TextView and, when present, rl_text_content as well.
        super.showContent(show);
        View contentView = mView.findViewById(R.id.rl_text_content);
        if (contentView != null) {
            contentView.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
