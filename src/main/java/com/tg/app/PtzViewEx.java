package com.tg.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tg.lamp.view.SpeakingView;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.PtzView;

/**
 * A yard lamp's pan-tilt pad with its talk controls below it. Type 0 turns left and right only,
 * type 1 up and down only, type 2 both ways.
 */
public class PtzViewEx extends LinearLayout {
    public static final int TYPE_HORIZONTAL = 0;
    public static final int TYPE_VERTICAL = 1;
    public static final int TYPE_ALL = 2;

    private final PtzView ptzControlView;
    private final SpeakingView speakingView;

    public PtzViewEx(Context context, int type) {
        super(context);
        setOrientation(VERTICAL);
        if (type == TYPE_ALL) {
            ptzControlView = new PtzControlView(context);
            addView(ptzControlView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            ptzControlView = (PtzView) LayoutInflater.from(context).inflate(type == TYPE_VERTICAL
                    ? com.tg.lamp.R.layout.layout_ptz_view_ex_ver : com.tg.lamp.R.layout.layout_ptz_view_ex_hor, this, false);
            addView(ptzControlView);
        }
        speakingView = new SpeakingView(context, SpeakingView.TYPE_HORIZONTAL);
        addView(speakingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public PtzView getPtzControlView() {
        return ptzControlView;
    }

    public SpeakingView getSpeakingView() {
        return speakingView;
    }
}
