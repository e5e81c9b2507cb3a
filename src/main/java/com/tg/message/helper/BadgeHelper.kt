/*
 * Holds the app badge count and the unread message count in one process-wide instance. getBadgeNum
 * fills both counts from the server. clearBadgeNum zeroes the app badge locally and on the server,
 * while clearLocalBadgeNum zeroes both counts without any request. The getters return 0 until a
 * fetch succeeds, and they map null to 0.
 */
package com.tg.message.helper

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.BadgeBean
import java.util.HashMap

@SuppressLint("CustomSplashScreen")
class BadgeHelper private constructor() {

    /**
     * Nullable because it is assigned straight from BadgeBean fields.
     */
    private var unreadMessageNum: Int? = 0
    private var appBadgeNum: Int? = 0

    /**
     * The instance is built once, the first time SingletonHolder is accessed.
     */
    object SingletonHolder {
        val sInstance: BadgeHelper = BadgeHelper()
    }

    fun clearBadgeNum() {
        // The local count is zeroed at once, before the server replies, and it stays 0 even if the
        // request fails. unreadMessageNum is left unchanged.
        appBadgeNum = 0
        val params = HashMap<String, Any>()
        // Any exception thrown while building or sending the request is logged and swallowed, so
        // callers get no error signal.
        try {
            Http.create()
                .path("/app/badge/clean-badge-num")
                .params(params)
                .post { it: HttpResponse ->
                    if (it.isSuccess) {
                        TGLog.i(TAG, "clearBadgeNum Success")
                    } else {
                        val errCode = it.code
                        val errMsg = it.message
                        TGLog.i(TAG, "code:" + errCode + " message = " + errMsg)
                    }
                }
        } catch (e: Exception) {
            TGLog.i(TAG, "Http stackTraceString:" + Log.getStackTraceString(e))
        }
    }

    fun clearLocalBadgeNum() {
        unreadMessageNum = 0
        appBadgeNum = 0
    }

    fun getAppBadgeNum(): Int {
        return appBadgeNum ?: 0
    }

    /**
     * The listener is called only on a successful response, always with true. Error responses and
     * thrown exceptions never reach it, so callers must not rely on a callback.
     */
    fun getBadgeNum(listener: AppBadgeListener) {
        val params = HashMap<String, Any>()
        try {
            Http.create()
                .path("/app/badge/get-badge-num")
                .params(params)
                .post { it: HttpResponse ->
                    if (it.isSuccess) {
                        val badgeBean = it.parse(BadgeBean::class.java)
                        if (badgeBean != null) {
                            val tempAppBadgeNum = badgeBean.appBadgeNum
                            TGLog.i(TAG, "BadgeBean parse token:$badgeBean appBadgeNum:$tempAppBadgeNum")
                            appBadgeNum = badgeBean.appBadgeNum
                            unreadMessageNum = badgeBean.unreadMessageNum
                            listener.onResult(true)
                        } else {
                            TGLog.i(TAG, "BadgeBean parse error")
                            appBadgeNum = 0
                            unreadMessageNum = 0
                            listener.onResult(true)
                        }
                    } else {
                        // On failure, both counts keep their previous values.
                        val errCode = it.code
                        val errMsg = it.message
                        TGLog.i(TAG, "code:" + errCode + " message = " + errMsg)
                    }
                }
        } catch (e: Exception) {
            TGLog.i(TAG, "Http stackTraceString:" + Log.getStackTraceString(e))
        }
    }

    fun getMsgBadgeNum(): Int {
        return unreadMessageNum ?: 0
    }

    fun updateStartTime(context: Context, currentTime: Long) {
        // The key is SP_NAME followed by a fixed suffix.
        PreferenceUtil.setLong(context, APP_START_TIME_KEY, currentTime)
    }

    fun reportSpm(spm: String) {
        // Delegates to the two-argument overload with an empty uuid.
        reportSpm(spm, "")
    }

    fun reportSpm(spm: String, uuid: String) {
    }

    companion object {
        private const val TAG = "BadgeHelper"
        private const val SP_NAME = "iCam365"
        private const val APP_START_TIME_KEY = SP_NAME + "_app_start_time_config"

        @JvmStatic
        fun getInstance() = SingletonHolder.sInstance
    }

    interface AppBadgeListener {
        fun onResult(success: Boolean)
    }
}
