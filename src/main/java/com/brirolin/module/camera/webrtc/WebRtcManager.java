/*
 * Provides one process-wide PeerConnectionFactory that getPeerConnectionFactory creates on demand
 * through initSDK and that release disposes. When WebrtcConfiguration enables native logging,
 * WebRTC's native log lines go through nativeLogger to a single background thread and are mapped
 * by severity onto TGLog. getInstance and getPeerConnectionFactory are synchronized, while initSDK
 * and release are not.
 */
package com.brirolin.module.camera.webrtc;

import android.content.Context;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

public class WebRtcManager {

    /**
     * Assigned only by getInstance.
     */
    public static WebRtcManager instance;


    /**
     * A single thread keeps native log lines in arrival order and takes the logging work off the
     * native caller's thread.
     */
    public static final ExecutorService logExecutor = Executors.newSingleThreadExecutor(r ->
            new Thread(r, "WebRTC-Log"));
    /**
     * The flag is checked before queuing to skip work and again on the log thread, so lines queued
     * before logging was switched off are dropped. Severities other than the four listed produce
     * no output.
     */
    public static final Loggable nativeLogger = (message, severity, tag) -> {
        if (!WebrtcConfiguration.isNativeLoggingEnabled()) return;

        logExecutor.execute(() -> {
            if (WebrtcConfiguration.isNativeLoggingEnabled()) {
                switch (severity) {
                    case LS_VERBOSE:
                        TGLog.v("WebRtcManager", message);
                        break;
                    case LS_INFO:
                        TGLog.i("WebRtcManager", message);
                        break;
                    case LS_WARNING:
                        TGLog.w("WebRtcManager", message);
                        break;
                    case LS_ERROR:
                        TGLog.e("WebRtcManager", message);
                        break;
                }
            }
        });
    };


    /**
     * Null until initSDK completes and null again after release.
     */
    public PeerConnectionFactory factory;

    public WebRtcManager() {
        new ConcurrentHashMap<>();
        new LinkedList<>();
    }

    public static synchronized WebRtcManager getInstance() {
        if (instance == null) {
            instance = new WebRtcManager();
        }
        return instance;
    }

    /**
     * The factory is built when a WebRTC camera first asks for it, so only WebRTC connections
     * wait on the engine. An engine whose native part does not load leaves it null.
     */
    public synchronized PeerConnectionFactory getPeerConnectionFactory() {
        if (factory == null) {
            try {
                initSDK(GlobalApplicationContext.application());
            } catch (UnsatisfiedLinkError e) {
                TGLog.e("WebRtcManager", "[initSDK] WebRTC engine not loaded: " + e);
            }
        }
        return factory;
    }

    /**
     * WebrtcConfiguration is initialized first because its logging flag is read next, and
     * PeerConnectionFactory.initialize has to run before the factory builder. With LS_INFO as the
     * logger threshold, verbose native messages are not delivered to nativeLogger.
     */
    public void initSDK(Context mContext) {
        WebrtcConfiguration.initialize(mContext);
        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions
                .builder(mContext.getApplicationContext());
        if (WebrtcConfiguration.isNativeLoggingEnabled()) {
            builder.setInjectableLogger(nativeLogger, Logging.Severity.LS_INFO);
        }
        PeerConnectionFactory.InitializationOptions options = builder.createInitializationOptions();
        PeerConnectionFactory.initialize(options);

        // 创建 PeerConnectionFactory
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    }

    /**
     * Because factory is reset to null, the next getPeerConnectionFactory call goes through
     * initSDK again and builds a new factory.
     */
    public void release() {
        if (this.factory != null) {
            this.factory.dispose();
            this.factory = null;
        }
    }
}
