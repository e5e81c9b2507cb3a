/*
 * A push-to-talk button. A long press asks for the microphone permission through PermissionUtil,
 * and when the granted callback runs it marks recording as started and calls onRecordStart.
 * Lifting or cancelling the touch calls onRecordStop, but only if recording had started.
 * isRecording ties these two paths together, so a stop is reported only after a start. The
 * selected state is on for the length of the press.
 */
package com.tg.app.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.module.appcommon.R;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.PermissionUtil;

public class RecordAudioView extends AppCompatButton {

    private IRecordAudioListener recordAudioListener;
    /**
     * Set only inside the permission-granted callback and cleared only in stopRecordAudio.
     */
    private boolean isRecording;

    public interface IRecordAudioListener {
        void onRecordStart();

        void onRecordStop();
    }

    public RecordAudioView(Context context) {
        super(context);
        initView();
    }

    public RecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOnLongClickListener(view -> {
                    startRecordAudio();
                    return false;
                }
        );
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the framework still detects the long press that fires the long-click
        // listener; the event is then always consumed.
        super.onTouchEvent(event);
        if (!isClickable()) return true;
        // With no listener, the selected state does not change and a release does not stop a
        // recording.
        if (recordAudioListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtils.d("MotionEvent.ACTION_DOWN:");
                    setSelected(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setSelected(false);
                    onFingerUp();
                    break;
                case MotionEvent.ACTION_UP:
                    setSelected(false);
                    onFingerUp();
                    break;
            }
        }
        return true;
    }

    private void onFingerUp() {
        if (isRecording) {
            stopRecordAudio();
        }
    }

    private void startRecordAudio() throws RuntimeException {
        String rationale = getContext().getString(R.string.no_permission_to_work_with_talk);
        String deniedContent = getContext().getString(R.string.enable_permission_mic);

        // If permission is never granted, isRecording stays false, so the later finger-up reports
        // nothing.
        new PermissionUtil(getContext()).checkPermissionFirst(Manifest.permission.RECORD_AUDIO, () -> {
            isRecording = true;
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStart();
            }
        }, null, false, rationale, deniedContent);
    }

    /**
     * Public so the owner can end a recording. It does nothing when not recording, so repeated
     * calls report at most one stop.
     */
    public void stopRecordAudio() throws RuntimeException {
        if (isRecording) {
            isRecording = false;
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStop();
            }
        }
    }

    public void setRecordAudioListener(IRecordAudioListener recordAudioListener) {
        this.recordAudioListener = recordAudioListener;
    }

}
