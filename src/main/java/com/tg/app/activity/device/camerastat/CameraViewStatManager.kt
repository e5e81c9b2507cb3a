/*
 * Holds a process-wide switch for camera-view statistics logging and a helper that uploads
 * statistics off the calling thread. init asks the log server for a debug config and stores in
 * isOpenLog whether its previewStatStatus equals 1; other code can read that flag, but only this
 * object sets it.
 */
package com.tg.app.activity.device.camerastat

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.appcommon.android.TGThreadPool
import java.util.HashMap

object CameraViewStatManager {

    /**
     * Cleared only after a successful response, so each init call re-requests the config until one
     * request succeeds.
     */
    private var fetchConfig = true
    /**
     * Backed by MMKV under this key, so the last fetched value persists across launches; it stays
     * false until a config sets it.
     */
    var isOpenLog by MMKVDelegates(key = "camera_view_stat_open_log", def = false)
        private set

    private fun fetchLogConfig() {
        if (!fetchConfig) return
        if (StringUtils.isEmpty(CoreApiUrl.TG_UPLOAD_LOG)) {
            return
        }
        Http.build()
            .host(CoreApiUrl.TG_UPLOAD_LOG)
            .path("/exception/app/debug/config")
            .post {
                if (it.isSuccess) {
                    fetchConfig = false
                    it.parse(LogConfig::class.java)?.let {config->
                        isOpenLog = config.previewStatStatus == 1
                    }
                }
            }
    }

    fun init() {
        fetchLogConfig()
    }

    fun uploadStatData(params: HashMap<String, String>) {
        // Each upload runs on the shared thread pool with a new LogManager built on the
        // application context.
        TGThreadPool.execute {
            LogManager(TGApplication.getApplicationContext()).uploadLog(params)
        }
    }
}
