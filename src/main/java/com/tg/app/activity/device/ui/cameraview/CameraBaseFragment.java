/*
 * Base fragment for camera views. It looks up a Camera in CameraHub by the device item's uuid and
 * forwards that camera's callbacks: IO control data goes to receiveData, which subclasses can
 * override, and audio and video frames go to the listener set through setOnICameraAVListener. The
 * device item comes from setDeviceItem or, on resume if still null, from the "ext_device_info"
 * argument. When the host is DeviceViewActivity, neither path looks up the camera or registers
 * listeners. onPause sends the leave-setup command to connected battery devices and unregisters
 * the control listener.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brirolin.base.toolkit.NetworkType;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.camera.Camera;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.listener.NetStateChangeObserver;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;

public abstract class CameraBaseFragment extends Fragment implements NetStateChangeObserver {
    public static final String TAG = "CameraBaseFragment";
    protected Camera mCamera;
    protected DeviceItem mDeviceItem;
    protected OnICameraListener internalOnICameraListener;
    /**
     * Target for forwarded frames; while it is null, frames are dropped. It can be set or replaced
     * at any time because the forwarding wrapper reads this field on every frame.
     */
    protected OnICameraAVListener onICameraAVListener;

    /**
     * 是否横屏
     */
    protected boolean isLandscape = false;

    public int resolutionWidth = 0;
    public int resolutionHeight = 0;

    /**
     * 收到IOCTRL数据
     * @param value 命令
     * @param resultData 数据
     */
    public void receiveData(int value, byte[] resultData){

    };

    /**
     * 通知对应的View配置更新
     * @param configurationType 配置类型
     */
    public abstract void configurationView(int configurationType);

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The leave-setup command is sent only when there is a camera, it is connected, and the
        // device type is a battery device; setEnterSetupCMD uses the same checks.
        if (mCamera!= null && mCamera.isConnected() && DeviceTypeHelper.isBatteryDevice(mDeviceItem.device_type)) {
                mCamera.setLeaveSetupCMD();
        }
        // Stops receiveData calls while the fragment is paused; onResume registers the same
        // listener object again.
        unregisterICameraListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the device item from the fragment arguments when setDeviceItem has not supplied
        // one before this resume.
        if (mDeviceItem == null) {
            TGLog.i(TAG, "CameraBaseFragment mDeviceItem == null");
            Bundle bundle = getArguments();
            mDeviceItem = bundle.getParcelable("ext_device_info");
            TGLog.i(TAG, "CameraBaseFragment mDeviceItem2 == " + mDeviceItem);
        }

        if (getActivity() instanceof DeviceViewActivity) {
            return;
        }
        if (mDeviceItem != null) {
            // The camera is looked up again on every resume, unlike setDeviceItem, which keeps an
            // existing camera.
            mCamera = CameraHub.getInstance().getCamera(mDeviceItem.uuid);
        }
        TGLog.i(TAG, "onResume mCamera " + mCamera);
        setCameraListener();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setCameraListener() {
        TGLog.i(TAG, "setCameraListener " + this.toString());
        // Created only once and then reused, so that unregisterICameraListener removes the same
        // object that was registered.
        if (internalOnICameraListener == null) {
            internalOnICameraListener = new OnICameraListener() {
                @Override
                public void receiveIOCtrlData(int value, byte[] resultData) {
                    receiveData(value,resultData);
                }

                @Override
                public void receiveUpdateConnectStates(int state) {

                }
            };
        }

        if (mCamera != null) {
            mCamera.registerICameraListener(internalOnICameraListener);
            // Each call registers a new wrapper that reads onICameraAVListener at the time each
            // frame arrives.
            mCamera.registerCameraAVListener(new OnICameraAVListener() {
                @Override
                public void receiveAudioData(AVFrames avFrames) {
                    if (onICameraAVListener != null) {
                        onICameraAVListener.receiveAudioData(avFrames);
                    }
                }

                @Override
                public void receiveSubVideoData(AVFrames avFrames) {
                    if (onICameraAVListener != null) {
                        onICameraAVListener.receiveSubVideoData(avFrames);
                    }
                }

                @Override
                public void receiveVideoData(AVFrames avFrames) {
                    if (onICameraAVListener != null) {
                        onICameraAVListener.receiveVideoData(avFrames);
                    }
                }
            });
        } else {
            TGLog.trace("setCameraListener failed");
        }
    }

    protected boolean isFirstRun = true;

    public void setDeviceItem(DeviceItem deviceItem) {
        this.mDeviceItem = deviceItem;
        if (getActivity() instanceof DeviceViewActivity) {
            return;
        }
        // Looks up the camera only when none is held yet; an existing mCamera is kept even if the
        // new device item has a different uuid.
        if (mCamera == null) {
            mCamera = CameraHub.getInstance().getCamera(this.mDeviceItem.uuid);
        }
        setCameraListener();
        TGLog.i(TAG, "setDeviceItem mCamera = " + mCamera + ", mDeviceItem = " + mDeviceItem);
    }

    public void setEnterSetupCMD() {
        if (mCamera!= null && mCamera.isConnected() && DeviceTypeHelper.isBatteryDevice(mDeviceItem.device_type)) {
            mCamera.setEnterSetupCMD();
        }
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }


    @Override
    public void onNetConnected(NetworkType networkType) {

    }

    @Override
    public void onNetDisconnected() {

    }

    /**
     * Setting this before or after the camera is wired both work, because the forwarding wrapper
     * reads the field on each frame.
     */
    public void setOnICameraAVListener(OnICameraAVListener onICameraAVListener) {
        this.onICameraAVListener = onICameraAVListener;
        TGLog.i(TAG,"CameraBaseFragment setOnICameraAVListener " + this.toString());
    }

    public void unregisterICameraListener() {
        if (mCamera != null) {
            mCamera.unregisterICameraListener(internalOnICameraListener);
        }
    }

}
