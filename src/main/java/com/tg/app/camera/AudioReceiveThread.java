/*
 * Runs a loop that reads audio frames from one P2P channel of a camera session, checks each
 * 16-byte header, and passes the payload to the registered audio listeners. Each frame also feeds
 * an AudioReceiveMonitor, which is started before the loop and cancelled after it. The loop runs
 * while the camera's receive-audio flag is set: channel 4 uses isRunningRecvAudioThread_P and
 * every other channel uses isRunningRecvAudioThread. Frames with bad headers are dropped, and a
 * console event about them is sent at most once per second.
 */
package com.tg.app.camera;

import com.brirolin.core.camera.base.tookit.AudioReceiveMonitor;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;

import java.util.Map;

public final class AudioReceiveThread implements Runnable {
    public final P2pCamera camera;
    public final AudioReceiveMonitor audioMonitor;
    /**
     * The channel is cast to a byte for every read, and it picks which running flag keeps the loop
     * alive (4 selects the _P flag).
     */
    public final int channel;
    /**
     * Wall-clock time in milliseconds of the last reported header error, used to send at most one
     * console event per second; 0 lets the first error through at once.
     */
    public long lastErrorTime = 0;

    public AudioReceiveThread(P2pCamera camera, int channel) {
        this.camera = camera;
        this.audioMonitor = new AudioReceiveMonitor(camera.uid);
        this.channel = channel;
    }

    @Override
    public final void run() {
        TGLog.i("CameraLog", this.camera.getTag() + " Audio (%s) Start ..... channel:%d  %s", this.camera.deviceName, this.channel, Thread.currentThread().getName());
        Statistics.INSTANCE.create("client_device_connect", "数据线程状态").deviceId(this.camera.uid).ext("读取音频流的线程启动了, , 通道：" + this.channel + ", 线程：" + Thread.currentThread().getId()).enqueue();
        // With no valid session (negative id) the loop is skipped entirely, but the monitor is
        // still cancelled and the exit is still logged and counted below.
        if (this.camera.sessionID >= 0) {
            this.audioMonitor.launch();
            this.audioMonitor.setOnMessageCodeCallback(this.camera.onMessageCodeCallback);
            while (this.channel == 4 ? this.camera.isRunningRecvAudioThread_P : this.camera.isRunningRecvAudioThread) {
                // 16-byte frame header: codec id, flags, payload size, timestamp
                byte[] header = this.camera.readP2PData((byte) this.channel, 16);
                // A null read is retried straight away with no sleep, so the loop only ends when
                // the running flag is cleared.
                if (header == null) continue;
                int nHead = header[2] & 255;
                short nCodecId = Packet.byteArrayToShort_Little(header, 0);
                int nRecvSize = Packet.byteArrayToInt_Little(header, 8);
                int timestamp = Packet.byteArrayToInt_Little(header, 12);
                TGLog.d("CameraLog", "[received-audio] nCodecId:%d  recvSize:%d timestamp:%d %s", nCodecId, nRecvSize, timestamp, Thread.currentThread().getName());
                // A frame is accepted only if its codec is one of the two listed ids and its size
                // is in 0..1024. Because && binds tighter than ||, this reads as (unknown codec)
                // || size < 0 || size > 1024.
                if (nCodecId != 0x8A && nCodecId != 0x86 || nRecvSize < 0 || nRecvSize > 1024) {
                    // Rate limit on reports: any bad frames within 1000 ms of the last report are
                    // dropped silently.
                    if (System.currentTimeMillis() - this.lastErrorTime >= 1000L) {
                        String msg = nCodecId != 0x8A && nCodecId != 0x86 ? "未知格式: " + nCodecId : "";
                        if (nRecvSize < 0) {
                            msg = "空数据";
                        }
                        // The size checks run after the codec check and replace its message, so a
                        // frame with an unknown codec and a size of 2000 is reported with the "too
                        // large" text.
                        if (nRecvSize > 1024) {
                            msg = "数据过大";
                        }
                        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "audio_data_error", msg);
                        this.lastErrorTime = System.currentTimeMillis();
                    }
                    continue;
                }
                byte[] payload;
                // The first read may return the header and payload in one array. For example, with
                // nRecvSize 320 an array of 336 bytes has its payload sliced from offset 16. Any
                // other length causes a second read of exactly nRecvSize bytes.
                if (header.length == nRecvSize + 16) {
                    payload = new byte[nRecvSize];
                    System.arraycopy(header, 16, payload, 0, nRecvSize);
                } else {
                    payload = this.camera.readP2PData((byte) this.channel, nRecvSize);
                }
                if (payload == null) continue;
                // The monitor is updated only for frames whose payload arrived, after validation
                // and before any listener is called.
                this.audioMonitor.update(nCodecId, timestamp, nRecvSize, nHead);
                // Every listener in the per-channel map receives the same AVFrames instance for a
                // frame, whatever the play and pause state.
                if (this.camera.onICameraAVListenerMap.size() > 0) {
                    AVFrames avFrames = new AVFrames(0, payload, timestamp);
                    avFrames.setMediaCodec(nCodecId);
                    avFrames.setFlags(nHead);
                    for (Map.Entry<Integer, OnICameraAVListener> entry : this.camera.onICameraAVListenerMap.entrySet()) {
                        entry.getValue().receiveAudioData(avFrames);
                    }
                }
                // The field is read once into a local, so the null check and the call use the same
                // listener even if the field is replaced meanwhile.
                OnICameraAVListener cameraAVListener = this.camera.cameraAVListener;
                // The primary listener is skipped when audio playback is off or playback is
                // paused, but the map listeners above have already had the frame.
                if (cameraAVListener == null || !this.camera.isPlayAudio || this.camera.isPlaybackPause) continue;
                // A separate AVFrames is built here, so the primary listener never shares an
                // instance with the map listeners.
                AVFrames avFrames = new AVFrames(0, payload, timestamp);
                avFrames.setMediaCodec(nCodecId);
                avFrames.setFlags(nHead);
                try {
                    cameraAVListener.receiveAudioData(avFrames);
                } catch (Throwable ignored) {
                    // listener failures must not stop the receive loop
                }
            }
        }
        // The monitor is cancelled on every exit path of the loop, including when the session was
        // never valid.
        this.audioMonitor.cancel();
        TGLog.d("CameraLog", this.camera.getTag() + " Audio (%s) Exit ..... %s", this.camera.deviceName, Thread.currentThread().getName());
        Statistics.INSTANCE.create("client_device_connect", "数据线程状态").deviceId(this.camera.uid).ext("读取音频流的线程结束了, , 通道：" + this.channel + ", 线程：" + Thread.currentThread().getId()).enqueue();
    }
}
