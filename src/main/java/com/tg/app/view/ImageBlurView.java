/*
 * A RelativeLayout that inflates a layout holding an ImageButton into itself and gives that button
 * the drawable from the srcMaker attribute. The attribute is read into background before
 * inflation, because initView applies the field when it sets up the button.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tg.app.R;

public class ImageBlurView extends RelativeLayout {
    public static final String TAG = "ImageBlurView";
    public Drawable background;

    /**
     * Reads no attributes, so background is still null when initView applies it and the button
     * ends up with no background drawable.
     */
    public ImageBlurView(Context context) {
        super(context);
        initView(context);
    }

    public ImageBlurView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBlurView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Must come before initView, which reads the background field this sets.
        initAttrs(context, attrs);
        initView(context);
    }

    public final void initAttrs(Context context, @Nullable AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageBlurView);
        background = typedArray.getDrawable(R.styleable.ImageBlurView_srcMaker);
        typedArray.recycle();
    }

    public final void initView(Context context){
        // With attachToRoot true the returned view is this layout itself, so findViewById searches
        // the freshly inflated children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_player_button_view, this, true);
        ImageButton imageButton = rootView.findViewById(R.id.btn_image);
        imageButton.setBackground(background);
    }
}
