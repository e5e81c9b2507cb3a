/*
 * Packs the package name, app id and user token into a JSON object, encrypts it with Encryption
 * and renders it as a square QR bitmap as wide as the screen. parse reverses this: it decrypts a
 * scanned string, reads the same three fields and stores the package name and app id in the shared
 * HttpConfigurations instance. create(Context) only opens the display screen, which later calls
 * create(Consumer) on a worker thread. Results travel as Resp, either success with data or error
 * code -1 with a message. The JSON keys written in createBitmapAsync and read in parse must match
 * for a round trip to work.
 */
package com.brirolin.core.trouble.shooting.qrcode

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.core.util.Consumer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.qrcode.scan.QrCodeBitmap
import kotlin.jvm.JvmStatic

/**
 *
 * 生成调试用的二维码信息供调试平台扫描，
 * 继而达成无需调试平台输入APPID及USER-TOKEN等关键信息，完成调试
 */
object DebuggingQrcode {

    /**
     * Opens DebuggingQrcodeDisplayActivity, which handles consent and then generation.
     */
    @JvmStatic
    fun create(context: Context) {
        val intent = Intent(context, DebuggingQrcodeDisplayActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * 在当前线程生成二维码并回调结果
     */
    @JvmStatic
    fun create(consumer: Consumer<Resp<Bitmap>>) {
        // The consumer runs on the calling thread with whatever createBitmapAsync returns, success
        // or error.
        consumer.accept(createBitmapAsync())
    }

    /**
     * A null secret returns without calling the consumer at all.
     */
    fun parse(secret: String?, consumer: Consumer<Resp<String>>) {
        secret?.let {
            try {
                val jsonString = Encryption.decrypt(it)
                val jsonObject = JsonParser().parse(jsonString)
                    .asJsonObject
                // A missing key yields null here, and the exception from asString is caught below
                // and reported as error -1.
                val packageName = jsonObject["package_name"].asString
                val appId = jsonObject["app_id"].asString
                val token = jsonObject["access_token"].asString

                // The package name is applied on its own, even when the app id or token later
                // proves empty.
                if (!TextUtils.isEmpty(packageName)) {
                    HttpConfigurations.getInstance().packageName = packageName
                }

                // Only appId is stored in HttpConfigurations; the token is handed back to the
                // consumer.
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(token)) {
                    HttpConfigurations.getInstance().appId = appId
                    consumer.accept(Resp.success(token))
                    return
                }

                consumer.accept(Resp.error(-1, "Failed to parse, appid or token empty"))
            } catch (throwable: Throwable) {
                consumer.accept(Resp.error(-1, "Failed to parse: " + throwable.message))
            }
        }
    }

    @JvmStatic
    fun createBitmapAsync(): Resp<Bitmap> {
        // Falls back to the application's own package name when none has been configured.
        val packageName = if (!TextUtils.isEmpty(HttpConfigurations.getInstance().packageName)) {
            HttpConfigurations.getInstance().packageName
        } else {
            GlobalApplicationContext.application().packageName
        }
        val appId = HttpConfigurations.getInstance().appId
        val userToken = HttpConfigurations.getInstance().getUserToken()

        // Both values are required; if either is empty, error -1 is returned before any
        // encryption.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userToken)) {
            return Resp.error(-1, "Need to finish SDK init and token configure first !")
        }

        val jsonObject = JsonObject()
        jsonObject.addProperty("package_name", packageName)
        jsonObject.addProperty("app_id", appId)
        jsonObject.addProperty("access_token", userToken)
        val jsonString = jsonObject.toString()

        val encrypted = Encryption.encrypt(jsonString)

        val resources = GlobalApplicationContext.application().resources
        // The width sets both sides of the bitmap, so a 1080-pixel-wide screen gives 1080 by 1080.
        val screenWidth = resources.displayMetrics.widthPixels

        val qrcodeBitmap = QrCodeBitmap.create(
            encrypted,
            screenWidth,
            screenWidth
        )
        return Resp.success(qrcodeBitmap)
    }
}
