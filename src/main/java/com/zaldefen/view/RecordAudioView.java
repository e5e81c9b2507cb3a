/*
 * Turns a button into a microphone control with two modes: tap to toggle recording, or hold to
 * record and release to stop. Both modes begin in requestRecordPermission. startRecord is handed
 * to the permission helper as its callback, and it sets isRecording and notifies the listener.
 * Stopping goes through stopRecordIfActive, and onRecordStop fires only while isRecording is true,
 * which it then clears. The selected state follows the press or the toggle and is kept apart from
 * isRecording.
 */
package com.zaldefen.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;

public class RecordAudioView extends AppCompatButton {
    public static final String FROM_LOCKBELL = "from_lock_bell";
    /**
     * Holds only the record-audio permission; requestRecordPermission checks it for denial before
     * asking.
     */
    public static final String[] needQrcodeScanPermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * Set by startRecord and cleared by stopRecordAudio; it keeps onRecordStop from being sent
     * when nothing was started.
     */
    public boolean isRecording;
    public boolean longClickRecord = false; // 长按录音按钮时开始录音，松开时结束录音
    public IRecordAudioListener recordAudioListener;
    /**
     * Compared case-insensitively with FROM_LOCKBELL in onTouchEvent; any other value keeps the
     * hold-mode handling.
     */
    public String from;

    public interface IRecordAudioListener {
        void onRecordStart(); // 开始录音
        void onRecordStop(); // 停止录音
        void showAudioPermissionDialog(boolean show); // show为true时显示麦克风权限提示
    }

    public RecordAudioView(Context context) {
        super(context);
        setupListeners();
    }

    public RecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public RecordAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListeners();
    }

    private void setupListeners() {
        setOnClickListener(this::handleClick);
        setOnLongClickListener(this::handleLongClick);
    }

    private void handleClick(View v) {
        // handleLongClick returns false, so the framework still delivers a click on release after
        // a long press; returning here stops that click from toggling recording in hold mode.
        if (longClickRecord) {
            return;
        }
        // The selected state acts as the toggle: a second tap stops recording, and a first tap
        // asks for permission so startRecord can run once it is granted.
        if (v.isSelected()) {
            setSelected(false);
            stopRecordIfActive();
        } else {
            setSelected(true);
            requestRecordPermission();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the framework still detects clicks and long presses, which reach
        // handleClick and handleLongClick; the method then always consumes the event.
        super.onTouchEvent(event);
        // For FROM_LOCKBELL the hold-mode handling below is skipped, so a release does not stop
        // recording here.
        if (StringUtils.equalsIgnoreCase(from, FROM_LOCKBELL)) {
            return true;
        }
        if (isClickable() && longClickRecord) {
            if (recordAudioListener != null) {
                switch (event.getAction()) {
                    // A press only marks the button; recording itself starts from the long-click
                    // path once permission is granted.
                    case MotionEvent.ACTION_DOWN:
                        TGLog.d("MotionEvent.ACTION_DOWN:");
                        setSelected(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        setSelected(false);
                        stopRecordIfActive();
                        break;

                    // A cancelled gesture, such as a parent taking over the touch, stops recording
                    // just like a release.
                    case MotionEvent.ACTION_CANCEL:
                        setSelected(false);
                        stopRecordIfActive();
                        break;
                }
            }
        }
        return true;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setLongClickRecord(boolean longClickRecord) {
        this.longClickRecord = longClickRecord;
    }

    public void setRecordAudioListener(IRecordAudioListener recordAudioListener) {
        this.recordAudioListener = recordAudioListener;
    }

    /**
     * Does nothing when not recording; otherwise it clears the flag before notifying, so a
     * listener that calls back in already sees isRecording as false.
     */
    public void stopRecordAudio() throws RuntimeException {
        TGLog.d("device_feature", "stopRecordAudio RuntimeException isRecording" + isRecording);
        if (isRecording) {
            isRecording = false;
            TGLog.d("device_feature", "isRecording = " + isRecording + ", recordAudioListener = " + recordAudioListener);
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStop();
            }
        }
    }

    /**
     * Runs as the permission callback; it hides the permission hint first and then reports the
     * start, and it sets the flag even when there is no listener.
     */
    public final void startRecord() {
        TGLog.d("device_feature", "isRecording = " + isRecording + ", recordAudioListener = " + recordAudioListener);
        isRecording = true;
        if (recordAudioListener != null) {
            recordAudioListener.showAudioPermissionDialog(false);
            recordAudioListener.onRecordStart();
        }
    }

    public final void requestRecordPermission() throws RuntimeException {
        Context context = getContext();
        String permissionTitle = context.getString(R.string.no_permission_to_work_with_talk);
        String permissionDenied = context.getString(R.string.enable_permission_mic);
        PermissionUtil permissionUtil = new PermissionUtil(context);
        // When the permission is currently denied, the listener is asked to show its microphone
        // hint before the request; startRecord hides it again.
        if (!permissionUtil.findDeniedPermissions(needQrcodeScanPermissions).isEmpty()) {
            if (recordAudioListener != null) {
                recordAudioListener.showAudioPermissionDialog(true);
            }
        }
        permissionUtil.checkPermissionFirst(
                Manifest.permission.RECORD_AUDIO,
                () -> startRecord(),
                null,
                false,
                permissionTitle,
                permissionDenied
        );
    }

    public final void stopRecordIfActive() {
        if (isRecording) {
            stopRecordAudio();
        }
    }

    /**
     * Only hold mode starts recording here; in tap mode long presses are ignored.
     */
    public final boolean handleLongClick(View v) {
        if (longClickRecord) {
            requestRecordPermission();
        }
        return false; // 返回false表示长按事件未处理完，还需要继续传递
    }
}
