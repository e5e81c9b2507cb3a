/*
 * A RelativeLayout that fills itself with the GPS warning layout as soon as it is built; the
 * constructors differ only in the attributes and style they pass up.
 */
package com.tg.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tg.map.R;

public class MapGPSWarningView extends RelativeLayout {
    public static final String TAG = "MapGPSWarningView";

    public MapGPSWarningView(Context context) {
        super(context);
        inflateLayout(context);
    }

    /**
     * Delegates to the three-argument constructor with style 0, so this path inflates the layout
     * once.
     */
    public MapGPSWarningView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapGPSWarningView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public final void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_map_gps_view, this, true);
    }

}
