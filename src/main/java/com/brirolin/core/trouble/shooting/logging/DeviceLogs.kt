/*
 * Downloads a log file from a device reached over Wi-Fi and saves it in app storage. getLogs hands
 * the work to a thread pool. There, fetchDeviceLogs releases any process network binding and finds
 * or requests a Wi-Fi network. It then builds the URL from the DHCP gateway address and downloads
 * through a client whose sockets use that network. The body is written to DEVICE_LOG_FILE_NAME and
 * the Consumer receives a success or error Ret; after the Wi-Fi check, every exit releases the
 * binding again.
 */
package com.brirolin.core.trouble.shooting.logging

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager

import androidx.annotation.RequiresApi
import androidx.core.util.Consumer

import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.NetworkBindingUtil
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.data.structure.Ret
import com.tg.appcommon.android.TGLog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.math.min

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

object DeviceLogs {

    /**
     * Name of the file written under application.filesDir; each non-empty successful download
     * replaces its whole content.
     */
    const val DEVICE_LOG_FILE_NAME = "device_log.log"

    // 封装网络请求执行和重试逻辑
    @Throws(IOException::class)
    fun executeWithRetry(
        client: OkHttpClient,
        request: Request?,
        maxRetryCount: Int
    ): Response {
        // Holds the most recent failure so it can be thrown once every attempt has failed.
        var lastException: IOException? = null
        for (attempt in 0 until maxRetryCount) {
            if (request != null) {
                try {
                    // Returns on the first response of any status; only an IOException counts as a
                    // failure, so HTTP error codes are handed back unchanged.
                    return client.newCall(request).execute()
                } catch (e: IOException) {
                    lastException = e
                    // Waits grow linearly and none follows the last attempt: with maxRetryCount 3,
                    // failures sleep 1000 ms, then 2000 ms, then the third IOException is thrown.
                    if (attempt + 1 < maxRetryCount) {
                        TGLog.i("DeviceLogs_", "[getLogs][executeWithRetry] attempt " + (attempt + 1))
                        val waitTime = 1000 * (attempt + 1).toLong()
                        try {
                            Thread.sleep(waitTime)
                        } catch (ie: InterruptedException) {
                            // Restores the interrupt flag and moves straight on to the next
                            // attempt without waiting.
                            Thread.currentThread().interrupt()
                        }
                    }
                }
            }
        }
        throw lastException!!
    }

    /**
     * 在后台线程中从设备获取调试日志文件（device_log）。
     *
     * 主要步骤：
     * 1. 释放当前进程的网络绑定，获取可用的 WiFi 网络（若无则主动请求）。
     * 2. 获取 WiFi 网关地址，拼装设备日志地址并发起请求。
     * 3. 将返回内容写入本地文件。
     *
     * @param consumer 回调参数（成功/失败）
     */
    @JvmStatic
    @RequiresApi(23)
    fun getLogs(consumer: Consumer<Ret>) {
        // Read on the caller's thread before the hand-off; the consumer is later called on the
        // pool thread, not the caller's.
        val application = GlobalApplicationContext.application()
        TGLog.i("DeviceLogs_", "[getLogs] start")
        TGThreadPool.execute(Runnable {
            fetchDeviceLogs(application, consumer)
        })
    }

    /**
     * Blocks for the whole download, so it must run off the main thread, which getLogs arranges.
     */
    fun fetchDeviceLogs(application: Application, consumer: Consumer<Ret>) {
        // 释放当前进程可能存在的网络绑定，避免影响后续正常网络请求
        NetworkBindingUtil.releaseProcessNetworkBinding(application)

        // 尝试获取可用的 WiFi 网络，若无则主动请求
        var wifiNetwork = NetworkBindingUtil.activeWifiNetwork(application)
        if (wifiNetwork == null) {
            wifiNetwork = NetworkBindingUtil.requestWifiNetwork(application, 5_000L)
        }

        if (wifiNetwork == null) {
            TGLog.i("DeviceLogs_", "[getLogs] wifi network unavailable")
            consumer.accept(Ret.Companion.error(-1, "wifi network unavailable"))
            return
        }

        // 设备 ip（WiFi 网关地址）
        val wifiManager =
            GlobalApplicationContext.application().applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The gateway comes from WifiManager's DHCP info rather than from wifiNetwork itself.
        val dhcpInfo = wifiManager.dhcpInfo
        val ip = dhcpInfo.gateway
        // The first octet sits in the lowest byte, so octets are taken from low to high: a gateway
        // of 0x0100000A becomes 10.0.0.1.
        val httpIp = "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"

        if (httpIp.isEmpty()) {
            TGLog.i("DeviceLogs_", "[getLogs] get device ip error")
            NetworkBindingUtil.releaseProcessNetworkBinding(application)
            consumer.accept(Ret.Companion.error(-1, "get device ip error"))
            return
        }

        //log http path
        val httpPath = String.format("http://%s:20202", httpIp)
        val logUrl = "$httpPath/getlog"
        val httpUrl = logUrl.toHttpUrlOrNull()
        // If the assembled text is not a valid HTTP URL, no request is made and the binding is
        // released before reporting.
        if (httpUrl == null) {
            NetworkBindingUtil.releaseProcessNetworkBinding(application)
            consumer.accept(Ret.Companion.error(-1, "url parse error: $logUrl"))
            return
        }

        // 通过 WiFi 网络的 socketFactory 发起请求
        val client = OkHttpClient.Builder()
            .socketFactory(wifiNetwork.socketFactory)
            .connectTimeout(30, TimeUnit.SECONDS)  // 保持连接超时
            .readTimeout(30, TimeUnit.SECONDS)     // 保持读取超时
            .writeTimeout(30, TimeUnit.SECONDS)    // 保持写入超时
            .addNetworkInterceptor(NetworkInterceptor())
            .retryOnConnectionFailure(true)  // 连接失败时重试
            .protocols(listOf(Protocol.HTTP_1_1))  // 强制只使用HTTP/1.1
            .build()

        // 构建请求
        val request: Request = Request.Builder()
            .addHeader("Connection", "close")
            .url(httpUrl.newBuilder().build())
            .build()

        TGLog.i("DeviceLogs_", "[getLogs] start $logUrl")

        try {
            // Single blocking call made without executeWithRetry; retryOnConnectionFailure is the
            // only retry, handled inside OkHttp.
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                TGLog.i(
                    "DeviceLogs_",
                    "[getLogs][onResponse][Error] " + response.message
                )
                // A null message falls back to an empty string so the error Ret always carries
                // text.
                consumer.accept(Ret.Companion.error(-1, response.message ?: ""))
                response.close()
                return
            }

            // 安全访问响应体
            val responseBody = response.body
            // use closes the body on every path, including the early return below.
            responseBody.use { body ->
                val strRet = body?.string()
                // A missing or empty body counts as success but writes nothing, so any older
                // device_log.log stays in place.
                if (strRet == null || strRet.isEmpty()) {
                    TGLog.i("DeviceLogs_", "[getLogs][onResponse] isEmpty")
                    consumer.accept(Ret.Companion.success())
                    // Returns from fetchDeviceLogs, not just the lambda, skipping the final
                    // accept; finally still releases the binding.
                    return
                }

                TGLog.i(
                    "DeviceLogs_",
                    "[getLogs] content : %s",
                    strRet.substring(0, min(100, strRet.length))
                )

                val logFile = File(application.filesDir, DEVICE_LOG_FILE_NAME)
                // Without append mode the file is truncated first; the whole body is already held
                // in memory as one String.
                FileOutputStream(logFile).use { outputStream ->
                    outputStream.write(strRet.toByteArray(Charsets.UTF_8))
                    outputStream.flush()
                    TGLog.i(
                        "DeviceLogs_",
                        "[getLogs] [write] debugging device_log create done: $logFile"
                    )
                }
            }
            consumer.accept(Ret.Companion.success())
        } catch (throwable: IOException) {
            throwable.printStackTrace()
            TGLog.i(
                "DeviceLogs_",
                "[getLogs][onResponse][IOException] " + throwable.message
            )
            consumer.accept(Ret.Companion.error(-1, throwable.message ?: ""))
        } finally {
            // 下载完成或失败后立即释放网络绑定，防止影响其他请求
            NetworkBindingUtil.releaseProcessNetworkBinding(application)
        }
    }

    /**
     * As a network interceptor it sees each request OkHttp actually sends, including follow-ups,
     * and adds Connection: close to each.
     */
    class NetworkInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                .addHeader("Connection", "close")
                .build()
            return chain.proceed(request)
        }
    }

    // 是否 WiFi
    @RequiresApi(23)
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Looks only at the default network: false when there is none, when its capabilities are
        // unavailable, or when Wi-Fi is up but not the default.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // 使用 TRANSPORT_WIFI 而不是 NET_CAPABILITY_INTERNET，因为 NET_CAPABILITY_INTERNET 只能说明网络可达，这里判断是否为 wifi
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
