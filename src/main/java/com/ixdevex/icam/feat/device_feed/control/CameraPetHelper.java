/*
 * Builds little-endian binary payloads for camera control commands and decodes fixed-layout binary
 * replies, all as static helpers with no shared mutable state. Send methods pack their arguments
 * with Packet's little-endian converters or AVIOCTRLDEFs request builders, then pass the bytes
 * with a numeric command id to Camera.sendIOCtrl; the alarm-tone send can instead go through a
 * DeviceFacade instruction. Decode methods read fixed byte offsets from a reply array into fields
 * of DeviceFeature, DefenceBean or TemperatureHumiditySettingBean, or return them directly.
 * Alarm-tone playback resolves audio bytes from app assets, a lamp file path or a caller array,
 * prepares them for the loop count, and then sends command 854. Reply arrays must be long enough
 * for the offsets read, because no length checks are made.
 */
package com.ixdevex.icam.feat.device_feed.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.DefenceBean;
import com.welveto.custom.base.TemperatureHumiditySettingBean;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.core.device.facade.Instruction;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.http.entity.TimeActionBean;
import com.tg.data.media.AudioDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Every member is static, so callers use the class without creating instances.
 */
public class CameraPetHelper {
    public static final String LOG_TAG = "CameraPetHelper";
    /**
     * Bell id that playLampAudio treats as bundled audio. Such bells load the asset named by the
     * bell, while any other id resolves a file path through the lamp module.
     */
    public static final String DEFAULT_ID = "9999";
    public static final String PrePosition_TAG = "PrePositionAdapter";
    /*
     * 时间片段定时命令
     */
    public static final int TCI_CMD_GET_TIMER_TASK = 0x48A;
    public static final int TCI_CMD_GET_TIMER_TASK_RESP = 0x48B;
    public static final int TCI_CMD_SET_TIMER_TASK = 0x488;
    /**
     * Command id sent by setAppAlarmReq.
     */
    public static final int TCI_CMD_SET_APP_ALARM = 0x9006;

    /**
     * Sends command 850 with the light settings packed by AVIOCTRLDEFs. getLightState queries the
     * state with command 852 and a zero argument.
     */
    public static void setLightState(@NonNull Camera camera, short  intensity ,short  flags, byte style, byte target, byte auto, byte delay) {
        camera.sendIOCtrl(850,
                AVIOCTRLDEFs.Tcis_SetLightReq.parseContent(intensity, flags, style, target, auto, delay)
        );
    }

    public static void getLightState(@NonNull Camera camera) {
        camera.sendIOCtrl(852,
                AVIOCTRLDEFs.Tcis_GetLightReq.parseContent(0)
        );
    }

    /**
     * Decodes a light reply that needs at least 8 bytes: short id at 0, short mask at 2, then
     * single bytes for on, mode, delayed shutdown and intensity at 4 to 7. For example, bytes
     * 1,0,3,0,1,0,0,80 give id 1, mask 3, on true, mode false, delay false and intensity 80. The
     * three flags are true only when their byte is exactly 1, so 2 reads as false.
     */
    public static void getLightData(byte[] data, @NonNull DeviceFeature feature) {
        short lightId = Packet.byteArrayToShort_Little(data, 0);
        short lightFMask = Packet.byteArrayToShort_Little(data, 2);
        byte lightOn = Packet.byteArrayToByte_Little(data, 4);
        byte lightMode = Packet.byteArrayToByte_Little(data, 5);
        byte lightDelayShutdown = Packet.byteArrayToByte_Little(data, 6);
        byte lightIntensity = Packet.byteArrayToByte_Little(data, 7);
        feature.lightId = lightId;
        feature.lightFMask = lightFMask;
        feature.lightOn = lightOn == 1;
        feature.lightDelayShutdown = lightDelayShutdown == 1;
        feature.lightMode = lightMode == 1;
        feature.lightIntensity = lightIntensity;
    }

    /**
     * Convenience form that zeroes action, arg and speed, so only the cruise and cluster values
     * carry meaning.
     */
    public static void sendPTZCMDShort(@NonNull Camera camera, int autoCruise, int clusterId) {
        sendPTZCMDShort(camera, 0, 0, 0, autoCruise, clusterId);
    }

    /**
     * Sends command 4096 with the 20-byte payload built by the five-int parseContent.
     */
    public static void sendPTZCMDShort(@NonNull Camera camera, int action, int arg, int speed, int autoCruise, int clusterId) {
        byte[] result = parseContent(action, arg, speed, autoCruise, clusterId);

        camera.sendIOCtrl(4096, result);
    }

    /**
     * Sends the timer-task list as command 0x488, using the set payload built by
     * parseTimeActionContent.
     */
    public static void sendCMDTimerTask(@NonNull Camera camera, List<TimeActionBean> actions) {
        byte[] content = parseTimeActionContent(actions);
        camera.sendIOCtrl(TCI_CMD_SET_TIMER_TASK,content);
    }

    /**
     * Queries timer tasks with command 0x48A and the fixed 4-byte payload from the no-argument
     * parseContent.
     */
    public static void getCMDTimerTask(@NonNull Camera camera) {
        byte[] content = parseContent();
        camera.sendIOCtrl(TCI_CMD_GET_TIMER_TASK,content);
    }

    /**
     * Always yields the four bytes 1,0,0,0: a little-endian short 1 followed by a short 0.
     */
    public static byte[] parseContent(){
        byte[] result = new byte[4];

        byte[] groupaaa = Packet.shortToByteArray_Little((short) 1);
        byte[] groupbbb = Packet.shortToByteArray_Little((short) 0);

        System.arraycopy(groupaaa, 0, result, 0, 2);
        System.arraycopy(groupbbb, 0, result, 2, 2);

        return result;
    }

    /**
     * Builds an 8-byte header, an int 1 and then the count of entries sent, followed by each kept
     * entry laid out over its declared size. For example, three entries of size 20 where one has
     * oldState 1 give a count of 2 and a 48-byte array.
     */
    public static byte[] parseTimeActionContent(List<TimeActionBean> actions){
        // Both passes must apply the same oldState filter, so the buffer length computed here
        // matches the offsets written below.
        int totalSize = 0;
        int realSize = 0;
        for (int i = 0; i < actions.size(); i++) {
            if(actions.get(i).oldState != 0x1) { //已存在，还删除的则不要再传回去
                totalSize += actions.get(i).size;
                realSize ++;
            }
        }

        byte[] result = new byte[8 + totalSize];
        System.arraycopy(Packet.intToByteArray_Little(1),0,result,0,4); //action = 1 set
        System.arraycopy(Packet.intToByteArray_Little(realSize),0,result,4,4);

        // Write cursor, starting just past the header.
        int lastLen = 8;
        for (int i = 0; i < actions.size(); i++) {
              if(actions.get(i).oldState != 0x1) { //已存在，还删除的则不要再传回去
                  // Entry layout relative to the cursor: size int at 0, from time bytes at 4 to 7,
                  // to time bytes at 8 to 11, state short at 12, repeat short at 14, action int at
                  // 16. That is 20 bytes in all.
                  System.arraycopy(Packet.intToByteArray_Little(actions.get(i).size), 0, result, lastLen, 4);

                  result[lastLen + 4] = actions.get(i).from.hour;
                  result[lastLen + 5] = actions.get(i).from.minute;
                  result[lastLen + 6] = actions.get(i).from.second;
                  result[lastLen + 7] = actions.get(i).from.reserved;

                  result[lastLen + 8] = actions.get(i).to.hour;
                  result[lastLen + 9] = actions.get(i).to.minute;
                  result[lastLen + 10] = actions.get(i).to.second;
                  result[lastLen + 11] = actions.get(i).to.reserved;

                  byte[] stateByte = Packet.shortToByteArray_Little(actions.get(i).state);
                  byte[] repeatByte = Packet.shortToByteArray_Little(actions.get(i).repeat);
                  byte[] actionByte = Packet.intToByteArray_Little(actions.get(i).action);
                  System.arraycopy(stateByte,0,result,lastLen + 12,2);
                  System.arraycopy(repeatByte,0,result,lastLen + 14,2);
                  System.arraycopy(actionByte,0,result,lastLen + 16,4);
                  // The cursor advances by the entry's own size, so each kept entry needs a size
                  // of at least 20. A smaller size makes entries overlap, or makes the last one
                  // write past the array. Any bytes beyond 20 stay zero.
                  lastLen += actions.get(i).size;
              }
        }

        return result;
    }

    /**
     * Packs five values as little-endian ints into 20 bytes, with action at 0, arg at 4 and speed
     * at 8.
     */
    public static byte[] parseContent(int action, int arg, int speed, int autoCruise, int clusterId){
        byte[] result = new byte[20];

        byte[] actionBytes = Packet.intToByteArray_Little(action);
        byte[] argBytes = Packet.intToByteArray_Little(arg);
        byte[] speedBytes = Packet.intToByteArray_Little(speed);
        byte[] autoCruiseByte = Packet.intToByteArray_Little(clusterId);
        byte[] clusterIdByte = Packet.intToByteArray_Little(autoCruise);

        System.arraycopy(actionBytes, 0, result, 0, 4);
        System.arraycopy(argBytes, 0, result, 4, 4);
        System.arraycopy(speedBytes, 0, result, 8, 4);
        System.arraycopy(autoCruiseByte, 0, result, 12, 4);
        System.arraycopy(clusterIdByte, 0, result, 16, 4);

        return result;
    }

    /**
     * Reads the little-endian short at offset 4 of a preset-point reply. getPresetPointsTypeResp
     * reads the short at offset 2.
     */
    public static short getPresetPointsMaxPspResp(@NonNull byte[] data) {
        return Packet.byteArrayToShort_Little(data, 4);
    }

    public static short getPresetPointsTypeResp(@NonNull byte[] data) {
        return Packet.byteArrayToShort_Little(data,2);
    }

    /**
     * Returns an 8-byte header followed by data, so null data yields only the header. Bytes 0 to 3
     * hold showLevel widened to an int, bytes 4 to 5 hold cruiseNum, byte 6 holds callbackstate
     * and byte 7 holds showLevel.
     */
    public static byte[] setPointContent(short cruiseNum, byte showLevel, byte callbackstate, byte[] data) {
        int datalength = data == null ? 0 : data.length;
        byte[] result = new byte[datalength + 8];

        byte[] cmd = Packet.intToByteArray_Little(showLevel);
        byte[] preset_id = Packet.shortToByteArray_Little(cruiseNum);

        System.arraycopy(cmd, 0, result, 0, cmd.length);
        System.arraycopy(preset_id, 0, result, 4, preset_id.length);
        result[6] = callbackstate;
        result[7] = showLevel;
        if (data != null)
            System.arraycopy(data, 0, result , 8 , datalength);

        return result;
    }

    /**
     * A null camera makes this a no-op. Otherwise it sends the preset-point request with the int 1
     * as payload.
     */
    public static void getPresetPointsEnableCMD(Camera camera) {
        if (camera != null)
            camera.sendIOCtrl(CameraHelper.TCI_CMD_GET_PSP_REQ, Packet.intToByteArray_Little(1));
    }

    /**
     * True only when the first little-endian short equals 12, as with bytes 0x0C,0x00.
     */
    public static boolean isPresetPointsEnable(byte[] data) {
        return Packet.byteArrayToShort_Little(data, 0) == 0x000C;
    }

    /**
     * True only when the first little-endian int is exactly 1.
     */
    public static boolean isCruiseEnable(byte[] data) {
        return Packet.byteArrayToInt_Little(data, 0) == 0x00000001;
    }

    /**
     * A null camera makes this a no-op. Mark 0 delegates to the camera's own query through
     * getPspCMD. Any other mark sends an 8-byte request with the mark at bytes 2 to 3 and zeros
     * elsewhere.
     */
    public static void getPresetPointsListCMD(Camera camera, short mark) {
        if (camera == null)
            return;
        if (mark == 0) {
            getPspCMD(camera);
        } else {
            byte[] content = new byte[8];
            byte[] bytes = Packet.shortToByteArray_Little(mark);
            System.arraycopy(bytes, 0, content, 2, 2);
            camera.sendIOCtrl(CameraHelper.TCI_CMD_GET_PSP_REQ, content);
        }
    }

    /**
     * Delegates entirely to Camera.get2LensesCapZoomCMD and builds no payload here.
     */
    public static void getPspCMD(@NonNull Camera camera) {
        camera.get2LensesCapZoomCMD();
    }

    /**
     * A null camera makes this a no-op. Otherwise it sends command 4098 with the picture location
     * built by AVIOCTRLDEFs, passing 0 as the final argument.
     */
    public static void setLocateInPicPoints(Camera mCamera, int width, float startX, float startY) {
        if (mCamera == null)
            return;
        mCamera.sendIOCtrl(4098,
                AVIOCTRLDEFs.Tcis_LocateInPicReq.parseContent(width, startX, startY, 0));
    }

    /**
     * Reads the command id echoed in a set-command reply and logs it in hex. getSetCommandResult
     * reads the result code from the same reply.
     */
    public static int getSetCommand(byte[] b) {
        // [0-3] : command id
        int value = Packet.byteArrayToInt_Little(b, 0);
        TGLog.d(LOG_TAG, "TCI_CMD_SET_COMMAND_RESP command:[%x] ", value);
        return value;
    }

    public static int getSetCommandResult(byte[] b) {
        // [4-7] : result
        int ret = Packet.byteArrayToInt_Little(b, 4);
        TGLog.d(LOG_TAG, "TCI_CMD_SET_COMMAND_RESP result:[%d] ", ret);
        return ret;
    }

    /**
     * A null camera makes this a no-op. Otherwise the camera builds and sends the position query
     * for the given channel.
     */
    public static void getPtzPosCMD(Camera camera, int chanNo) {
        if (camera == null)
            return;
        camera.getZoomOr2LensesCMD(chanNo);
    }

    /**
     * Needs at least 12 bytes. The reply is returned as a SetPtzPosReq, so the decoded position
     * can be passed straight to setPtzPosReq.
     */
    public static AVIOCTRLDEFs.Tcis_SetPtzPosReq getPtzPosResp(byte[] data) {
        // [0-3] : x
        float x = Packet.byteArrayToFloat_Little(data, 0);
        // [4-7] : y
        float y = Packet.byteArrayToFloat_Little(data, 4);
        // [8-11] : zoom
        float zoom = Packet.byteArrayToFloat_Little(data, 8);
        AVIOCTRLDEFs.Tcis_SetPtzPosReq bean = new AVIOCTRLDEFs.Tcis_SetPtzPosReq(x, y, zoom);
        TGLog.d(LOG_TAG, "Tcis_GetPtzPosReq : [%f,%f,%f] ", x, y, zoom);
        return bean;
    }

    //设置点巡航或轨迹巡航
    public static void setPtzPosReq(Camera mCamera, AVIOCTRLDEFs.Tcis_SetPtzPosReq req, int chanNo, int psp_seq) {
        // A null camera or request makes this a no-op. Otherwise it sends command 1032 with the
        // request's x, y and z plus the channel and preset sequence.
        if (mCamera == null || req == null)
            return;
        mCamera.sendIOCtrl(1032,
                AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(req.x, req.y, req.z, chanNo, psp_seq));
    }

    /**
     * Sends command 1142 with a 4-byte payload holding int 1. getPtzTracks sends the same command
     * with 8 zero bytes instead.
     */
    public static void getPtzTracksReqCMD(Camera camera) {
        if (camera != null)
            camera.sendIOCtrl(1142
                    , Packet.intToByteArray_Little(1));
    }

    public static void getPtzTracks(Camera camera) {
        if (camera != null)
            camera.sendIOCtrl(1142
                    , new byte[8]);
    }

    /**
     * Reads the little-endian short at offset 4 of a cruise reply. getCruiseTrackType reads the
     * short at offset 6 of the same reply.
     */
    public static short getCruiseMaxPspResp(@NonNull byte[] data) {
        return Packet.byteArrayToShort_Little(data, 4);
    }

    public static short getCruiseTrackType(@NonNull byte[] data) {
        return Packet.byteArrayToShort_Little(data, 6);
    }

    // 设置坐姿报警灵敏度
    public static void setSitPoseSens(Camera camera, int sensitive) {
        // A null camera makes this a no-op. Otherwise it sends command 1144 with the sensitivity
        // as a 4-byte little-endian int.
        if (camera != null)
            camera.sendIOCtrl(1144,
                    Packet.intToByteArray_Little(sensitive));
    }

    /**
     * A null camera makes this a no-op. The mode and interval are packed by AVIOCTRLDEFs, and the
     * read counterpart uses command 790.
     */
    public static void setTimelapseRecordMode(Camera camera, int mode, int interval) {
        if (camera != null)
            camera.sendIOCtrl(CameraHelper.TCI_CMD_SET_TIMELAPSE_RECORD_MODE_REQ,
                    AVIOCTRLDEFs.Tcis_SetTimelapseRecordModeReq.parseContent(mode, interval));
    }

    public static void getTimelapseRecordModeReq(Camera camera) {
        if (camera != null)
            camera.sendIOCtrl(790,
                    AVIOCTRLDEFs.Tcis_GetTimelapseRecordModeReq.parseContent());
    }

    // 开启App报警
    public static void setAppAlarmReq(Camera camera) {
        // The 8-byte payload holds type 1 in bytes 0 to 3 and zeros in bytes 4 to 7.
        if (camera != null) {
            byte[] byteStytes = new byte[8];
            byte[] typeByte = Packet.intToByteArray_Little(1);
            System.arraycopy(typeByte, 0, byteStytes, 0, typeByte.length);
            camera.sendIOCtrl(TCI_CMD_SET_APP_ALARM, byteStytes);
        }
    }

    // 设置事件提示音开关，type 为 3
    public static void setDefenceEventAudioSwitch(Camera camera,boolean flag){
        // Payload is type 3 in bytes 0 to 3 and 1 or 0 in bytes 4 to 7, sent as command 0x31C.
        // getDefenceEventAudioSwitch queries the same type 3 with command 0x31E.
        if (camera != null) {
            byte[] byteStytes = new byte[8];
            byte[] typeByte = Packet.intToByteArray_Little(3);
            byte[] isOpenByte = Packet.intToByteArray_Little(flag ? 1 : 0);
            System.arraycopy(typeByte, 0, byteStytes, 0, typeByte.length);
            System.arraycopy(isOpenByte, 0, byteStytes, 4, isOpenByte.length);
            camera.sendIOCtrl(0x31C, byteStytes);
        }
    }

    /**
     * Zero, passed as the volume argument of every alarm-tone request this class builds from a
     * bell or raw bytes.
     */
    private static final int STREAM_VOICE_CALL = 0;

    /**
     * A bell whose id equals DEFAULT_ID is loaded from assets by its name. On an IOException the
     * error is logged and a toast is shown, and nothing is sent. Any other bell is read from the
     * lamp module's path for its name, and that branch has no catch. Both branches prepare the
     * audio for the loop count before sending.
     */
    public static void playLampAudio(Context context, @NonNull Camera camera, DeviceBellBean bell, int state, int loop) {
        TGLog.d(LOG_TAG,"playLampAudio1 isEquals "+StringUtils.equals(bell.getId(), DEFAULT_ID));
        if (StringUtils.equals(bell.getId(), DEFAULT_ID)) {
            try {
                byte[] data = loadPreparedAssetAudio(context,bell.getName(), loop);
                TGLog.d(LOG_TAG,"playLampAudio1 data = "+data.length);
                playLampAudio(camera, STREAM_VOICE_CALL, (short) 0, state, loop, data);
            } catch (IOException e) {
                TGLog.e(LOG_TAG,"playLampAudio1 error "+e.getMessage());
                Toast.makeText(context, context.getString(R.string.local_play_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            String path = TGBusiness.getLampModule().getLampPath(bell.getName());
            TGLog.d(LOG_TAG,"playLampAudio1 path = "+path);

            byte[] data = prepareFileAudioForPlayback(new File(path),loop);
            TGLog.d(LOG_TAG,"playLampAudio1 data = "+data.length);

            playLampAudio(camera, STREAM_VOICE_CALL, (short) 0, state, loop, data);
        }
    }

    /**
     * Same flow as the Camera overload, but the tone request goes through the DeviceFacade
     * instruction channel.
     */
    public static void playLampAudio(Context context, @NonNull DeviceFacade device, DeviceBellBean bell, int state, int loop) {
        TGLog.d(LOG_TAG,"playLampAudio2 isEquals "+StringUtils.equals(bell.getId(), DEFAULT_ID));

        if (StringUtils.equals(bell.getId(), DEFAULT_ID)) {
            try {
                byte[] data = loadPreparedAssetAudio(context,bell.getName(), loop);
                TGLog.d(LOG_TAG,"playLampAudio2 data = "+data.length);
                playLampAudio(device, STREAM_VOICE_CALL, (short) 0, state, loop, data);
            } catch (IOException e) {
                TGLog.e(LOG_TAG,"playLampAudio2 error "+e.getMessage());
                Toast.makeText(context, context.getString(R.string.local_play_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            String path = TGBusiness.getLampModule().getLampPath(bell.getName());
            TGLog.d(LOG_TAG,"playLampAudio2 path = "+path);

            byte[] data = prepareFileAudioForPlayback(new File(path),loop);
            TGLog.d(LOG_TAG,"playLampAudio2 data = "+data.length);

            playLampAudio(device, STREAM_VOICE_CALL, (short) 0, state, loop, data);
        }
    }

    /**
     * If preparing the audio throws, data keeps the caller's original bytes, so the raw bytes are
     * sent rather than nothing. The size log counts a null array as 0.
     */
    public static void playLampAudio(Context context, @NonNull Camera camera,byte[] data, int state, int loop){
        try {
            data  = prepareAudioBytesForPlayback(data,loop);
        } catch (IOException e) {
            TGLog.e(LOG_TAG,"playLampAudioA fallback to raw bytes, error="+e.getMessage());
        }
        TGLog.d(LOG_TAG,"playLampAudioA dataSize = "+ (data == null ? 0 : data.length));
        playLampAudio(camera, STREAM_VOICE_CALL, (short) 0, state, loop, data);
    }

    /**
     * DeviceFacade counterpart of the raw-bytes overload, with the same fallback to the caller's
     * bytes when preparation fails.
     */
    public static void playLampAudio(Context context, @NonNull DeviceFacade device,byte[] data, int state, int loop){
        try {
            data  = prepareAudioBytesForPlayback(data,loop);
        } catch (IOException e) {
            TGLog.e(LOG_TAG,"playLampAudioB fallback to raw bytes, error="+e.getMessage());
        }
        TGLog.d(LOG_TAG,"playLampAudioB dataSize = "+ (data == null ? 0 : data.length));
        playLampAudio(device, STREAM_VOICE_CALL, (short) 0, state, loop, data);
    }

    /**
     * Sends command 854 with the alarm-tone request. The playLampAudio overloads above all pass
     * mode 0.
     */
    public static void playLampAudio(@NonNull Camera camera, int volume, short mode, int state, int loop, byte[] data) {
        camera.sendIOCtrl(854, AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseContent(volume, mode, state, loop, data));
    }

    /**
     * Builds the same 854 payload as the Camera overload, but sends it as an Instruction through
     * the device's instruct channel.
     */
    public static void playLampAudio(@NonNull DeviceFacade device, int volume, short mode, int state, int loop, byte[] data) {
        byte[] content = AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseContent(volume, mode, state, loop, data);
        device.getInstruct().sendInternal(new Instruction(854,content));
    }

    /**
     * Thin delegate to AudioDataUtil. Callers above rely on it declaring IOException for their
     * fallback or toast handling.
     */
    public static byte[] prepareAudioBytesForPlayback(byte[] bytes,int loop) throws IOException {
        return AudioDataUtil.prepareAudioBytesForPlayback(bytes,loop);
    }

    /**
     * Reads the whole asset into memory, then prepares it for the loop count. Either step can
     * throw IOException.
     */
    public static byte[] loadPreparedAssetAudio(Context context,String file_name,int loop) throws IOException {
        byte[] bytes = loadFileFromAssets(context,file_name);
        return prepareAudioBytesForPlayback(bytes,loop);
    }

    /**
     * Delegates to AudioDataUtil and declares no checked exception, which is why the file branches
     * of playLampAudio need no try block.
     */
    public static byte[] prepareFileAudioForPlayback(File filePath,int loop) {
        return AudioDataUtil.prepareFileAudioForPlayback(filePath,loop);
    }

    /**
     * Try-with-resources closes the asset stream even when reading fails. readStreamFully itself
     * never closes its stream.
     */
    public static byte[] loadFileFromAssets(Context context, String fileName) throws IOException {
        try (InputStream is = context.getAssets().open(fileName)) {
            return readStreamFully(is);
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, so an empty stream yields an
     * empty array.
     */
    public static byte[] readStreamFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = inputStream.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /**
     * A null camera makes this a no-op. Otherwise it sends command 1052 with 4 zero bytes.
     */
    public static void getAlarmToneCap(Camera camera) {
        if (camera != null) {
            camera.sendIOCtrl(1052, new byte[4]);
        }
    }

    /**
     * Lets the camera build and send its own default watch-position query.
     */
    public static void getWatchPosCMD(@NonNull Camera camera) {
        camera.getWatchPosCMD();
    }

    public static void getWatchPosCMD(@NonNull Camera camera, int chanNo) {
        byte[] content = new byte[8];

        // A nonzero channel goes in bytes 0 to 3. Channel 0 leaves all 8 bytes zero, which is the
        // same bytes the copy would produce.
        if(chanNo != 0){
            byte[] group = Packet.intToByteArray_Little(chanNo);
            System.arraycopy(group, 0, content, 0, 4);
        }

        camera.sendIOCtrl(CameraHelper.TCI_CMD_GET_WATCH_POS_REQ, content);
    }

    /**
     * Sends command 1110 with the point id, channel and maximum zoom packed by AVIOCTRLDEFs.
     */
    public static void settWatchPosCMD(@NonNull Camera camera, int point_id, int chanNo, int maxZoom) {
        camera.sendIOCtrl(1110
                , AVIOCTRLDEFs.Tcis_SetWatchPosReq.parseContent(point_id, chanNo, maxZoom));
    }

    /**
     * Sends command 886 with the OSD query payload from AVIOCTRLDEFs.
     */
    public static void getWaterMask(@NonNull Camera camera) {
        camera.sendIOCtrl(886, AVIOCTRLDEFs.Tcis_GetOsdReq.parseContent());
    }

    // 查询设备运行状态
    public static void getDeviceRunTimeState(Camera camera) {
        // A null camera makes this a no-op. Otherwise it sends command 904 with 4 zero bytes.
        if (camera != null) {
            camera.sendIOCtrl(904, new byte[4]);
        }
    }

    // 实体按键触发播报
    public static void setDeviceBroadcast(Camera camera, int value) {
        // A null camera makes this a no-op. Otherwise it sends command 856 with the value packed
        // as a voice-prompt status request.
        if (camera != null) {
            camera.sendIOCtrl(856
                    , AVIOCTRLDEFs.Tcis_VoicePromptStatusReq.parseContent(value));
        }
    }

    /**
     * A null camera makes this a no-op. Otherwise it sends the detection-frame query with the int
     * 0 as payload.
     */
    public static void getBodyDetectionFrame(Camera camera) {
        if (camera != null) {
            camera.sendIOCtrl(CameraHelper.TCI_CMD_GET_DETECTION_FRAME_REQ
                    , Packet.intToByteArray_Little(0));
        }
    }

    /**
     * A null camera makes this a no-op. Otherwise it sends command 1154 with the value as a 4-byte
     * little-endian int.
     */
    public static void getHintTone(Camera camera, int value) {
        if (camera != null)
            camera.sendIOCtrl(1154,
                    Packet.intToByteArray_Little(value));
    }

    // 温度
    @SuppressLint("DefaultLocale")
    public static TemperatureHumiditySettingBean getTemperResp(byte[] data) {
        // Needs 28 bytes of seven little-endian ints. Limits and thresholds are divided by 1000
        // with integer division, which truncates toward zero: 25500 gives 25, -2500 gives -2 and
        // 999 gives 0.
        TemperatureHumiditySettingBean bean = new TemperatureHumiditySettingBean();
        bean.sensor_id = Packet.byteArrayToInt_Little(data, 0); // 温度或湿度传感器标识
        bean.lo_limit = Packet.byteArrayToInt_Little(data, 4) / 1000; // 温度低限阈值
        bean.hi_limit = Packet.byteArrayToInt_Little(data, 8) / 1000; // 温度高限阈值
        bean.lo_en = Packet.byteArrayToInt_Little(data, 12); // 温度低限阈值使能标志
        bean.hi_en = Packet.byteArrayToInt_Little(data, 16); // 温度高限阈值使能标志
        bean.lo_threshold = Packet.byteArrayToInt_Little(data, 20) / 1000; // 温度低限阈值动作阈值
        bean.hi_threshold = Packet.byteArrayToInt_Little(data, 24) / 1000; // 温度高限阈值动作阈值
        return bean;
    }
    // 湿度
    @SuppressLint("DefaultLocale")
    public static TemperatureHumiditySettingBean getHumidityResp(byte[] data) {
        // Same layout as the temperature reply, but the scaled fields are divided by 10, so 655
        // gives 65 and 9 gives 0.
        TemperatureHumiditySettingBean bean = new TemperatureHumiditySettingBean();
        bean.sensor_id = Packet.byteArrayToInt_Little(data, 0); // 温度或湿度传感器标识
        bean.lo_limit = Packet.byteArrayToInt_Little(data, 4) / 10; // 湿度低限阈值
        bean.hi_limit = Packet.byteArrayToInt_Little(data, 8) / 10; // 湿度高限阈值
        bean.lo_en = Packet.byteArrayToInt_Little(data, 12); // 湿度低限阈值使能标志
        bean.hi_en = Packet.byteArrayToInt_Little(data, 16); // 湿度高限阈值使能标志
        bean.lo_threshold = Packet.byteArrayToInt_Little(data, 20) / 10; // 湿度低限阈值动作阈值
        bean.hi_threshold = Packet.byteArrayToInt_Little(data, 24) / 10; // 湿度高限阈值动作阈值
        return bean;
    }

    /**
     * A null camera makes this a no-op. Otherwise it sends command 810 with type 3 as a 4-byte
     * int.
     */
    public static void getDefenceAudio(Camera camera) {
        if (camera != null) {
            camera.sendIOCtrl(810, Packet.intToByteArray_Little(3));
        }
    }
    // 查询事件提示音开关，type 为 3
    public static void getDefenceEventAudioSwitch(Camera camera){
        if (camera != null) {
            camera.sendIOCtrl(0x31E, Packet.intToByteArray_Little(3));
        }
    }

    // 防区设置
    @SuppressLint("DefaultLocale")
    public static DefenceBean getDefenceResp(byte[] b) {
        // The int at offset 0 decides whether a schedule is decoded: only a value above 0 reads
        // the time fields.
        int defenceId = Packet.byteArrayToInt_Little(b, 0);
        TGLog.d(LOG_TAG, "Cs2Camera TCI_CMD_GET_DEFENCE_RESP count " + defenceId);

        int eventMask; // 12-15 事件类型掩码
        int dayMask; // 20-23 日期掩码

        DefenceBean bean = new DefenceBean();
        // Flag 1 is the default, so a reply with id 0 or less returns flag 1 with only the event
        // mask set.
        bean.setFlag(1);

        eventMask = Packet.byteArrayToInt_Little(b, 12);
        bean.setEventMask(eventMask);

        if (defenceId > 0) {
            // The hour is masked to unsigned, so a 0xFF byte reads as 255. That value marks the
            // schedule as unset: the bean returns flag 0 with no times.
            int startHour = b[4] & 0xFF; // 小时
            if(startHour == 255){
                bean.setFlag(0);
                return bean;
            }
            byte startMinute = b[5]; // 分钟
            byte endHour = b[8]; // 小时
            byte endMinute = b[9]; // 分钟
            dayMask = Packet.byteArrayToInt_Little(b, 20);
            boolean isAllDay = false;
            // All-day means 00:00 to 23:59 on all seven days, with dayMask 0x7F setting the low
            // seven bits.
            if (startMinute == 0 && startHour == 0 && endHour == 23 && endMinute == 59 && dayMask == 0x7F) {
                isAllDay = true;
            }

            // All-day schedules get fixed strings and flag 1. Other schedules get formatted times
            // and flag 2. For example, bytes 4, 5, 8 and 9 holding 8, 30, 18 and 0 with dayMask
            // 0x1F give "08:30", "18:00", week days 0x1F and flag 2.
            if (isAllDay) {
                bean.setStartTime("00:00");
                bean.setEndTime("23:59");
                bean.setWeekDays(0x7F);
                bean.setFlag(1);
            } else {
                // 拼装HH:MM字符串
                bean.setStartTime(String.format("%02d:%02d", startHour, startMinute));
                bean.setEndTime(String.format("%02d:%02d", endHour, endMinute));
                bean.setWeekDays(dayMask);
                bean.setFlag(2);

                TGLog.d(LOG_TAG, "getDefencResp = " + JSON.toJSONString(bean));
            }
        }
        return bean;
    }
}
