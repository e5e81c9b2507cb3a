/*
 * Runs a numeric password dialog for unlocking a lock-bell device and reacts to the unlock result.
 * showPopupWindow creates the dialog fragment, binds its views once the fragment hands back its
 * view, and builds a 12-key virtual keyboard. Each key press appends a digit to passwordText, and
 * passwordText is mirrored into the input field. Confirming shows a locking state and passes the
 * password to LockBellPwdListener.checkLockBellPassword. The caller reports the outcome through
 * setPwdResult, which shows success, a timeout dialog, or a failure dialog whose retry button
 * reopens the password dialog.
 */
package com.tg.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.base.KeyBoardAdapter;
import com.zaldefen.view.VirtualKeyboardView;
import com.module.appcommon.R;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PwdDialogFragmentHelper{

    /**
     * Result code for setPwdResult meaning the unlock timed out. 0 means success, and any other
     * value is treated as a failure.
     */
    public static final int TIME_OUT = 99;
    public static final int MAX_RETRY_COUNT = 3;
    public DeviceItem deviceItem;
    public PwdDialogFragment dialogFragment;
    public LockBellPwdListener pwdListener;
    public ImageView closeImage;
    public Button confirmButton;
    public ImageView stateIcon;
    public TextView stateText;
    public View passwordArea;
    public View statusView;
    public GridView keyGrid;
    public VirtualKeyboardView keyboardView;
    public EditText passwordInput;
    public ArrayList<Map<String, String>> keyItems;
    /**
     * Holds the digits typed on the virtual keyboard, capped at 8 characters, and is copied into
     * passwordInput after every key press. It is cleared on confirm, on close, or when the field
     * gains focus while empty.
     */
    public String passwordText = "";
    /**
     * Counts retries started from the failure dialog and is reset to 0 on a successful unlock.
     */
    public int retryCount = 0;
    /**
     * Kept so that retryUnlock, which is invoked from a dialog button and receives no activity
     * argument, can reopen the password dialog.
     */
    public Activity hostActivity;

    public void dismissDialogFragment() {
        TGLog.d("dismissDialogFragment");
        // Dismisses only when the dialog is actually showing, so the result paths can call it
        // without checking state first.
        if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
            dialogFragment.dismiss();
        }
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setLockBellPwdListener(LockBellPwdListener listener) {
        this.pwdListener = listener;
    }

    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        if (dialogFragment != null) {
            dialogFragment.getDialog().setOnDismissListener(onDismissListener);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setPwdResult(@NonNull Activity activity, int result) {
        TGLog.d("VideoChatUiComponent_#Lock", "setPwdResult result = " + result);
        TGLog.trace("VideoChatUiComponent_#Lock");
        hostActivity = activity;
        // The timeout and failure branches dismiss the password dialog at once. On success the
        // dialog first shows the unlocked state and is closed 2000 ms later by
        // resetPasswordDelayed.
        if (result == TIME_OUT) {
            dismissDialogFragment();
            DialogUtil.openLockBellDialog(activity, R.layout.dialog_custom_style2,
                    com.welveto.custom.R.string.txt_lock_faild_timecout, 0, com.welveto.custom.R.string.sure,
                    this::onTimeoutSureClick, this::onTimeoutCancelClick);
        } else if (result == 0) {
            showUnlockedState();
            retryCount = 0;
            TGThreadPool.executeOnUiThreadDelayed(this::resetPasswordDelayed, 2000);
        } else {
            // On failure, the caller's status text is set to the call-unlock string. The failure
            // dialog's retry button leads to retryUnlock, and its cancel button restores the lock
            // text.
            dismissDialogFragment();
            sendPasswordText(ResourcesUtil.getString(com.welveto.custom.R.string.doorlock_call_unlock));
            DialogUtil.openLockBellDialog(activity, R.layout.dialog_custom_style2,
                    com.welveto.custom.R.string.txt_lock_faild, com.welveto.custom.R.string.car_local_error_retry,
                    com.welveto.custom.R.string.brirolin_cancel, this::onRetryClick, this::onCancelClick);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showPopupWindow(@NonNull Activity activity) {
        hostActivity = activity;
        dialogFragment = PwdDialogFragment.newInstance();
        // The views exist only after the fragment invokes this listener, so every view field stays
        // null until bindDialogView runs.
        dialogFragment.setBlurDialogListener(view -> bindDialogView(activity, view));
        dialogFragment.show(activity.getFragmentManager(), "LockBellViewActivity");
        // The 500 ms delay lets the dialog create its views before the input is focused.
        // requestPasswordFocus does nothing while the field is still null.
        TGThreadPool.executeOnUiThreadDelayed(this::requestPasswordFocus, 500);
    }

    /**
     * Replaces the entry controls with the status area, which shows a locking icon and message
     * while the password check is pending.
     */
    public final void showLockingState() {
        confirmButton.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        closeImage.setVisibility(View.GONE);
        passwordArea.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
        stateIcon.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_input_password_blue);
        stateText.setText(com.welveto.custom.R.string.txt_status_door_locking);
    }

    public final void sendPasswordText(String txt) {
        if (pwdListener != null) {
            pwdListener.setPasswordText(txt);
        }
    }

    public final void onKeyboardItemClick(AdapterView<?> parent, View view, int position, long id) {
        TGLog.d("position = " + position);
        // Position 10 holds the digit 0, so the first branch accepts it. For example, with
        // passwordText "1234", pressing position 10 gives "12340", and pressing position 11 then
        // gives "1234" again.
        String val = keyItems.get(position).get("name");
        TGLog.d("val = " + val);

        // Position 9 is a blank key, position 11 deletes the last digit
        if (position < 11 && position != 9) {
            if (passwordText.length() < 8) {
                passwordText += val;
            }
        } else if (position == 11) {
            if (passwordText.length() > 0) {
                passwordText = passwordText.substring(0, passwordText.length() - 1);
            }
        }

        // The field is rewritten from passwordText on every press, including presses that were
        // ignored, and the cursor is moved to the end.
        passwordInput.setText(passwordText);
        passwordInput.setSelection(passwordInput.length());
    }

    public final void onCloseClick(View view) {
        passwordText = "";
        dialogFragment.dismiss();
    }

    /**
     * Called from the fragment's listener with its root view. The keyboard is built first because
     * the later focus listener uses keyboardView.
     */
    public final void bindDialogView(@NonNull Activity activity, View view) {
        initKeyboard(activity, view);
        closeImage = view.findViewById(com.brirolin.module.device.lock.R.id.img_close);
        stateIcon = view.findViewById(com.brirolin.module.device.lock.R.id.iv_icon_lock_state);
        stateText = view.findViewById(com.brirolin.module.device.lock.R.id.tv_lockbell_state_info);
        closeImage.setOnClickListener(this::onCloseClick);

        confirmButton = view.findViewById(com.brirolin.module.device.lock.R.id.btn_scan_qrcode_next);
        // Confirm stays disabled until the text watcher sees at least 6 characters.
        confirmButton.setEnabled(false);
        passwordArea = view.findViewById(com.brirolin.module.device.lock.R.id.view1);
        statusView = view.findViewById(com.brirolin.module.device.lock.R.id.view2);
        passwordInput = view.findViewById(com.brirolin.module.device.lock.R.id.edt_scan_qrcode_uuid);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Keep the system keyboard hidden; digits come from the virtual keyboard
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            // The method is looked up and invoked by reflection. If that fails, the stack trace is
            // printed and binding continues, leaving only the window-level soft input setting in
            // place.
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(passwordInput, new Object[]{false});
        } catch (Exception e) {
            e.printStackTrace();
        }

        passwordInput.setOnFocusChangeListener(this::onPasswordFocusChange);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A length above 5 enables confirm, so with the 8-digit cap the accepted range is
                // 6 to 8 digits. For example, "12345" keeps confirm disabled and "123456" enables
                // it.
                if (s.toString().length() > 5) {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.drive_btn_record_selected));
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(Color.parseColor("#8B9FBC"));
                }
            }
        });
        confirmButton.setOnClickListener(this::onNextClick);
    }

    /**
     * Uses the same layout switch as showLockingState but with the unlocked icon and message. It
     * is used when setPwdResult receives 0.
     */
    public final void showUnlockedState() {
        confirmButton.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        closeImage.setVisibility(View.GONE);
        passwordArea.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
        stateIcon.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_unlock_password_blue);
        stateText.setText(com.welveto.custom.R.string.txt_status_lock_opened);
    }

    /**
     * The locking state is shown even when no listener is set. The password is sent, the keyboard
     * hidden and the buffer cleared only when a listener is set.
     */
    public final void onNextClick(View view) {
        showLockingState();
        if (pwdListener != null) {
            String pwd = passwordInput.getText().toString();
            pwdListener.checkLockBellPassword(pwd);
            keyboardView.setVisibility(View.GONE);
            passwordText = "";
        }
    }

    public final void onPasswordFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the virtual keyboard. An empty field also drops its hint and resets
        // the buffer, so typing starts fresh.
        if (hasFocus) {
            String strValue = passwordInput.getText().toString();
            keyboardView.setFocusable(true);
            keyboardView.setFocusableInTouchMode(true);
            keyboardView.setVisibility(View.VISIBLE);

            if (StringUtils.isEmpty(strValue)) {
                passwordInput.setText("");
                passwordInput.setHint("");
                passwordText = "";
            }
        }
    }

    public final void requestPasswordFocus() {
        if (passwordInput != null) {
            passwordInput.requestFocus();
        }
    }

    public final void onRetryClick(View view) {
        retryUnlock();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void retryUnlock() {
        // Each retry increments the counter and builds a new dialog fragment through
        // showPopupWindow instead of reusing the dismissed one.
        retryCount++;
        showPopupWindow(hostActivity);
    }

    public final void onCancelClick(View view) {
        // The cancel button and both timeout buttons restore the caller's text to the
        // password-lock string.
        sendPasswordText(ResourcesUtil.getString(com.welveto.custom.R.string.txt_password_lock));
    }

    public final void onTimeoutSureClick(View view) {
        sendPasswordText(ResourcesUtil.getString(com.welveto.custom.R.string.txt_password_lock));
    }

    public final void onTimeoutCancelClick(View view) {
        sendPasswordText(ResourcesUtil.getString(com.welveto.custom.R.string.txt_password_lock));
    }

    public final void initKeyboardKeys() {
        keyItems = new ArrayList<>();
        Map<String, String> map;
        // Builds 12 entries for i = 1 to 12 in grid order: the digits 1 to 9, a blank, 0, and a
        // final blank that onKeyboardItemClick treats as delete.
        for (int i = 1; i < 13; i++) {
            map = new HashMap<>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "");
            }
            keyItems.add(map);
        }
    }

    public final void initKeyboard(Context context, View view) {
        keyboardView = view.findViewById(com.brirolin.module.device.lock.R.id.virtualKeyboardView);
        keyGrid = keyboardView.getGridView();
        initKeyboardKeys();
        KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(context, keyItems);
        keyGrid.setAdapter(keyBoardAdapter);
        keyGrid.setOnItemClickListener(this::onKeyboardItemClick);
    }

    /**
     * Runs 2000 ms after a successful unlock. It closes the dialog and sets the caller's text back
     * to the password-lock string.
     */
    public final void resetPasswordDelayed() {
        dismissDialogFragment();
        sendPasswordText(ResourcesUtil.getString(com.welveto.custom.R.string.txt_password_lock));
    }

    /**
     * Implemented by the caller: checkLockBellPassword receives the entered digits, and
     * setPasswordText receives status strings from the result and dialog buttons.
     */
    public interface LockBellPwdListener {
        void checkLockBellPassword(String pwd);

        void setPasswordText(String text);
    }

}
