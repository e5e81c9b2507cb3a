package com.tg.app.activity.device.ui.cameraview;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.R;
import com.tg.data.bean.DeviceFeature;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.fragment.PwdDialogFragmentHelper;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.LockBellTokenBean;
import com.tg.loginex.helper.LockBellUserHelper;
import com.tg.loginex.helper.LoginHelper;

/**
 * Live page of a lock bell (a door lock with a doorbell camera): the door state, the battery and
 * the remote unlock by the door-lock password. The device answers the door-state request with
 * 1117 and the open-door request (1114) with 1115; the host activity hands both results in.
 */
public class LockBellLiveFragment extends CameraLiveViewFragment {
    private static final String TAG = "LockBellLiveFragment";
    /** Asks the device for the door state; the answer is 1117. */
    public static final int TCI_CMD_GET_DOOR_STATE_REQ = 1116;
    /** Opens the door with the token of the door-lock password; the answer is 1115. */
    public static final int TCI_CMD_OPEN_THE_DOOR_REQ = 1114;
    private static final long UNLOCK_TIMEOUT_MS = 15 * 1000;

    private TextView lockStateText;
    private TextView batteryText;
    private Button unlockButton;
    private PwdDialogFragmentHelper pwdHelper;
    private boolean waitingUnlockResult = false;
    private final Runnable unlockTimeout = () -> {
        if (waitingUnlockResult) {
            setPwdResult(PwdDialogFragmentHelper.TIME_OUT);
        }
    };

    public static LockBellLiveFragment newInstance(DeviceFeature deviceFeature, DeviceItem deviceItem, boolean adjustScaleType, int playerMode) {
        LockBellLiveFragment fragment = new LockBellLiveFragment();
        fragment.setArguments(CameraLiveViewFragment.newBundle(deviceFeature, deviceItem, adjustScaleType, playerMode));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lockdell_live, container, false);
        layout_2 = rootView;
        microphoneGroup = rootView.findViewById(R.id.microphoneGroup);
        microphone = rootView.findViewById(R.id.microphone);
        microphoneBackground = rootView.findViewById(R.id.microphoneBackground);
        pressMicrophoneGroup = rootView.findViewById(R.id.pressMicrophoneGroup);
        pressMicrophoneClose = rootView.findViewById(R.id.pressMicrophoneClose);
        pressMicrophone = rootView.findViewById(R.id.pressMicrophone);
        lockStateText = rootView.findViewById(R.id.tv_lock_bell_state);
        batteryText = rootView.findViewById(R.id.tv_lock_bell_battery);
        unlockButton = rootView.findViewById(R.id.btn_lock_bell_unlock);
        unlockButton.setOnClickListener(v -> onUnlockClick());
        unlockButton.setEnabled(false);
        return rootView;
    }

    /** Asks the device for the door state; the answer arrives in setLockBellState. */
    public void getLockBellState() {
        if (mCamera != null) {
            mCamera.sendIOCtrl(TCI_CMD_GET_DOOR_STATE_REQ, new byte[4]);
        }
    }

    /** Connected (true) or not: the remote unlock needs a connection. */
    public void setBkg(boolean connected) {
        if (unlockButton != null) {
            unlockButton.setEnabled(connected);
        }
    }

    /** 0: the door is closed, other values: it is open. */
    public void setLockBellState(int status) {
        TGLog.d(TAG, "setLockBellState status = " + status);
        if (lockStateText != null) {
            lockStateText.setText(status == 0 ? R.string.lock_bell_door_closed : R.string.lock_bell_door_opened);
        }
    }

    public void updateBatteryStatus(int batteryMode, int batteryPower) {
        if (batteryText != null) {
            batteryText.setText(getString(R.string.lock_bell_battery_power, batteryPower));
        }
    }

    /** The device's answer to the open-door request: 0 opened, TIME_OUT no answer, else failed. */
    public void setPwdResult(int result) {
        waitingUnlockResult = false;
        TGThreadPool.getMainHandler().removeCallbacks(unlockTimeout);
        if (pwdHelper != null && getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pwdHelper.setPwdResult(getActivity(), result);
        }
        if (result == 0) {
            getLockBellState();
        }
    }

    public void dismissDialogFragment() {
        if (pwdHelper != null) {
            pwdHelper.dismissDialogFragment();
        }
    }

    private void onUnlockClick() {
        // A lock bell without a door-lock password gets a reminder instead of the password dialog.
        if (mDeviceItem != null && !mDeviceItem.has_doorlock_pwd) {
            new TGAlertDialog(getActivity()).builder(com.module.appcommon.R.layout.dialog_custom_style2)
                    .setMessage(R.string.remote_no_lock_password).setPositiveButton(R.string.sure, v -> {
                    }).show();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getActivity() == null) {
            return;
        }
        if (pwdHelper == null) {
            pwdHelper = new PwdDialogFragmentHelper();
            pwdHelper.setDeviceItem(mDeviceItem);
            pwdHelper.setLockBellPwdListener(new PwdDialogFragmentHelper.LockBellPwdListener() {
                @Override
                public void checkLockBellPassword(String pwd) {
                    checkPassword(pwd);
                }

                @Override
                public void setPasswordText(String text) {
                }
            });
        }
        pwdHelper.showPopupWindow(getActivity());
    }

    /** The password is exchanged for an unlock token, which the open-door request carries. */
    private void checkPassword(String pwd) {
        if (mDeviceItem == null || StringUtils.isEmpty(mDeviceItem.uuid)) {
            setPwdResult(1);
            return;
        }
        LockBellUserHelper.getLockBellPassword(mDeviceItem.uuid, pwd, new LoginHelper.LoginListener<LockBellTokenBean>() {
            @Override
            public void onSuccess(LockBellTokenBean content) {
                if (mCamera == null) {
                    setPwdResult(1);
                    return;
                }
                mCamera.sendIOCtrl(TCI_CMD_OPEN_THE_DOOR_REQ,
                        AVIOCTRLDEFs.Tcis_OpenTheDoor.parseContent(content.owner_user_id, content.token));
                waitingUnlockResult = true;
                TGThreadPool.getMainHandler().removeCallbacks(unlockTimeout);
                TGThreadPool.executeOnUiThreadDelayed(unlockTimeout, UNLOCK_TIMEOUT_MS);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                TGLog.i(TAG, "checkPassword " + errorInfo);
                setPwdResult(1);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public int getPtzControlViewVisible() {
        return View.GONE;
    }

    @Override
    public void setSendPTZCmd(boolean send) {
    }

    @Override
    public void onDestroyView() {
        TGThreadPool.getMainHandler().removeCallbacks(unlockTimeout);
        dismissDialogFragment();
        super.onDestroyView();
    }
}
