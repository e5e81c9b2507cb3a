/*
 * Stateless checks that pick the audio route: communication mode is used only when requested and
 * no wired or Bluetooth output appears in the AudioManager's current output device list.
 */
package com.tg.data.media;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public class AudioRoutePolicy {
    /**
     * Device type ids kept as constants; isBluetoothOutputType uses the three BLE ones.
     */
    public static final int TYPE_BLUETOOTH_SCO = 7;
    public static final int TYPE_BLUETOOTH_A2DP = 8;
    public static final int TYPE_BLE_HEADSET = 26;
    public static final int TYPE_BLE_SPEAKER = 27;
    public static final int TYPE_BLE_BROADCAST = 30;

    private AudioRoutePolicy() {
    }

    /**
     * Requested with no headset gives true; requested with a wired headset gives false; not
     * requested always gives false.
     */
    public static boolean shouldUseCommunicationMode(boolean requestedCommunicationMode, boolean hasExternalAudioOutput) {
        return requestedCommunicationMode && !hasExternalAudioOutput;
    }

    /**
     * A null manager counts as no external output; one matching output device is enough.
     */
    public static boolean hasExternalAudioOutput(AudioManager audioManager) {
        if (audioManager == null) {
            return false;
        }
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            if (isExternalOutputType(device.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasExternalAudioOutput, but wired outputs do not count.
     */
    public static boolean hasBluetoothAudioOutput(AudioManager audioManager) {
        if (audioManager == null) {
            return false;
        }
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            if (isBluetoothOutputType(device.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts wired headsets, wired headphones and every type isBluetoothOutputType accepts.
     */
    public static boolean isExternalOutputType(int type) {
        return type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || isBluetoothOutputType(type);
    }

    public static boolean isBluetoothOutputType(int type) {
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || type == TYPE_BLE_HEADSET
                || type == TYPE_BLE_SPEAKER
                || type == TYPE_BLE_BROADCAST;
    }
}
