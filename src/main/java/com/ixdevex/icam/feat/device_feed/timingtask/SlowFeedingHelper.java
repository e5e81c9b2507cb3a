/*
 * Sends slow-feeding commands to a feeder over its camera connection. createCamera must run first:
 * it finds the Camera, registers the caller's listener, connects if needed and stores the camera
 * in mCamera. getSlowFeed and setSlowFeed then send IO control packets and do nothing while
 * mCamera is null. destroy unregisters the listener.
 */
package com.ixdevex.icam.feat.device_feed.timingtask;

import android.content.Context;
import android.widget.Toast;

import com.welveto.custom.R;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.Packet;
import com.tg.data.bean.DeviceItem;
import com.tg.data.media.OnICameraListener;

//慢食设置-SlowFeedingHelper
public class SlowFeedingHelper {
    public static final String TAG = "SlowFeedingHelper";
    public static final int TCMD_FEEDER_SET_SLOW_FEED = 0x9020;    //设置延时喂食
    public static final int TCMD_FEEDER_GET_SLOW_FEED = 0x9022;    //获取延时喂食
    public static final int TCMD_FEEDER_GET_SLOW_FEED_RETRUE = 0x9023;    //获取延时喂食返回

    public Camera mCamera;

    public void createCamera(Context context, DeviceItem deviceItem, OnICameraListener mOnICameraListener) {
        // Looks the camera up by uuid first, and only if none is found asks for one built from a
        // basic copy of the item.
        mCamera = CameraHub.getInstance().getCamera(deviceItem.uuid);
        if (mCamera == null) {
            mCamera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        // When a camera is found but the listener is null, mCamera stays set, so later sends still
        // go out with no listener registered.
        if (mCamera == null || mOnICameraListener == null) {
            Toast.makeText(context, context.getString(R.string.reboot_connect_error), Toast.LENGTH_SHORT).show();
            return;
        }

        mCamera.registerICameraListener(mOnICameraListener);
        if (!mCamera.isConnected()) {
            mCamera.connect();
        }

    }

    public void destroy(OnICameraListener mOnICameraListener) {
        if (mCamera != null) {
            mCamera.unregisterICameraListener(mOnICameraListener);
        }
    }

    /**
     * 获取延时喂食
     */
    public void getSlowFeed() {
        // The get request sends eight zero bytes as its payload.
        byte[] buffer = new byte[8];
        if (mCamera != null) {
            mCamera.sendIOCtrl(TCMD_FEEDER_GET_SLOW_FEED, buffer);
        }
    }

    /**
     * 设置延时喂食
     */
    public void setSlowFeed(boolean bEnable) {
        byte[] buffer = new byte[4];
        // Enable is sent as the int 1 and disable as 0, copied into the first four bytes of the
        // payload.
        byte[] intValue = Packet.intToByteArray_Little(bEnable ? 1 : 0);
        System.arraycopy(intValue, 0, buffer, 0, 4);
        if (mCamera != null) {
            mCamera.sendIOCtrl(TCMD_FEEDER_SET_SLOW_FEED, buffer);
        }

    }
}
