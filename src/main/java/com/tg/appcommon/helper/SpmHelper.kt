/*
 * Maps a cloud service type, with an optional sub type, to the spm string for the page where its
 * service icon is shown: HOME, SETTINGS or SECONDARY_HOME. Public overloads accept either raw type
 * strings or an IconEntranceBean. They all end in the private getServiceSpm, which picks one of
 * three per-page lookup tables. Claw services choose between two strings by what the device
 * supports. getServiceSpmInfo pairs that string with an event type. openServiceByMessage uses a
 * separate exact-match table to open a cloud service page from a message. The object holds no
 * state, so calls may come in any order.
 */
package com.tg.appcommon.helper

import android.app.Activity
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.IconEntranceBean

object SpmHelper {

    /**
     * 服务图标来源页面
     */
    enum class SpmFrom {
        HOME,
        SETTINGS,
        SECONDARY_HOME
    }

    /**
     * spm is the page-specific string, which is empty when nothing matched; eventType comes from
     * getTargetServiceType, so it is never empty when serviceType is not.
     */
    data class ServiceSpmInfo(
        val spm: String,
        val eventType: String
    )

    /**
     * The when covers every SpmFrom value without an else branch, so adding an enum value will not
     * compile until a matching table is added here.
     */
    @JvmStatic
    private fun getServiceSpm(
        serviceType: String,
        subServiceType: String? = null,
        deviceItem: DeviceItem? = null,
        from: SpmFrom = SpmFrom.HOME
    ): String = when (from) {
        SpmFrom.HOME -> getHomeServiceSpm(serviceType, subServiceType, deviceItem)
        SpmFrom.SETTINGS -> getSettingsServiceSpm(serviceType, subServiceType, deviceItem)
        SpmFrom.SECONDARY_HOME -> getSecondaryHomeServiceSpm(serviceType, subServiceType, deviceItem)
    }

    /**
     * Branches are tried from the top, and every comparison ignores case; a type that no branch
     * matches yields "" rather than null.
     */
    private fun getHomeServiceSpm(
        serviceType: String,
        subServiceType: String?,
        deviceItem: DeviceItem?
    ): String = when {
        serviceType.equals("CLOUD_SERVICE_STORAGE", true) -> "Home_ServiceIcon_CloudRecording"
        serviceType.equals("CLOUD_SERVICE_AI_SUMMARY", true) -> "Home_ServiceIcon_AISentinel"
        serviceType.equals("CLOUD_SERVICE_AI_CLAW", true) -> getClawSpmByDevice(deviceItem, "Home_ServiceIcon_Claw", "Home_ServiceIcon_WXClaw")
        // A null or unmatched sub type makes each safe call false, so the nested else returns "".
        // For example ("cloud_service_ai", null) gives "".
        serviceType.equals("CLOUD_SERVICE_AI", true) -> when {
            subServiceType?.equals("CLOUD_SERVICE_AI", true) == true -> "Home_ServiceIcon_AIRecognition"
            subServiceType?.equals("CLOUD_SERVICE_AI_LEARNING", true) == true -> "Home_ServiceIcon_AIScenes"
            subServiceType?.equals("CLOUD_SERVICE_AI_MARKET", true) == true -> "Home_ServiceIcon_AIScenes"
            // A WX_CLAW sub type under CLOUD_SERVICE_AI resolves through the same claw pair as the
            // top-level CLOUD_SERVICE_AI_CLAW type.
            subServiceType?.equals("CLOUD_SERVICE_WX_CLAW", true) == true -> getClawSpmByDevice(deviceItem, "Home_ServiceIcon_Claw", "Home_ServiceIcon_WXClaw")
            else -> ""
        }
        serviceType.equals("CLOUD_SERVICE_HIGHLIGHT", true) -> "Home_ServiceIcon_highlight"
        serviceType.equals("CLOUD_SERVICE_SIM", true) -> "Home_ServiceIcon_4G"
        serviceType.equals("CLOUD_SERVICE_OUTDOOR_SECURITY", true) -> "Home_ServiceIcon_outdoor"
        serviceType.equals("CLOUD_SERVICE_CAR", true) -> "Home_ServiceIcon_Driving"
        serviceType.equals("CLOUD_SERVICE_ANIMAL_RECOGNITION", true) -> "Home_ServiceIcon_Animal"
        serviceType.equals("CLOUD_SERVICE_AI_VIP", true) -> "Home_ServiceIcon_Birds"
        else -> ""
    }

    /**
     * This table uses the same keys as the home table. Here the plain CLOUD_SERVICE_AI sub type
     * maps to subHome_AIScenes, which is the same string as AI_MARKET. Home and settings instead
     * give it a separate recognition string.
     */
    private fun getSecondaryHomeServiceSpm(
        serviceType: String,
        subServiceType: String?,
        deviceItem: DeviceItem?
    ): String = when {
        serviceType.equals("CLOUD_SERVICE_STORAGE", true) -> "subHome_Cloud"
        serviceType.equals("CLOUD_SERVICE_AI_SUMMARY", true) -> "subHome_AISentinel"
        serviceType.equals("CLOUD_SERVICE_AI_CLAW", true) -> getClawSpmByDevice(deviceItem, "subHome_Claw", "subHome_WXClaw")
        serviceType.equals("CLOUD_SERVICE_AI", true) -> when {
            subServiceType?.equals("CLOUD_SERVICE_AI", true) == true -> "subHome_AIScenes"
            subServiceType?.equals("CLOUD_SERVICE_AI_LEARNING", true) == true -> "subHome_AILearning"
            subServiceType?.equals("CLOUD_SERVICE_AI_MARKET", true) == true -> "subHome_AIScenes"
            subServiceType?.equals("CLOUD_SERVICE_WX_CLAW", true) == true -> getClawSpmByDevice(deviceItem, "subHome_Claw", "subHome_WXClaw")
            else -> ""
        }
        serviceType.equals("CLOUD_SERVICE_HIGHLIGHT", true) -> "subHome_highlight"
        serviceType.equals("CLOUD_SERVICE_SIM", true) -> "subHome_4Gplan"
        serviceType.equals("CLOUD_SERVICE_OUTDOOR_SECURITY", true) -> "subHome_outdoor"
        serviceType.equals("CLOUD_SERVICE_CAR", true) -> "subHome_Driving"
        serviceType.equals("CLOUD_SERVICE_ANIMAL_RECOGNITION", true) -> "subHome_Animal"
        serviceType.equals("CLOUD_SERVICE_AI_VIP", true) -> "subHome_Birds"
        else -> ""
    }

    /**
     * Settings keeps LEARNING and MARKET apart: for example ("CLOUD_SERVICE_AI",
     * "cloud_service_ai_learning") gives "Settings_AILearning", while home gives AIScenes for
     * both.
     */
    private fun getSettingsServiceSpm(
        serviceType: String,
        subServiceType: String?,
        deviceItem: DeviceItem?
    ): String = when {
        serviceType.equals("CLOUD_SERVICE_STORAGE", true) -> "Settings_Cloud"
        serviceType.equals("CLOUD_SERVICE_AI_SUMMARY", true) -> "Settings_AISentinel"
        serviceType.equals("CLOUD_SERVICE_AI_CLAW", true) -> getClawSpmByDevice(deviceItem, "Settings_Claw", "Settings_WXClaw")
        serviceType.equals("CLOUD_SERVICE_AI", true) -> when {
            subServiceType?.equals("CLOUD_SERVICE_AI", true) == true -> "Settings_AIRecognition"
            subServiceType?.equals("CLOUD_SERVICE_AI_LEARNING", true) == true -> "Settings_AILearning"
            subServiceType?.equals("CLOUD_SERVICE_AI_MARKET", true) == true -> "Settings_AIScenes"
            subServiceType?.equals("CLOUD_SERVICE_WX_CLAW", true) == true -> getClawSpmByDevice(deviceItem, "Settings_Claw", "Settings_WXClaw")
            else -> ""
        }
        serviceType.equals("CLOUD_SERVICE_HIGHLIGHT", true) -> "Settings_highlight"
        serviceType.equals("CLOUD_SERVICE_SIM", true) -> "Settings_4Gplan"
        serviceType.equals("CLOUD_SERVICE_OUTDOOR_SECURITY", true) -> "Settings_outdoor"
        serviceType.equals("CLOUD_SERVICE_CAR", true) -> "Settings_Driving"
        serviceType.equals("CLOUD_SERVICE_ANIMAL_RECOGNITION", true) -> "Settings_Animal"
        serviceType.equals("CLOUD_SERVICE_AI_VIP", true) -> "Settings_Birds"
        else -> ""
    }

    /**
     * Chat-claw support is checked first, so a device reported as supporting both gets
     * chatClawSpm. If neither check passes, the result is "". What a null device yields is left to
     * DeviceItemHelper.
     */
    private fun getClawSpmByDevice(
        deviceItem: DeviceItem?,
        chatClawSpm: String,
        wxClawSpm: String
    ): String = when {
        DeviceItemHelper.supportsChatClawService(deviceItem) -> chatClawSpm
        DeviceItemHelper.supportsWxClawService(deviceItem) -> wxClawSpm
        else -> ""
    }

    /**
     * Unlike the page tables, this when matches exactly and is case-sensitive, so
     * "cloud_service_storage" falls through to "".
     */
    private fun matchEventSpm(serverMatchId: String): String = when (serverMatchId) {
        "CLOUD_SERVICE_AI_SUMMARY" -> "Alert_AISentinel_SubscribeAISentinel"
        "CLOUD_SERVICE_STORAGE" -> "Alert_AISentinel_SubscribeCloudStorage"
        "CLOUD_SERVICE_AI_MARKET" -> "Alert_EventType_AIScenes_ExtendUsage"
        "CLOUD_SERVICE_ANIMAL_RECOGNITION" -> "Alert_AnimalRecognition"
        "CLOUD_SERVICE_OUTDOOR_SECURITY" -> "Alert_EventType_outdoor_ExtendUsage"
        else -> ""
    }

    // AI services are reported by their sub service type when one is given
    @JvmStatic
    private fun getTargetServiceType(
        serviceType: String,
        subServiceType: String? = null
    ): String = if (subServiceType?.isNotEmpty() == true &&
        serviceType.equals("CLOUD_SERVICE_AI", true)) subServiceType else serviceType

    /**
     * Worked example: ("CLOUD_SERVICE_AI", "CLOUD_SERVICE_AI_LEARNING", source HOME) gives spm
     * "Home_ServiceIcon_AIScenes" and eventType "CLOUD_SERVICE_AI_LEARNING". ("CLOUD_SERVICE_SIM",
     * "X") keeps eventType "CLOUD_SERVICE_SIM".
     */
    @JvmStatic
    fun getServiceSpmInfo(
        serviceType: String,
        subServiceType: String? = null,
        deviceItem: DeviceItem? = null,
        source: SpmFrom = SpmFrom.HOME
    ): ServiceSpmInfo = ServiceSpmInfo(
        spm = getServiceSpm(serviceType, subServiceType, deviceItem, source),
        eventType = getTargetServiceType(serviceType, subServiceType)
    )

    /**
     * This overload passes no device, so claw types resolve only through what DeviceItemHelper
     * returns for null.
     */
    @JvmStatic
    fun getServiceSpm(
        iconEntranceBean: IconEntranceBean,
        source: SpmFrom = SpmFrom.HOME
    ): String = getServiceSpm(iconEntranceBean.serviceType, iconEntranceBean.subServiceType, null, source)

    @JvmStatic
    fun getServiceSpm(
        iconEntranceBean: IconEntranceBean,
        deviceItem: DeviceItem?,
        source: SpmFrom = SpmFrom.HOME
    ): String = getServiceSpm(iconEntranceBean.serviceType, iconEntranceBean.subServiceType, deviceItem, source)

    /**
     * This overload and the one after it only unpack the bean's type and sub type. They share the
     * same spm and event-type rules as the string overload.
     */
    @JvmStatic
    fun getServiceSpmInfo(
        iconEntranceBean: IconEntranceBean,
        source: SpmFrom = SpmFrom.HOME
    ): ServiceSpmInfo = getServiceSpmInfo(iconEntranceBean.serviceType, iconEntranceBean.subServiceType, null, source)

    @JvmStatic
    fun getServiceSpmInfo(
        iconEntranceBean: IconEntranceBean,
        deviceItem: DeviceItem?,
        source: SpmFrom = SpmFrom.HOME
    ): ServiceSpmInfo = getServiceSpmInfo(iconEntranceBean.serviceType, iconEntranceBean.subServiceType, deviceItem, source)

    /**
     * The spm passed on comes from matchEventSpm. A type it does not list is still opened, but
     * with "" as its spm.
     */
    @JvmStatic
    fun openServiceByMessage(activity: Activity, deviceItem: DeviceItem, cloudServiceType: String) {
        TGBusiness.getAppModule().openAiCloudServicePage(activity, deviceItem, cloudServiceType, matchEventSpm(cloudServiceType))
    }
}
