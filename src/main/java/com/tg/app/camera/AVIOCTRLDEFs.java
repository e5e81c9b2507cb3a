package com.tg.app.camera;

import com.alibaba.fastjson.JSONObject;
import com.tg.appcommon.android.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/**
 * Byte layouts of the device command bodies. Every field is little-endian; parseContent builds a
 * request body, the constructors taking byte[] read an answer.
 */
public class AVIOCTRLDEFs {

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void putString(ByteBuffer buf, int offset, int max, String value) {
        if (value == null) {
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(bytes.length, max);
        for (int i = 0; i < length; i++) {
            buf.put(offset + i, bytes[i]);
        }
    }

    /** channel (int) + 4 reserved bytes, the body of most per-channel queries */
    private static byte[] channelReq(int channel) {
        return le(8).putInt(0, channel).array();
    }

    /** One 32-bit value */
    private static byte[] intReq(int value) {
        return le(4).putInt(0, value).array();
    }

    /**
     * 16-byte media frame header: codec id (short), flags, camera index, online count, 3 reserved,
     * payload size, timestamp.
     */
    public static class SFrameInfo {
        public static byte[] parseContent(short codecId, byte flags, byte camIndex, byte onlineNum, int size, int timestamp) {
            ByteBuffer buf = le(16);
            buf.putShort(0, codecId);
            buf.put(2, flags);
            buf.put(3, camIndex);
            buf.put(4, onlineNum);
            buf.putInt(8, size);
            buf.putInt(12, timestamp);
            return buf.array();
        }
    }

    /** 8-byte date and time: year (short), month, day, weekday, hour, minute, second. */
    public static class STimeDay {
        public short year;
        public byte month;
        public byte day;
        public byte wday;
        public byte hour;
        public byte minute;
        public byte second;

        public STimeDay(byte[] data) {
            year = Packet.byteArrayToShort_Little(data, 0);
            month = data[2];
            day = data[3];
            wday = data[4];
            hour = data[5];
            minute = data[6];
            second = data[7];
        }

        public static byte[] parseContent(Calendar calendar) {
            ByteBuffer buf = le(8);
            buf.putShort(0, (short) calendar.get(Calendar.YEAR));
            buf.put(2, (byte) (calendar.get(Calendar.MONTH) + 1));
            buf.put(3, (byte) calendar.get(Calendar.DAY_OF_MONTH));
            buf.put(4, (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1));
            buf.put(5, (byte) calendar.get(Calendar.HOUR_OF_DAY));
            buf.put(6, (byte) calendar.get(Calendar.MINUTE));
            buf.put(7, (byte) calendar.get(Calendar.SECOND));
            return buf.array();
        }

        public static byte[] parseContent(long timeMs) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMs);
            return parseContent(calendar);
        }

        public long getTimeInMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, day, hour, minute, second);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
    }

    /** Generic answer (type 1): the command answered and its result, 0 for success. */
    public static class Tcis_ErrorResp {
        public int cmd;
        public int err;

        public Tcis_ErrorResp(byte[] data) {
            if (data != null && data.length >= 4) {
                cmd = Packet.byteArrayToInt_Little(data, 0);
            }
            if (data != null && data.length >= 8) {
                err = Packet.byteArrayToInt_Little(data, 4);
            }
        }
    }

    /** channel, mode, quality, 2 reserved */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, int mode, byte quality) {
            ByteBuffer buf = le(8);
            buf.putInt(0, channel);
            buf.put(4, (byte) mode);
            buf.put(5, quality);
            return buf.array();
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return channelReq(channel);
        }
    }

    public static class SMsgAVIoctrlGetRecordReq {
        public static byte[] parseContent(int channel) {
            return channelReq(channel);
        }
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetStreamCtrlReq {
        public static byte[] parseContent(int channel) {
            return channelReq(channel);
        }
    }

    /** channel, quality, 3 reserved */
    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int channel, byte quality) {
            ByteBuffer buf = le(8);
            buf.putInt(0, channel);
            buf.put(4, quality);
            return buf.array();
        }
    }

    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            return channelReq(storage);
        }
    }

    public static class SMsgAVIoctrlGetEnvironmentReq {
        public static byte[] parseContent(int channel) {
            return channelReq(channel);
        }
    }

    /** seconds the device stays awake */
    public static class SMsgAVIoctrlGetMaxAwakeTimeReq {
        public static byte[] parseContent(int seconds) {
            return intReq(seconds);
        }
    }

    public static class SMsgAVIoctrlSetDoubleLightReq {
        public static byte[] parseContent(int mode) {
            return intReq(mode);
        }
    }

    /** whether the detection area is drawn on the picture */
    public static class SMsgAVIoctrlSetAreaStateReq {
        public static byte[] parseContent(boolean visible) {
            return intReq(visible ? 1 : 0);
        }
    }

    public static class SMsgAVIoctrlSetMotionTrackerReq {
        public static byte[] parseContent(int value) {
            return intReq(value);
        }
    }

    /** One detection zone: x, y, width, height. */
    public static class MdZone {
        public static final int SIZE = 16;

        public static byte[] parseContent(int x, int y, int width, int height) {
            ByteBuffer buf = le(SIZE);
            buf.putInt(0, x);
            buf.putInt(4, y);
            buf.putInt(8, width);
            buf.putInt(12, height);
            return buf.array();
        }
    }

    /**
     * channel (int), flag (short), zone count (short), sensitivity (int) at 8, then the zones.
     */
    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] parseContent(int sensitivity, short flag, List<byte[]> zones) {
            int count = zones == null ? 0 : zones.size();
            ByteBuffer buf = le(12 + count * MdZone.SIZE);
            buf.putShort(4, flag);
            buf.putShort(6, (short) count);
            buf.putInt(8, sensitivity);
            for (int i = 0; i < count; i++) {
                byte[] zone = zones.get(i);
                for (int j = 0; j < Math.min(zone.length, MdZone.SIZE); j++) {
                    buf.put(12 + i * MdZone.SIZE + j, zone[j]);
                }
            }
            return buf.array();
        }
    }

    /**
     * Playback control: channel, command (0 pause, 1 stop, 4 speed, 8 resume, 16 start), param,
     * the start time as STimeDay, camera index, 3 reserved.
     */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, long timeMs, int cameraIndex) {
            ByteBuffer buf = le(24);
            buf.putInt(0, channel);
            buf.putInt(4, command);
            buf.putInt(8, param);
            if (timeMs > 0) {
                byte[] time = STimeDay.parseContent(timeMs);
                for (int i = 0; i < time.length; i++) {
                    buf.put(12 + i, time[i]);
                }
            }
            buf.put(20, (byte) cameraIndex);
            return buf.array();
        }
    }

    /** control, speed, point, limit, aux, channel, 2 reserved */
    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            return new byte[]{control, speed, point, limit, aux, channel, 0, 0};
        }
    }

    /** x, y, z and a duration in ms */
    public static class SMsgAVIoctrlPtzShortCmd {
        public static byte[] parseContent(int x, int y, int z, int timerInMS) {
            ByteBuffer buf = le(16);
            buf.putInt(0, x);
            buf.putInt(4, y);
            buf.putInt(8, z);
            buf.putInt(12, timerInMS);
            return buf.array();
        }
    }

    /** PTZ position: x, y (float) and z (zoom). */
    public static class Tcis_SetPtzPosReq {
        public float x;
        public float y;
        public float z;

        public Tcis_SetPtzPosReq(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public static byte[] parseContent(float x, float y, float z) {
            return le(12).putFloat(0, x).putFloat(4, y).putFloat(8, z).array();
        }

        /** x, y, z, then the lens (or zoom) and the preset index (or focus) */
        public static byte[] parseContent(float x, float y, float z, int channel, int index) {
            return le(20).putFloat(0, x).putFloat(4, y).putFloat(8, z).putInt(12, channel).putInt(16, index).array();
        }
    }

    /** point id, lens, max zoom */
    public static class Tcis_SetWatchPosReq {
        public static byte[] parseContent(int pointId, int channel, int maxZoom) {
            return le(12).putInt(0, pointId).putInt(4, channel).putInt(8, maxZoom).array();
        }
    }

    /** result id and a point in the picture */
    public static class Tcis_LocateInPicReq {
        public static byte[] parseContent(int id, float x, float y, float z) {
            return le(16).putInt(0, id).putFloat(4, x).putFloat(8, y).putFloat(12, z).array();
        }
    }

    /**
     * Alarm tone: id, type (short), file format, codec (short each), then the length and the audio.
     */
    public static class Tcis_SetAlarmTone_Req {
        public static byte[] parseContent(int id, short type, int fileFormats, int audioCodecs, byte[] data) {
            int length = data == null ? 0 : data.length;
            ByteBuffer buf = le(16 + length);
            buf.putInt(0, id);
            buf.putShort(4, type);
            buf.putShort(6, (short) fileFormats);
            buf.putShort(8, (short) audioCodecs);
            buf.putInt(12, length);
            for (int i = 0; i < length; i++) {
                buf.put(16 + i, data[i]);
            }
            return buf.array();
        }

        /** Lamp music by url: position, channel, formats, then the url bytes. */
        public static byte[] parseLampMusicContent(int pos, short channel, int fileFormats, int audioCodecs, byte[] url) {
            return parseContent(pos, channel, fileFormats, audioCodecs, url);
        }

        /** Lamp music on or off. */
        public static byte[] parseLampSwitch(byte on, short type) {
            return parseContent(on, type, 0, 0, null);
        }
    }

    /** mask of the AI kinds addressed, and their on/off bits */
    public static class Tcis_AiStatus {
        public static byte[] parseContent(int mask, int flags) {
            return le(8).putInt(0, mask).putInt(4, flags).array();
        }
    }

    /** Wi-Fi name, password, user id and binding token in a 244-byte body. */
    public static class EcpQrcodeContent {
        public static byte[] parseContent(String ssid, String password, int userId, String bindToken) {
            ByteBuffer buf = le(244);
            putString(buf, 0, 64, ssid);
            putString(buf, 64, 64, password);
            buf.putInt(128, userId);
            putString(buf, 132, 48, bindToken);
            return buf.array();
        }
    }

    public static class Tcis_AnswerToCall {
        public static byte[] parseContent(int state) {
            return intReq(state);
        }
    }

    public static class Tcis_SetCameraStatus {
        public static byte[] parseContent(int status) {
            return intReq(status);
        }
    }

    public static class Tcis_SetTimelapseRecordModeReq {
        public static byte[] parseContent(int mode, int interval) {
            return le(8).putInt(0, mode).putInt(4, interval).array();
        }
    }

    public static class Tcis_GetTimelapseRecordModeReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** AI type and whether its boxes are drawn */
    public static class Tcis_SetShowBoxReq {
        public static byte[] parseContent(int type, int on) {
            return le(8).putInt(0, type).putInt(4, on).array();
        }
    }

    /** intensity/flag and mask/colour (short each), then four single-byte settings */
    public static class Tcis_SetLightReq {
        public static byte[] parseContent(short first, short second, byte third, byte fourth, byte fifth, byte sixth) {
            ByteBuffer buf = le(8);
            buf.putShort(0, first);
            buf.putShort(2, second);
            buf.put(4, third);
            buf.put(5, fourth);
            buf.put(6, fifth);
            buf.put(7, sixth);
            return buf.array();
        }
    }

    public static class Tcis_GetLightReq {
        public static byte[] parseContent(int lightId) {
            return intReq(lightId);
        }
    }

    /** start and end of the time span (8 bytes), weekday bits, channel */
    public static class Tcis_SetDefenceReq {
        public static byte[] parseContent(byte[] span, int weekDays, int channel) {
            ByteBuffer buf = le(16);
            for (int i = 0; span != null && i < Math.min(span.length, 8); i++) {
                buf.put(i, span[i]);
            }
            buf.putInt(8, weekDays);
            buf.putInt(12, channel);
            return buf.array();
        }
    }

    public static class Tcis_SetBuzzerReq {
        public static byte[] parseContent(int on) {
            return intReq(on);
        }
    }

    public static class Tcis_PirSens {
        public static byte[] parseContent(int sensitivity) {
            return intReq(sensitivity);
        }
    }

    public static class Tcis_GetOsdReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class Tcis_EnableCloseup {
        public static byte[] parseContent(int channel, int enable) {
            return le(8).putInt(0, channel).putInt(4, enable).array();
        }
    }

    /** A call request as JSON text: whether to call, the call kind and the caller. */
    public static class Tcis_CallReq {
        public static byte[] parseJsonContent(boolean call, int flavor, String userInfo) {
            JSONObject json = new JSONObject();
            json.put("call", call ? 1 : 0);
            json.put("type", flavor);
            if (userInfo != null) {
                json.put("user", JSONObject.parseObject(userInfo));
            }
            return json.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
    }

    public static class Tcis_VoicePromptStatusReq {
        public static byte[] parseContent(int status) {
            return intReq(status);
        }
    }

    public static class Tcis_SetPrimaryView {
        public static byte[] parseContent(int id) {
            return intReq(id);
        }
    }

    public static class Tcis_SetMicroPhoneReq {
        public static byte[] parseContent(int on) {
            return intReq(on);
        }
    }

    public static class Tcis_SetEnableBtReq {
        public static byte[] parseContent(int enable) {
            return intReq(enable);
        }
    }

    /** room number and the unlock token (64 bytes) */
    public static class Tcis_OpenTheDoor {
        public static byte[] parseContent(int room, String token) {
            ByteBuffer buf = le(68);
            buf.putInt(0, room);
            putString(buf, 4, 64, token);
            return buf.array();
        }
    }

    /** speaker volume 0..100 */
    public static class Tcis_GetVolumeResp {
        public static byte[] parseContent(int volume) {
            return intReq(volume);
        }
    }

    public static class Tcis_AlarmLightState {
        public static byte[] parseContent(int state) {
            return intReq(state);
        }
    }
}
