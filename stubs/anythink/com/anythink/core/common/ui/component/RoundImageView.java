package com.anythink.core.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. An image view used by native ad layouts (drawn square here).
 */
public class RoundImageView extends ImageView {
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
