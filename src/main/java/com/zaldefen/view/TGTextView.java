/*
 * Text view that replaces its typeface with a display font picked by an integer style: 1 is bold,
 * 2 is light and anything else is normal. The style comes from the text_typeface attribute or
 * setTypeface(int). If the font lookup throws, the error is logged and the current typeface stays.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.module.commonui.R;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.TGLog;

public class TGTextView extends AppCompatTextView {
    public static final String TAG = "TGTextView";

    /**
     * 0 selects the normal font; the one-argument constructor never reads attributes, so it keeps
     * this value.
     */
    public int typefaceStyle = 0;

    public TGTextView(Context context) {
        super(context);
        initTypeface();
    }

    public TGTextView(Context context, @Nullable AttributeSet attrs) {
        // Passes the platform textViewStyle as the default style attribute, so theme text styles
        // still apply.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TGTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initTypeface();
    }


    /**
     * Programmatically set typeface style
     *
     * @param style TGTextView text typeface
     */
    public void setTypeface(int style) {
        this.typefaceStyle = style;
        // The font switches at once; a later call to setTypeface(Typeface) replaces it without
        // updating typefaceStyle.
        applyTypeface();
    }

    /**
     * @see R.styleable#TGTextView
     * @param context context
     * @param attrs AttributeSet
     */
    public final void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TGTextView);
        typefaceStyle = a.getInt(R.styleable.TGTextView_text_typeface,0);
        a.recycle();
    }

    /**
     * init Typeface
     */
    public final void initTypeface(){
        applyTypeface();
    }

    /**
     * foundation to establish the typeface
     */
    public final void applyTypeface() {
        Typeface typeface = null;
        try {
            // Unknown style values fall through to the normal font rather than failing.
            switch (typefaceStyle) {
                case 1:
                    typeface = FontUtil.getDisplayBold();
                    break;
                case 2:
                    typeface = FontUtil.getDisplayLight();
                    break;
                default:
                    typeface = FontUtil.getDisplayNormal();
                    break;
            }
        } catch (Exception e) {
            TGLog.d(TAG, "setTypeface error: " + e.getMessage());
        }
        // Null covers both a throwing lookup and a helper that returned nothing; in either case
        // the inherited typeface remains.
        if (typeface != null) {
            setTypeface(typeface);
        }

    }

}
