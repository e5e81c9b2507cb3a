/*
 * Fetches the ad configuration over HTTP and hands the outcome to a consumer, and keeps ad objects
 * as Gson JSON in one private SharedPreferences file. The request carries the country and the app
 * version code, and it first copies a saved login token into the shared HTTP configuration if that
 * configuration has none. saveAdObject and getAdObject pair up under the same key, which defaults
 * to the global key. A null save removes the key, so a later read gets an empty string again.
 */
package com.tg.icam.core.feat.advert

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.core.util.Consumer
import com.google.gson.Gson
import com.tg.ad.core.common.network.http.HttpConfigurations
import com.tg.ad.core.common.network.request.AdHttp
import com.tg.ad.core.common.network.request.HttpResponse
import com.tg.ad.core.common.network.response.Resp
import com.tg.icam.appcommon.android.AppUtil
import com.tg.icam.appcommon.android.LanguageUtils
import com.tg.icam.appcommon.android.PreferenceUtil
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog

object TGAdvertConfig {

    // 全局广告配置key
    const val GLOBAL_AD_KEY = "iCam365_global_ad_config"
    /**
     * getAdJson and saveAdObject both open this file, so both sides of a key always meet in the
     * same store.
     */
    private const val SP_NAME = "iCam365"
    @JvmStatic
    fun require(context: Context, consumer: Consumer<Resp<TGADConfigEntity>>) {

        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params["country_code"] = LanguageUtils.getCountry(context)
        var code = AppUtil.commitVersionCode(context)
        // An empty version code is sent as "10000".
        if (TextUtils.isEmpty(code)) {
            code = "10000"
        }
        params["ad_sdk_version"] = code
        // The token is loaded from preferences only when none is set, so an existing token is not
        // overwritten.
        if (StringUtils.isEmpty(HttpConfigurations.getInstance().userToken)) {
            setUserToken(context)
        }
        // Any exception thrown while building or sending the request reaches the consumer as error
        // -1 with the exception message, or an empty message if there is none.
        try {
            AdHttp.build(HttpConfigurations.getInstance().host)
                .path("/v2/ad/config")
                .params(params)
                .get { response: HttpResponse ->

                    if (response.isSuccess) {
                        // A success response that cannot be parsed into the entity is reported as
                        // error -1.
                        val entity = response.parse(TGADConfigEntity::class.java)
                        if (entity != null) {
                            consumer.accept(Resp.success(entity))
                        } else {
                            consumer.accept(Resp.error(-1, "error while parse"))
                        }
                    } else {
                        // A missing code becomes -1 and a missing message becomes an empty string.
                        consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
                    }
                }
        } catch (e: Exception) {
            consumer.accept(Resp.error(-1, e.message ?: ""))
            TGLog.i("TGAdvertLog_AdGlobalConfig", "Http stackTraceString:" + Log.getStackTraceString(e))
        }
    }

    @JvmStatic
    fun setUserToken(context: Context) {
        val token: String? = PreferenceUtil.getString(context, "pre_token")
        // With no stored token, neither the user id nor the token is changed.
        if (!TextUtils.isEmpty(token)) {
            val userId: Int = PreferenceUtil.getInt(context, "pre_user_id")
            HttpConfigurations.getInstance().setUserId(userId)
            HttpConfigurations.getInstance().setUserToken(token)
        }
    }

    @JvmStatic
    fun <T> getAdObject(context: Context,  c: Class<T>?): T? {
        return getAdObject(context,GLOBAL_AD_KEY, c)
    }

    @JvmStatic
    fun <T> getAdObject(context: Context, key: String,  c: Class<T>?): T? {
        val gson = Gson()
        val adJson = getAdJson(context, key)
        TGLog.i("TGAdvertLog_AdGlobalConfig", "getAdObject: $adJson")
        // When nothing is stored, adJson is empty and Gson returns null, so callers must handle a
        // null result.
        return gson.fromJson(adJson, c)
    }


     @JvmStatic
    fun getAdJson(context: Context, key: String): String {
        val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // A missing key reads as an empty string, never null.
        val adjson = prefs.getString(key, "") ?: ""
        TGLog.i("TGAdvertLog_AdGlobalConfig", "getAdObject: $adjson")
        return adjson
    }

    @JvmStatic
    fun saveAdObject(
        context: Context,
        adObject: Any?
    ) {
        saveAdObject(context,GLOBAL_AD_KEY, adObject)
    }

    @JvmStatic
    fun saveAdObject(
        context: Context, adKey: String,
        adObject: Any?
    ) {
        val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val edit = prefs.edit()
        if (adObject == null) {
            edit.remove(adKey)
            // apply writes in the background, so the change is visible to readers right away but
            // may not be on disk yet.
            edit.apply()
        } else {
            val gson = Gson()
            // The object is serialized with Gson's default settings, so getAdObject must read it
            // back with a class whose fields match.
            val adjson = gson.toJson(adObject)
            TGLog.i("TGAdvertLog_AdGlobalConfig", "key :" + adKey + ",saveAdObject: " + adjson)
            edit.putString(adKey, adjson)
            edit.apply()
        }
    }
}
