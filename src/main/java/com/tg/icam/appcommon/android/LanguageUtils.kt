/*
 * Sets the app's resource locale from a language string and works out a two-letter uppercase
 * country code. initAppLanguage logs the default locale, replaces the process default locale list
 * and the context's Resources configuration, then logs the resulting language. getCountry takes
 * the network, SIM and system-locale country values from getCountryCandidates, in that order, and
 * returns the first that is exactly two uppercase letters, or an empty string if none is.
 */
package com.tg.icam.appcommon.android

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.telephony.TelephonyManager
import android.util.Log
import java.util.Locale
import kotlin.jvm.JvmStatic

object LanguageUtils {
    const val LANGUAGE_EN = "en"
    const val ENGLISH = "en-us"

    /**
     * 简体中文（大陆地区）
     */
    const val ZH_CN = "zh-cn"

    /**
     * 配置语言.
     *
     */
    @JvmStatic
    fun initAppLanguage(context: Context, lang: String) {
        Log.d("pigdreams", "配置语言...默认locale=${Locale.getDefault()}")
        updateResources(context, lang)
        getCurrentLang()
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context, language: String) {
        val resources = context.resources
        // The Locale(String) constructor stores the whole string as the language, so a tag such as
        // "zh-cn" is not split into language and region.
        val locale = Locale(language)
        val configuration = resources.configuration
        val localeList = LocaleList(locale)
        // Sets the process-wide default, which also changes Locale.getDefault(), so the log in
        // getCurrentLang shows the new language.
        LocaleList.setDefault(localeList)
        configuration.setLocales(localeList)
        context.createConfigurationContext(configuration)
        // Updates the existing Resources in place, so strings loaded through this context
        // afterwards use the new locale.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }


    private fun changeResLanguage(context: Context, language: String) {
        val resources = context.resources
        val configuration = resources.configuration
        val local = Locale(language)
        configuration.setLocale(local)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }


    private fun getCurrentLang(): Locale {
        Log.d("pigdreams", "配置语言...language=${Locale.getDefault().language}")
        return Locale.TRADITIONAL_CHINESE
    }

    /**
     * matches() must cover the whole input, so "us", "USA" and "" are all rejected.
     */
    private val COUNTRY_CODE_REGEX = Regex("[A-Z]{2}")

    private fun isValidCountryCode(code: String): Boolean {
        return COUNTRY_CODE_REGEX.matches(code)
    }

    @JvmStatic
    fun getCountry(context: Context): String {
        val candidates = getCountryCandidates(context)
        
        // Priority is network, then SIM, then locale; for example, network "" and SIM "us" give
        // "US", because candidates are already uppercased.
        candidates["network_country"]?.takeIf { isValidCountryCode(it) }?.let { return it }
        candidates["sim_country"]?.takeIf { isValidCountryCode(it) }?.let { return it }
        candidates["locale_country"]?.takeIf { isValidCountryCode(it) }?.let { return it }
        
        return ""
    }

    @JvmStatic
    fun getCountryCandidates(context: Context): Map<String, String> {
        // The safe cast yields null when the service is unavailable, and runCatching turns a
        // thrown exception into null; either way orEmpty then gives "".
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val networkCountry = runCatching { telephonyManager?.networkCountryIso }
            .getOrNull()
            .orEmpty()
            .uppercase(Locale.ROOT)
        val simCountry = runCatching { telephonyManager?.simCountryIso }
            .getOrNull()
            .orEmpty()
            .uppercase(Locale.ROOT)
        // Uses the first system locale, falling back to Locale.getDefault() when the list is null
        // or empty.
        val localeCountry = (Resources.getSystem().configuration.locales?.takeIf { !it.isEmpty }?.get(0)
            ?: Locale.getDefault()).country

        return linkedMapOf(
            "network_country" to networkCountry,
            "sim_country" to simCountry,
            "locale_country" to localeCountry.orEmpty().uppercase(Locale.ROOT)
        )
    }
}
