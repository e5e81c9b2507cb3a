package com.tg.app.camera;

import androidx.annotation.NonNull;

import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.core.device.facade.Instruction;
import com.ixdevex.icam.feat.device_feed.control.CameraPetHelper;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.appcommon.android.Packet;
import com.welveto.custom.base.TemperatureHumiditySettingBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Device command helpers of the camera pages. The commands shared with the pet pages live in
 * CameraPetHelper; this adds the camera-only ones (preset points, temperature and humidity,
 * detection frames, facade-routed commands).
 */
public class CameraHelper extends CameraPetHelper {

    public static final int TCI_CMD_SET_TIMELAPSE_RECORD_MODE_REQ = 788;
    public static final int TCI_CMD_SET_MICROPHONE_REQ = 32820;
    public static final int TCI_CMD_SET_ALARM_LIGHT_STATE_REQ = 1098;
    public static final int TCI_CMD_ANSWERTOCALL = 36964;
    public static final int TCI_CMD_SET_DEVICE_STATUS_REQ = 1044;
    public static final int TCI_CMD_GET_DETECTION_FRAME_REQ = 842;
    public static final int TCI_CMD_SET_LED_STATUS_REQ = 862;
    public static final int TCI_CMD_GET_PTZ_POS_REQ = 1030;
    public static final int TCI_CMD_GET_BATTERY_STATUS_REQ = 1036;
    public static final int TCI_CMD_GET_SIGNAL_LEVEL_REQ = 1048;
    public static final int TCI_CMD_GET_2LENSES_CAP_REQ = 1100;
    public static final int TCI_CMD_GET_PSP_REQ = 1106;
    public static final int TCI_CMD_SET_PSP_REQ = 1108;
    public static final int TCI_CMD_DEL_PSP_REQ = 1104;
    public static final int TCI_CMD_GET_WATCH_POS_REQ = 1112;
    public static final int TCI_CMD_SET_TEMPERATURE_SETTING_REQ = 1124;
    public static final int TCI_CMD_GET_TEMPERATURE_SETTING_REQ = 1126;
    public static final int TCI_CMD_SET_HUMIDITY_SETTING_REQ = 1128;
    public static final int TCI_CMD_GET_HUMIDITY_SETTING_REQ = 1130;
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

    /** One preset point on the wire: num, flags, x, y, z, then a 28-byte name. */
    public static final int PRESET_POINT_SIZE = 48;
    private static final int PRESET_HEADER_SIZE = 8;

    /**
     * List answer to 1106: flag (short), type (short), max (short), count (short), then the points.
     */
    public static List<DevicePresetPoints> getPresetPointsResp(byte[] data, boolean cruise) {
        List<DevicePresetPoints> list = new ArrayList<>();
        if (data == null || data.length < PRESET_HEADER_SIZE) {
            return list;
        }
        int count = Packet.byteArrayToShort_Little(data, 6);
        for (int i = 0; i < count; i++) {
            int offset = PRESET_HEADER_SIZE + i * PRESET_POINT_SIZE;
            if (data.length < offset + PRESET_POINT_SIZE) {
                break;
            }
            list.add(parsePresetPoint(data, offset));
        }
        return list;
    }

    static DevicePresetPoints parsePresetPoint(byte[] data, int offset) {
        DevicePresetPoints point = new DevicePresetPoints();
        point.num = Packet.byteArrayToInt_Little(data, offset);
        point.flags = Packet.byteArrayToInt_Little(data, offset + 4);
        point.x = Packet.byteArrayToFloat_Little(data, offset + 8);
        point.y = Packet.byteArrayToFloat_Little(data, offset + 12);
        point.z = Packet.byteArrayToFloat_Little(data, offset + 16);
        int end = offset + 20;
        while (end < offset + PRESET_POINT_SIZE && data[end] != 0) {
            end++;
        }
        point.name = new String(data, offset + 20, end - offset - 20, StandardCharsets.UTF_8);
        return point;
    }

    static byte[] presetPointContent(DevicePresetPoints point) {
        byte[] item = new byte[PRESET_POINT_SIZE];
        System.arraycopy(Packet.intToByteArray_Little(point.num), 0, item, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(point.flags), 0, item, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(Float.floatToIntBits(point.x)), 0, item, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(Float.floatToIntBits(point.y)), 0, item, 12, 4);
        System.arraycopy(Packet.intToByteArray_Little(Float.floatToIntBits(point.z)), 0, item, 16, 4);
        if (point.name != null) {
            byte[] name = point.name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, item, 20, Math.min(name.length, PRESET_POINT_SIZE - 21));
        }
        return item;
    }

    private static byte[] presetPointsContent(List<DevicePresetPoints> points) {
        byte[] all = new byte[points.size() * PRESET_POINT_SIZE];
        for (int i = 0; i < points.size(); i++) {
            System.arraycopy(presetPointContent(points.get(i)), 0, all, i * PRESET_POINT_SIZE, PRESET_POINT_SIZE);
        }
        return all;
    }

    public static void setPresetPoints(Camera camera, byte channel, int pspType, DevicePresetPoints point) {
        if (camera == null || point == null) {
            return;
        }
        camera.sendIOCtrl(TCI_CMD_SET_PSP_REQ, setPointContent((short) 1, channel, (byte) pspType, presetPointContent(point)));
    }

    public static void setCruisePresetPoints(Camera camera, int channel, int pspType, DevicePresetPoints point) {
        setPresetPoints(camera, (byte) channel, pspType, point);
    }

    public static void deletedPresetPoints(Camera camera, byte channel, int pspType, List<DevicePresetPoints> points) {
        if (camera == null || points == null || points.isEmpty()) {
            return;
        }
        camera.sendIOCtrl(TCI_CMD_DEL_PSP_REQ, setPointContent((short) points.size(), channel, (byte) pspType, presetPointsContent(points)));
    }

    /** The inverse of getTemperResp / getHumidityResp: limits and thresholds in thousandths. */
    static byte[] sensorSettingContent(TemperatureHumiditySettingBean bean) {
        byte[] content = new byte[28];
        int[] values = {bean.sensor_id, bean.lo_limit * 1000, bean.hi_limit * 1000, bean.lo_en, bean.hi_en,
                bean.lo_threshold * 1000, bean.hi_threshold * 1000};
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, content, i * 4, 4);
        }
        return content;
    }

    public static void setTemper(Camera camera, TemperatureHumiditySettingBean bean) {
        if (camera != null && bean != null) {
            camera.sendIOCtrl(TCI_CMD_SET_TEMPERATURE_SETTING_REQ, sensorSettingContent(bean));
        }
    }

    public static void getTemper(Camera camera) {
        if (camera != null) {
            camera.sendIOCtrl(TCI_CMD_GET_TEMPERATURE_SETTING_REQ, new byte[4]);
        }
    }

    public static void setHumidity(Camera camera, TemperatureHumiditySettingBean bean) {
        if (camera != null && bean != null) {
            camera.sendIOCtrl(TCI_CMD_SET_HUMIDITY_SETTING_REQ, sensorSettingContent(bean));
        }
    }

    public static void getHumidity(Camera camera) {
        if (camera != null) {
            camera.sendIOCtrl(TCI_CMD_GET_HUMIDITY_SETTING_REQ, new byte[4]);
        }
    }

    /**
     * Plays a bell on the device's speaker; the tone capability's file formats and audio codecs
     * are handed on as the pet helper's state and loop, as its other callers do.
     */
    public static void playLampAudio(android.content.Context context, Camera camera, com.tg.data.http.entity.DeviceBellBean bell, int fileFormats, int audioCodecs) {
        if (camera == null) {
            return;
        }
        CameraPetHelper.playLampAudio(context, camera, bell, fileFormats, audioCodecs);
    }

    /** Asks whether boxes are drawn for one AI type (0 body, 5 vehicle ...). */
    public static void getDetectionFrame(Camera camera, int aiType) {
        if (camera != null) {
            camera.sendIOCtrl(TCI_CMD_GET_DETECTION_FRAME_REQ, Packet.intToByteArray_Little(aiType));
        }
    }

    public static void sendIOCtrl(@NonNull DeviceFacade device, int type, byte[] data) {
        device.getInstruct().sendInternal(new Instruction(type, data));
    }

    /** Continuous PTZ command (0 stops) on one lens. */
    public static void sendPTZCMD(@NonNull DeviceFacade device, int cmd, int channel) {
        sendIOCtrl(device, IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                (byte) cmd, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) channel));
    }

    public static void sendPTZCMDShort(@NonNull DeviceFacade device, int autoCruise, int clusterId) {
        sendPTZCMDShort(device, 0, 0, 0, autoCruise, clusterId);
    }

    public static void sendPTZCMDShort(@NonNull DeviceFacade device, int action, int arg, int speed, int autoCruise, int clusterId) {
        sendIOCtrl(device, 4096, parseContent(action, arg, speed, autoCruise, clusterId));
    }
}
