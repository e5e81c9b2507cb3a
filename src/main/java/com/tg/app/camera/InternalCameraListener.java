/*
 * Implements the camera's internal OnICameraListener. It records a statistics event for each
 * command response and then forwards command responses and connection-state changes to the
 * camera's onICameraListenerList. Forwarding happens only when camera.hasOutSideListener() is
 * true. Each fan-out sits inside a single try block, so a listener that throws stops delivery to
 * the listeners after it for that call, and the exception is only logged.
 */
package com.tg.app.camera;

import com.brirolin.core.camera.base.tookit.InstructionsStatistic;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.OnICameraListener;

public final class InternalCameraListener implements OnICameraListener {
    public final Camera camera;
    public final String deviceId;

    public InternalCameraListener(Camera camera, String deviceId) {
        this.camera = camera;
        this.deviceId = deviceId;
    }

    @Override
    public final void receiveIOCtrlData(int p2PCmdType, byte[] data) {
        TGLog.i(camera.getTag(), deviceId + " [Internal][receiveIOCtrlData] type = %x", p2PCmdType);
        // The statistics event is sent for every response, even when no outside listener is
        // registered to receive it.
        String extResponse = InstructionsStatistic.translateResponseId(deviceId, p2PCmdType, data);
        Statistics.INSTANCE
                .create("client_command", "设备指令响应")
                .deviceId(deviceId)
                .ext(extResponse)
                .enqueue();
        // Without outside listeners the response ends here, after the statistics event has been
        // sent.
        if (!camera.hasOutSideListener()) {
            return;
        }
        try {
            for (OnICameraListener listener : camera.onICameraListenerList) {
                TGLog.i(camera.getTag(), deviceId + " [Internal][receiveIOCtrlData] callback for : " + listener);
                listener.receiveIOCtrlData(p2PCmdType, data);
            }
        } catch (Throwable t) {
            TGLog.i(camera.getTag(), deviceId + " [Internal][receiveIOCtrlData] throwable = " + t);
        }
    }

    @Override
    public final void receiveUpdateConnectStates(int p2PConnectState) {
        TGLog.i(camera.getTag(), deviceId + " Internal][receiveUpdateConnectStates] state = " + p2PConnectState);
        // Connection-state changes produce no statistics event; they are only logged and
        // forwarded.
        if (camera.hasOutSideListener()) {
            try {
                for (OnICameraListener listener : camera.onICameraListenerList) {
                    TGLog.i(camera.getTag(), deviceId + " [Internal][receiveUpdateConnectStates] callback for : " + listener);
                    listener.receiveUpdateConnectStates(p2PConnectState);
                }
            } catch (Throwable t) {
                TGLog.i(camera.getTag(), deviceId + " [Internal][receiveUpdateConnectStates] throwable = " + t);
            }
            return;
        }
        TGLog.i(camera.getTag(), deviceId + " [Internal][receiveUpdateConnectStates] registerICameraListener hasOutSideListener  null");
    }
}
