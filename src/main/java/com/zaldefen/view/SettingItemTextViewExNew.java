/*
 * Extends the text setting item with a mark label, an optional left arrow image and a WebView for
 * rich text, all looked up inside the inherited mView. The three-argument constructor reads the
 * extra styleable values first and then binds them to those views. The one-argument constructor
 * skips the read, so the fields keep their initial values. Content background, visibility and mark
 * setters act on the views found here. setRichText switches the item from its plain text row to
 * HTML in the WebView, wrapping paragraph or div fragments in a minimal page.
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

public class SettingItemTextViewExNew extends SettingItemTextViewEx {
    /**
     * Log tag for the two rich text lines written by setRichText.
     */
    public static final String TAG2 = "SettingItemTextViewEx";

    public SettingItemTextViewExNew(Context context) {
        super(context);
        // No attribute set is read here, so initViews binds a null mark text, mark color 0, mark
        // size 10 and a hidden left arrow.
        initViews();
    }

    public SettingItemTextViewExNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemTextViewExNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before initViews, which copies them into the mark label and the
        // left arrow.
        initAttributes(context, attrs);
        initViews();
    }

    public String markText2;
    public int markColor2;
    public int markSize2 = 10;
    public int leftArrowSize2 = 0;
    public TextView markView2;

    public boolean leftIconVisible2;
    public Drawable leftArrowDrawable2;
    public ImageView leftArrowView;
    public WebView richTextView2;


    /**
     * Reads the mark and left arrow attributes from the SettingItemTextViewEx styleable; a missing
     * attribute keeps the given default, such as mark size 10, the fixed black mark color or a
     * hidden left arrow.
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItemTextViewEx);
        markText2 = array.getString(R.styleable.SettingItemTextViewEx_text_mark);
        leftIconVisible2 = array.getBoolean(R.styleable.SettingItemTextViewEx_left_icon_visibility, false);
        markColor2 = array.getColor(R.styleable.SettingItemTextViewEx_ex_text_mark_color, context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
        // The mark size is an integer later passed to setTextSize, which reads it as sp, so an
        // attribute value of 14 gives 14 sp text.
        markSize2 = array.getInt(R.styleable.SettingItemTextViewEx_ex_text_mark_size, markSize2);
        leftArrowDrawable2 = array.getDrawable(R.styleable.SettingItemTextViewEx_item_left_arrow);
        // getDimension returns pixels and the cast drops the fraction, so 24dp at a density of 1.5
        // gives 36 px.
        leftArrowSize2 = (int) array.getDimension(R.styleable.SettingItemTextViewEx_left_arrow_size, 0);
        array.recycle();
    }


    @Override
    public int getLayoutResID() {
        // Replaces the parent's layout with the variant that holds the mark, left arrow and rich
        // text views.
        return R.layout.settings_item_text_ex_new;
    }


    private void initViews() {

        // markView2 is used without a null check, so the layout must contain tv_item_text_mark.
        markView2 = mView.findViewById(R.id.tv_item_text_mark);
        markView2.setText(markText2);
        markView2.setTextColor(markColor2);
        markView2.setTextSize(markSize2);

        richTextView2 = mView.findViewById(R.id.rich_text_view);
        leftArrowView = mView.findViewById(R.id.rl_text_bkg_left_arrow);

        // The left arrow may be absent from the layout; when present it is shown only if the
        // attribute asked for it, and its layout image stays unless a drawable attribute was
        // given.
        if (leftArrowView != null) {
            leftArrowView.setVisibility(leftIconVisible2 ? View.VISIBLE : View.GONE);
            if (leftArrowDrawable2 != null) {
                leftArrowView.setImageDrawable(leftArrowDrawable2);
            }
        }
    }

    @Override
    public ImageView getLeftBtn() {
        // Null when the layout has no left arrow view.
        return leftArrowView;
    }

    @Override
    public void setContentBackground(Context context, @DrawableRes int resource, int startColor, int endColor) {
        // The gradient goes on rl_text_content when the layout has it, otherwise on the view
        // returned by getContent().
        View view = mView.findViewById(R.id.rl_text_content);
        // The drawable is mutated before setColors so the shared resource keeps its colors, then a
        // new drawable is built from the mutated constant state and mutated again so this item
        // holds its own instance; startColor and endColor become the two gradient stops.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, resource).mutate();
        drawable.setColors(new int[]{startColor, endColor});
        Drawable mutate = drawable.mutate();
        Drawable.ConstantState state = mutate.getConstantState();
        mutate = state.newDrawable();
        GradientDrawable gradientDrawable = (GradientDrawable) mutate.mutate();
        if (view != null) {
            view.setBackground(gradientDrawable);
        } else {
            getContent().setBackground(gradientDrawable);
        }
    }

    @Override
    public void setLeftArrowUrl(String leftArrowUrl) {
        setLeftArrowUrl(leftArrowUrl,null);
    }

    @Override
    public void setLeftArrowSize() {
        // Uses leftArrowSize2 as both width and height; with no left_arrow_size attribute the
        // value is 0 and the arrow shrinks to 0 by 0 px.
        ViewGroup.LayoutParams layoutParams = leftArrowView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = leftArrowSize2;
            layoutParams.height = leftArrowSize2;
            leftArrowView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showContent(boolean visibility) {
        // Besides the parent's handling, the rl_text_content container of this layout is toggled
        // too.
        super.showContent(visibility);
        View viewById = mView.findViewById(R.id.rl_text_content);
        if (viewById != null) {
            viewById.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMarkView(boolean visibility) {
        if (markView2 != null) {
            markView2.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    @Override
    public void setMarkColor(@ColorInt int color) {
        if (markView2 != null) {
            markView2.setTextColor(color);
        }
    }

    @Override
    public void setMark(@StringRes int resId) {
        setMark(ResourcesUtil.getString(resId));
    }

    @Override
    public void setMark(String mark) {
        if (markView2 != null) {
            markView2.setText(mark);
        }
    }

    @Override
    public void setLeftArrowUrl(String url, ImageUtils.ImageLoadListener listener) {
        // Loads the image at url into leftArrowView through ImageUtils and hands the listener on;
        // the one-argument overload passes null.
        ImageUtils.loadImage(getContext(), leftArrowView, url,false,false,listener);
    }

    @Override
    public void setRichText(String text) {
        // The WebView is looked up again if initViews did not find it.
        if (richTextView2 == null)
            richTextView2 = mView.findViewById(R.id.rich_text_view);

        TGLog.i(TAG2, "richText1: " + text);
        // Empty text hides the WebView and leaves the plain text row as it is.
        if (StringUtils.isEmpty(text)) {
            if (richTextView2 != null) {
                richTextView2.setVisibility(View.GONE);
            }
        } else {
            // Paragraph fragments are rewritten to divs and wrapped in a full UTF-8 page whose
            // body has zero margin; for example "<p>Hi</p>" becomes the page head, "<div>Hi</div>"
            // and the closing tags.
            if (text.startsWith("<p>") || text.endsWith("</p>")) {
                final String style = "<style>body { margin: 0px;}</style>";
                String preText = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" />" + style + "</head><body>";
                String subText = "</body></html>";

                // The lookahead matches "<p" only when followed by whitespace, '>' or '/', so tags
                // such as "<pre>" keep their names.
                String content = text.replaceAll("<p(?=[\\s>/])", "<div").replace("</p>", "</div>");
                text = preText + content + subText;
            } else if (text.startsWith("<div") || text.endsWith("</div>")) {
                final String style = "<style>body { margin: 0px;}</style>";
                String preText = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" />" + style + "</head><body>";
                String subText = "</body></html>";
                text = preText + text + subText;
            }

            TGLog.i(TAG2, "richText2: " + text);
            if (richTextView2 != null && !StringUtils.isEmpty(text)) {
                // Before it is shown, the WebView gets a transparent background with no resource,
                // no scroll bars and a software layer.
                richTextView2.setBackgroundColor(Color.TRANSPARENT);
                richTextView2.setBackgroundResource(0);
                richTextView2.setVerticalScrollBarEnabled(false);
                richTextView2.setHorizontalScrollBarEnabled(false);
                richTextView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                richTextView2.setVisibility(View.VISIBLE);
                // The plain text row ll_item_text is hidden so only the rich text shows in the
                // item.
                View viewById = mView.findViewById(R.id.ll_item_text);
                if (viewById != null) {
                    viewById.setVisibility(View.GONE);
                }
                // The assembled markup is loaded with a null base URL as text/html in UTF-8.
                richTextView2.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
            }
        }
    }
}
