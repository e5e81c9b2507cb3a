package com.tg.lamp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.tg.lamp.R;
import com.zaldefen.view.BreathingLightView;
import com.zaldefen.view.RecordAudioView;

/**
 * The talk controls of a yard lamp's live view: the hold-to-talk button, the record and voice
 * icons and the lamp's breathing light. Type 1 lays them out in a row, any other type in a column.
 */
public class SpeakingView extends FrameLayout {
    public static final int TYPE_VERTICAL = 0;
    public static final int TYPE_HORIZONTAL = 1;

    public final RelativeLayout relMicPhone;
    public final RecordAudioView btnSpeaking;
    public final ShadowLayout recordViewShadowLayout;
    public final ImageView recordViewIcon;
    public final ImageView voiceViewIcon;
    public final BreathingLightView lightView;

    public SpeakingView(Context context, int type) {
        super(context);
        LayoutInflater.from(context).inflate(
                type == TYPE_HORIZONTAL ? R.layout.layout_speaking_hor : R.layout.layout_speaking_ver, this, true);
        relMicPhone = findViewById(R.id.rel_camera_live_micphone);
        btnSpeaking = findViewById(R.id.btn_camera_live_speaking);
        recordViewShadowLayout = findViewById(R.id.iv_shadow_layout);
        recordViewIcon = findViewById(R.id.record_view_icon_inside);
        voiceViewIcon = findViewById(R.id.voice_view_icon_inside);
        lightView = findViewById(R.id.camera_live_light_view);
    }
}
