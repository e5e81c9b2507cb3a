/*
 * Lets a user type a short message, pick a male or female voice, and either hear it or save it as
 * synthesized speech through a shared TtsHelper. Inflating the layout wires up the edit text,
 * character counter, confirm button and voice check boxes. Text changes drive the counter and the
 * button state. The check boxes set voiceIndex, which chooses the engine voice name. saveRecord
 * arms a 20-second timeout and passes the caller's listener into the save callback: completion
 * cancels the timeout, the timeout path reports at most once per pending listener, and the helper
 * is destroyed on detach.
 */
package com.tg.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TtsHelper;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.TGLog;

public class AlertStandardVoiceView extends RelativeLayout {

    public static final String TAG = "AlertStandardVoiceView";

    /**
     * Hint text size passed to FontUtil when the view is built.
     */
    public final static int SIZE = 14;

    /**
     * Callback for saveRecord: onFinish when the helper's save completes, onTimeOut when the
     * 20-second task or the helper reports a timeout.
     */
    public interface OnTTSFinishListener {
        void onFinish();

        void onTimeOut();
    }

    // 信息最大长度。
    public static final int MAX_TEXT_LENGTH = 10;
    /**
     * voiceIndex values: VOICE_MALE (0) maps to the engine voice "xiaoyu", and any other value
     * maps to "xiaoyan".
     */
    public static final int VOICE_FEMALE = 1;
    public static final int VOICE_MALE = 0;
    public static final int VOICE_TYPE_FEMALE = 1;
    public EditText editText;
    public TextView numberText;
    public Button confirmButton;
    public int voiceIndex = 0;
    public CheckBox maleCheckBox;
    public CheckBox femaleCheckBox;

    public String from;

    /**
     * Created as a field initializer, so it already exists when initView runs from the
     * constructor; initView builds its engine and onDetachedFromWindow destroys it.
     */
    public final TtsHelper ttsHelper = new TtsHelper();

    /**
     * Pending saveRecord callback; it is set to null once delivered, so notifyTimeout does nothing
     * after a finish or an earlier timeout.
     */
    public OnTTSFinishListener listener;

    // Posted by saveRecord; removed when the synthesis finishes first.
    public final Runnable timeoutTask = this::notifyTimeout;

    public AlertStandardVoiceView(Context context) {
        super(context);
        initView(context);
    }

    public AlertStandardVoiceView(Context context, @Nullable AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so initView runs once, through the three-argument
        // constructor.
        this(context, attrs, 0);
    }

    public AlertStandardVoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shows the count over MAX_TEXT_LENGTH, e.g. 7 typed characters gives "7/10".
     */
    private void setInputTextNumber(int textNumber) {
        String fmt = textNumber + "/" + MAX_TEXT_LENGTH;
        numberText.setText(fmt);
    }

    private void setListener(View view) {
        maleCheckBox.setOnClickListener(v -> selectMale(v));
        femaleCheckBox.setOnClickListener(v -> selectFemale(v));
        view.findViewById(R.id.image1).setOnClickListener(v -> onPlayClick(v));
        setupTextWatcher();
    }

    /**
     * 输入框内容的监听
     */
    public final void setupTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text only disables the confirm button; the counter is updated only when
                // the text is non-empty.
                if (TextUtils.isEmpty(s.toString())) {
                    ActivityHelper.setButtonEnable(getButton(), false);
                } else {
                    String inputStr = s.toString();
                    if (!TextUtils.isEmpty(inputStr)) {
                        int length = inputStr.length();
                        updateTextNumber(length);
                        // Here the text is non-empty, so length >= 1 holds and the button is
                        // enabled.
                        ActivityHelper.setButtonEnable(getButton(), length >= 1);
                    } else {
                        ActivityHelper.setButtonEnable(getButton(), false);
                    }
                }
            }
        });;
    }

    public Button getButton() {
        return confirmButton;
    }

    /**
     * 设置播放语音
     */
    public final void onPlayClick(View view) {
        playOrSave(view.getContext(), false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ttsHelper.destroy();
    }

    /**
     * Trims the text first; when the trimmed text is empty nothing is synthesized and true is
     * returned. With save set, the helper's save result is returned; playback always returns true.
     */
    public boolean playOrSave(Context context, boolean save) {
        String info = editText.getText().toString().trim();
        TGLog.d(TAG + "=" + info);
        if (!StringUtils.isEmpty(info)) {
            String sdk_voice_type;
            if (voiceIndex == VOICE_MALE) {
                sdk_voice_type = "xiaoyu";
            } else {
                sdk_voice_type = "xiaoyan";
            }

            if (save) {
                return ttsHelper.save(context, info, sdk_voice_type, null);
            } else {
                ttsHelper.startPlay(context, info, sdk_voice_type);
            }
        }
        return true;
    }

    /**
     * @param listener 合成结束或超时的回调
     */
    public boolean saveRecord(Context context, boolean save, OnTTSFinishListener listener) {
        this.listener = listener;
        // The timeout is armed before the text is checked, so with empty text or save false no
        // synthesis starts, and the listener gets onTimeOut after 20 seconds.
        postDelayed(timeoutTask, 20 * 1000);
        String info = editText.getText().toString().trim();
        TGLog.d(TAG + "=" + info);
        if (!StringUtils.isEmpty(info)) {
            String sdk_voice_type;
            if (voiceIndex == VOICE_MALE) {
                sdk_voice_type = "xiaoyu";
            } else {
                sdk_voice_type = "xiaoyan";
            }

            if (save) {
                return ttsHelper.save(context, info, sdk_voice_type, new OnTTSFinishListener() {
                    @Override
                    public void onFinish() {
                        // Finished in time: the timeout no longer fires.
                        removeCallbacks(timeoutTask);
                        // Clears the field so a later notifyTimeout finds nothing; the saveRecord
                        // parameter, which shadows the field here, is then called directly.
                        AlertStandardVoiceView.this.listener = null;
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        notifyTimeout();
                    }
                });
            }
        }
        return true;
    }

    public void setFrom(String from) {
        this.from = from;
        ttsHelper.setFrom(from);
    }

    /**
     * 选择男声
     */
    public final void selectMale(View v) {
        voiceIndex = VOICE_MALE;
        maleCheckBox.setChecked(true);
        femaleCheckBox.setChecked(false);
    }

    /**
     * 选择女声
     */
    public final void selectFemale(View v) {
        voiceIndex = VOICE_FEMALE;
        femaleCheckBox.setChecked(true);
        maleCheckBox.setChecked(false);
    }

    /**
     * 更新文字个数
     */
    private void updateTextNumber(int textNumber) {
        setInputTextNumber(textNumber);
    }

    /**
     * Clears the listener after calling it, so repeated calls deliver onTimeOut only once per
     * saveRecord.
     */
    public final void notifyTimeout() {
        if (listener != null) {
            listener.onTimeOut();
            listener = null;
        }
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_custom_alert_sound_standard, this, true);
        editText = view.findViewById(R.id.et_text);
        // Applies the SIZE hint font size to the message hint text.
        FontUtil.SetEditTextHintFontSize(editText, SIZE, com.welveto.custom.R.string.txt_input_warnning_voice);
        numberText = view.findViewById(R.id.tv_input_number);
        setInputTextNumber(0);
        confirmButton = view.findViewById(R.id.login);
        ActivityHelper.setButtonEnable(confirmButton, false);
        maleCheckBox = view.findViewById(R.id.check_box_male_voice);
        femaleCheckBox = view.findViewById(R.id.check_box_female_voice);
        // Prepares the helper's TTS engine before the click and text listeners are attached.
        ttsHelper.buildTts(context);
        setListener(view);
    }

}
