/*
 * Reads and writes a device's sit-reminder configuration through DeviceClient, using the command
 * codes in the companion object. The get path sends TCMD_GET_SIT_REMIND and parses the returned
 * bytes with NetWorkEnterSitConfig.fromByteArray. The set path posts config.toByteArray() with
 * TCMD_SET_SIT_REMIND. Both run under one companion-level mutex, so only one of these device calls
 * is in flight at a time across every instance and uuid.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.repository

import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetWorkEnterSitConfig
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.EnterSitRepositroy
import com.tg.appcommon.android.TGLog

import javax.inject.Inject

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultEnterSitRepository @Inject constructor(
    private val deviceClient: DeviceClient
) :
    EnterSitRepositroy {

    override suspend fun getEnterSitConfig(uuid: String): Result<NetWorkEnterSitConfig> {
        mutex.withLock {
            val rsp = deviceClient.get(uuid, TCMD_GET_SIT_REMIND)
            if (rsp.isSuccessful) {
                // A parse error on a successful response still becomes Failed, carrying the
                // response code and the exception message, or the fixed fallback text when the
                // message is null.
                return try {
                    Result.Success(NetWorkEnterSitConfig.fromByteArray(rsp.data))
                } catch (e: Exception) {
                    Result.Failed(rsp.code, e.message ?: "发送数据异常")
                }
            } else {
                return Result.Failed(rsp.code, rsp.msg)
            }
        }
    }

    override suspend fun setEnterSitConfig(
        uuid: String,
        config: NetWorkEnterSitConfig
    ) = mutex.withLock {
        val rsp = deviceClient.post(uuid, TCMD_SET_SIT_REMIND, config.toByteArray())
        if (rsp.isSuccessful) {
            Result.Success(rsp.data)
        } else {
            TGLog.e("setEnterSitConfig", "setEnterSitConfigError: ${rsp.code} ${rsp.msg}")
            Result.Failed(rsp.code, rsp.msg)
        }
    }

    companion object {
        /**
         * Kotlin's Mutex is not reentrant, so code running inside one of these locked blocks must
         * not call the other method.
         */
        private val mutex = Mutex()
        const val TCMD_SET_SIT_REMIND = 0x9014 // 坐姿设定
        const val TCMD_GET_SIT_REMIND = 0x9016 // 获取坐姿设置
    }
}
