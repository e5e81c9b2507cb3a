/*
 * Shows playback progress for a clip as a range seek bar, an "00:ss/00:ss" text, a mute button and
 * a cloud-storage label. setRange stores absolute start and end times and sets the bar's range to
 * their difference. setProgress turns an absolute time into an offset from startTs, clamps it, and
 * moves the bar and text unless trackingTouch is set. The label views come from a Chinese or
 * default layout variant, chosen by the device language at construction.
 */
package com.tg.message.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.icam.appcommon.android.TGThreadPool;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

/**
 * 视频进度条View
 */
public class MessagePlayerProgressView extends RelativeLayout {
    public TextView processText;
    public ImageButton soundButton;
    public View cloudStorageLayout;
    public TextView cloudStorageLabel;
    public TextView cloudStorageText;
    public RangeSeekBar seekBar;

    /**
     * Absolute bounds of the clip, in the same units as the times passed to setProgress. The text
     * divides offsets by 1000, treating them as milliseconds.
     */
    public long startTs;
    public long endTs;
    /**
     * While true, setProgress ignores incoming times.
     */
    public boolean trackingTouch = false;
    public boolean playerSoundOn = false;

    public MessagePlayerProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public MessagePlayerProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessagePlayerProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Example: with startTs 1000 and endTs 16000, times 7500 gives offset 6500, bar 6500 and text
     * "00:06/00:15". Times 20000 clamps to 15000, giving "00:15/00:15". Minutes are the literal 00
     * and seconds are the whole count, so a 75-second range prints 00:75. The bar is set on the
     * calling thread and the text on the UI thread.
     */
    private void setProcessImpl(long times) {
        long lightIntensity = times - startTs;
        TGLog.d("LampVideoTabFragment", "lightIntensity = " + lightIntensity + ", times = " + times);
        if (lightIntensity < 0) {
            lightIntensity = 0;
        } else if (times > endTs) {
            lightIntensity = endTs - startTs;
        }
        seekBar.setProgress(lightIntensity);
        int seconds = (int) (lightIntensity / 1000);

        seconds = (seconds < 0) ? 0 : seconds;
        final String process = String.format("00:%02d/00:%02d", seconds, (int) (endTs - startTs) / 1000);
        TGThreadPool.executeOnUiThread(() -> setProcessText(process));
    }

    public int getMaxProgress() {
        return (int) seekBar.getMaxProgress();
    }

    public ImageButton getPlayerSound() {
        return soundButton;
    }

    public int getProgress() {
        return (int) seekBar.getLeftSeekBar().getProgress();
    }

    public long getStartTs() {
        return this.startTs;
    }

    public boolean getTrackingTouch() {
        return trackingTouch;
    }

    public View getmSettingItemTextView() {

        return this.cloudStorageLayout;
    }


    /**
     * Shows progress at startTs using the current range first, giving "00:00/00:ss", and only then
     * zeros both bounds. Reversing the order would print the zeroed range.
     */
    public void init() {
        this.setProcessImpl(startTs);
        startTs = 0;
        endTs = 0;
    }

    /**
     * Compares the left thumb's progress with the bar maximum after both are cast to int.
     */
    public boolean isFinished() {
        return getProgress() == getMaxProgress();
    }

    /**
     * Only the seek bar is changed; super is not called, so the layout's own enabled state stays
     * as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setFinished() {
        seekBar.setProgress(seekBar.getMaxProgress());
    }

    public void setOnRangeChangedListener(OnRangeChangedListener onRangeChangedListener) {
        seekBar.setOnRangeChangedListener(onRangeChangedListener);
    }

    /**
     * true shows the mute-off icon and false the mute-on icon.
     */
    public void setPlayerSound(boolean sound) {
        playerSoundOn = sound;
        soundButton.setImageResource(sound ? R.drawable.ic_brirolin_global_icon_mute_off_white : R.drawable.ic_brirolin_global_icon_mute_on_white);
    }

    public void setProgress(long times){
        TGLog.d("LampVideoTabFragment","isTrackingTouch  = "+trackingTouch+", times = "+times);
        if(!trackingTouch){
            setProcessImpl(times);
        }
    }

    /**
     * setProgress(0) passes absolute time 0, which clamps to offset 0 for any positive startTs.
     * This resets the text to "00:00/00:ss" unless touch tracking is on.
     */
    public void setRange(long startTs, long endTs) {
        this.startTs = startTs;
        this.endTs = endTs;

        TGLog.d("LampVideoTabFragment","this.startTs == "+this.startTs);

        TGLog.d("LampVideoTabFragment","end===== " + (this.endTs - this.startTs));



        long max = this.endTs - this.startTs;
        seekBar.setRange(0, max);

        setProgress(0);
    }

    public void setTrackingTouch(boolean trackingTouch){
        this.trackingTouch =trackingTouch;
    }

    /**
     * The cloud-storage layout becomes visible whatever the flags are.
     */
    public void show(boolean showSound, boolean showVoice,boolean showVideoScale, boolean showSingle) {
        soundButton.setVisibility(showSound ? VISIBLE : GONE);
        seekBar.setVisibility(showVideoScale ? VISIBLE : GONE);
        cloudStorageLayout.setVisibility(VISIBLE);
        processText.setVisibility(showSingle ? VISIBLE : GONE);
    }

    public void showCloudStorage(boolean show) {
        cloudStorageLayout.setVisibility(show ? VISIBLE : GONE);
    }

    public void showSound(boolean playOn) {
        soundButton.setVisibility(playOn ? VISIBLE : GONE);
    }

    public final void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(com.tg.message.R.layout.message_player_progress, this, true);
        processText = view.findViewById(com.tg.message.R.id.tv_process);
        soundButton = view.findViewById(com.tg.message.R.id.btn_player_mute);
        seekBar = view.findViewById(com.tg.message.R.id.sb_single);
        String language = LanguageUtils.getLanguage(context);
        // A null or empty language, or one not starting with "zh", takes the default ids.
        if (!TextUtils.isEmpty(language) && language.startsWith("zh")) {
            cloudStorageLayout = view.findViewById(com.tg.message.R.id.cloudStorageLayoutZh);
            cloudStorageText = view.findViewById(com.tg.message.R.id.cloudStorageLayoutTextZh);
            cloudStorageLabel = view.findViewById(com.tg.message.R.id.cloudStorageLayoutLabelZh);
        } else {
            cloudStorageLayout = view.findViewById(com.tg.message.R.id.cloudStorageLayout);
            cloudStorageText = view.findViewById(com.tg.message.R.id.cloudStorageLayoutText);
            cloudStorageLabel = view.findViewById(com.tg.message.R.id.cloudStorageLayoutLabel);
        }

        //目前进度条是禁用状态
        seekBar.setEnabled(false);
    }

    public final void setProcessText(String txt) {
        processText.setText(txt);
    }

    /**
     * The text is set even when the layout is being hidden.
     */
    public void showCloudStorage(boolean show, String text) {
        cloudStorageText.setText(text);
        cloudStorageLayout.setVisibility(show ? VISIBLE : GONE);
    }
}
