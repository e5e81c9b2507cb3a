/*
 * Builds the state of a security-camera home page from a DeviceItem held in saved state. It then
 * fetches a promotional popup and recent alarm messages over Rx, and writes each result into
 * immutable UI state through setState copies. Messages load in two steps: a filter request picks a
 * look-back window of 30 or 3 days, then a paged query fills the message list. Both message steps
 * first check alarm-push permission; when it is denied they clear tags and messages instead of
 * calling the network. A loading counter lets overlapping requests share one spinner flag, and
 * failures reach the screen as toast effects.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security

import android.annotation.SuppressLint
import androidx.lifecycle.SavedStateHandle
import com.alibaba.fastjson.JSON
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.feat.device.model.MessageTagState
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.AlertMessageFilterBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.data.http.entity.PopWindowBean
import com.tg.network.socket.http.TGHttp
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max

@HiltViewModel
class OutdoorSecurityHomePageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    ) : MviViewModel<OutdoorSecurityHomepageViewIntent,
        OutdoorSecurityHomepageUiState,
        OutdoorSecurityHomepageEffect>(
    initialState = { OutdoorSecurityHomepageUiState() }
) {

    // Null when the screen opened without this argument; init then starts nothing and the state
    // keeps its defaults.
    private val deviceItem: DeviceItem? = savedStateHandle.get<DeviceItem>("arg_device_item")
    // Intents are ignored, so all work starts from init.
    override fun onViewIntent(viewIntent: OutdoorSecurityHomepageViewIntent) {}

    // Look-back window in days for the latest message query; getMessageWithTags overwrites it
    // before each request.
    private var currentDays = 30

    // Returns the last tag that is both selected and locked, so the one nearest the end of the
    // list wins; returns null when none matches.
    private fun getCurrentTag(): MessageTagState? {
        return state.messageTags.findLast {
            it.isSelected && it.isLocked
        }
    }

    private fun getCurrentTagName(): String? {
        return state.messageTags.findLast {
            it.isSelected && it.isLocked
        }?.tag
    }

    init {
        // The device name falls back to an empty string, and isShowErrorView is raised when the
        // helper reports a service that is not in its normal state.
        if (deviceItem != null) {
            // 获取弹窗信息
            getPopupsInfo()
            // 获取消息标签信息
            getMessageTag()
            // 获取设备信息
            setState(
                state.copy(
                    deviceName = deviceItem.name ?: "",
                    cover = deviceItem.image_path,
                    deviceServices = deviceItem.services,
                    isShowErrorView = DeviceItemHelper.hasNonNormalService(deviceItem)
                )
            )
        }
    }

    // Fetches the device's message filters by uuid, but only their save_days values are used, to
    // choose the query window.
    private fun getMessageTag() {
        if (isAlarmMessageBlocked("getMessageTag")) {
            setState(
                state.copy(
                    messageTags = emptyList(),
                    message = emptyList()
                )
            )
            return
        }
        val params = HashMap<String, String>()
        // The non-null assertion holds because init calls this method only inside its deviceItem
        // != null check.
        params["uuid"] = deviceItem!!.uuid
        TGHttp.getInstance().getMessageFilter(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<List<AlertMessageFilterBean>>() {
                override fun onSuccess(messageFilterBeans: List<AlertMessageFilterBean>?) {
                    val messageTag: List<AlertMessageFilterBean> = messageFilterBeans ?: emptyList()
                    TGLog.d(TAG, "messageTag = $messageTag")
                    // Set as soon as any filter keeps events for 30 days or more. For example,
                    // save_days of 7 then 30 stops the loop at 30 and gives a 30-day window.
                    // Filters that are all 7, or an empty list, give a 3-day window.
                    var hasMoreThanTenDays = false
                    for (tag in messageTag) {
                        TGLog.d(TAG, "tag = $tag")
                        if (tag.save_days >= 30) {
                            hasMoreThanTenDays = true
                            TGLog.d(TAG, "more than 30 days = $tag")
                            break
                        }
                    }
                    // An empty tag list means the query is not narrowed by message_type.
                    getMessageWithTags(emptyList(), if (hasMoreThanTenDays) 30 else 3)
                }

                // Errors are only logged, so the message list and the loading state stay
                // unchanged.
                override fun onError(e: Throwable) {
                    TGLog.e(TAG, e.toString())
                }
            })

    }


    // Requests page 1, with up to 30 messages, in a window that ends now. The loading counter is
    // raised here and lowered when the stream terminates.
    private fun getMessageWithTags(tag: List<String>, days: Int) {
        if (isAlarmMessageBlocked("fetchEvents")) {
            setState(
                state.copy(
                    messageTags = emptyList(),
                    message = emptyList()
                )
            )
            return
        }
        currentDays = days
        setLoading(true)
        val input: MutableMap<String, Any> = LinkedHashMap()
        val endTimestamp = System.currentTimeMillis() / 1000
        // The window is measured in seconds; 30 days gives 30 × 86,400 = 2,592,000 seconds before
        // now, which fits in Int.
        val startTimestamp = endTimestamp - currentDays * 24 * 3600
        // A missing device id is sent as an empty string.
        val id = deviceItem?.id?.toString() ?: ""
        input["device_id"] = id
        input["start_timestamp"] = startTimestamp.toString()
        input["end_timestamp"] = endTimestamp.toString()
        input["page"] = 1
        input["limit"] = 30
        if (tag.isNotEmpty()) {
            input["message_type"] = tag
        }
        // Round-trips through a JSON string to turn the map into the fastjson JSONObject that
        // queryMessages takes.
        val params = JSON.parseObject(JSON.toJSONString(input))
        // No observeOn is applied, so callbacks run on whichever thread the query emits on.
        DeviceMessageQuery.queryMessages(params, deviceItem).subscribeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<RxResponse<MessageDataBean>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(response: RxResponse<MessageDataBean>) {
                // An unsuccessful response shows a toast but keeps the previous message list;
                // onComplete still clears loading.
                if (response.isSuccess) {
                    setState(
                        state.copy(
                            message = response.content?.items ?: emptyList()
                        )
                    )
                } else {
                    sendUiEffect(OutdoorSecurityHomepageEffect.Toast(getResStr(R.string.txt_data_failed)))
                }
            }

            // Rx delivers either onError or onComplete, never both, so each request lowers the
            // counter exactly once.
            override fun onError(e: Throwable) {
                sendUiEffect(OutdoorSecurityHomepageEffect.Toast(getResStr(R.string.txt_data_failed)))
                setLoading(false)
            }

            override fun onComplete() {
                setLoading(false)
            }
        })
    }

    // Asks for popup settings for this page's scene; on success it makes content_url absolute and
    // stores the bean in state.
    private fun getPopupsInfo() {
        val params = HashMap<String, Any>()
        params["from"] = "device_pet_home"
        params["timestamp"] = System.currentTimeMillis() / 1000
        params["click_page"] = "device_pet_home"
        params["scene"] = "device_pet_home"
        params["device_id"] = deviceItem?.id?.toString() ?: ""
        TGHttp.getInstance().getPopups(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<PopWindowBean>() {
                @SuppressLint("DefaultLocale")
                override fun onSuccess(popWindowBean: PopWindowBean?) {
                    TGLog.d(TAG, "popupResult = $popWindowBean")
                    val context = TGApplicationBase.getApplication().baseContext

                    // Nothing is stored when the bean is absent or hidden, has an empty URL, or
                    // has an item_number of zero or less.
                    if (popWindowBean == null || !popWindowBean.show || StringUtils.isEmpty(popWindowBean.content_url) || popWindowBean.item_number <= 0) return

                    val userId = PreferenceUtil.getInt(context, "pre_user_id")
                    var helperUrl: String = popWindowBean.content_url
                    // A relative URL gets the static base prefix plus platform, version and
                    // user_id parameters, joined with & when it already has a query and with ?
                    // otherwise. For example, "/help?a=1" with a base ending in "/" loses its
                    // leading slash and becomes base +
                    // "help?a=1&platform=android&version=…&user_id=…".
                    if (!StringUtils.isUrl(helperUrl)) {
                        if (CoreApiUrl.TG_STATIC.endsWith("/") && popWindowBean.content_url.startsWith("/")) {
                            helperUrl = popWindowBean.content_url.substring(1)
                        }
                        helperUrl = if (popWindowBean.content_url.contains("?")) String.format(
                            Locale.US, "%s%s&platform=android&version=%s&user_id=%d", CoreApiUrl.TG_STATIC, helperUrl, AppUtil.getVersionName(context),
                            userId
                        )
                        else String.format(Locale.US, "%s%s?platform=android&version=%s&user_id=%d", CoreApiUrl.TG_STATIC, helperUrl,
                            AppUtil.getVersionName(context), userId
                        )
                        // Only relative URLs are rewritten in the bean; absolute ones pass through
                        // unchanged.
                        popWindowBean.content_url = helperUrl
                    }
                    TGLog.i(TAG, "getPopupsInfo: helperUrl = $helperUrl")
                    setState(
                        state.copy(
                            popUpAd = popWindowBean
                        )
                    )

                }

                // Other errors are ignored, so no popup is set.
                override fun onOtherError(errorInfo: String) {}
                override fun onResponseError(errorCode: Int, errorInfo: String) {}
            })
    }

    companion object {
        const val TAG = "OutdoorSecurityHomePageViewModel"
    }

    // Returns true when alarm push is not permitted for this device, and logs the action label so
    // it is clear which step was skipped.
    private fun isAlarmMessageBlocked(action: String): Boolean {
        val blocked = !DevicePermissionManager.canAlarmPush(deviceItem)
        if (blocked) {
            TGLog.i(
                "DevicePermission",
                "OutdoorSecurityHomePage $action blocked, show empty messages uuid=${deviceItem?.uuid}"
            )
        }
        return blocked
    }

    // Each true adds one and each false removes one, never going below zero; isLoading stays true
    // while any request is pending. For example, two starts then one finish leave a count of 1, so
    // the page is still loading.
    private fun setLoading(loading: Boolean) {
        val count = if (loading) state.loadingCount + 1 else max(0, state.loadingCount - 1)
        setState(state.copy(isLoading = count > 0, loadingCount = count))
    }

    // Fills the expired-service banner text for the selected locked tag. It returns false without
    // changing state when there is no such tag or its name is not one of the five handled here;
    // otherwise it sets the banner and returns isShow.
    private fun showServiceExpiredView(isShow: Boolean): Boolean {
        TGLog.d(TAG, "showServiceExpiredView: isShow = $isShow state.feedTags = ${state.messageTags}")
        var eventStr: String? = getCurrentTagName()

        TGLog.d(TAG, "showServiceExpiredView: eventStr = $eventStr")
        if (eventStr.isNullOrEmpty()) return false

        var expiredTitle: String? = null
        var expiredDesc: String? = null
        var expiredButtonText: String? = null
        when (eventStr) {
            "ai-scene" -> {
                expiredTitle = getResStr(R.string.text_ai_scenario_not_activated)
                expiredDesc = getResStr(R.string.text_one_stop_ai_protection)
                expiredButtonText = getResStr(R.string.text_activate_now)
            }

            "animal_recognition" -> {
                expiredTitle = getResStr(R.string.text_animal_recognition_service_not_activated)
                expiredDesc = getResStr(R.string.text_activate_to_unlock_animal_recognition)
                expiredButtonText = getResStr(R.string.text_activate_now)
            }

            "ai_summary" -> {
                expiredTitle = getResStr(R.string.ai_sentinel_expired)
                expiredDesc = getResStr(R.string.ai_sentinel_desc)
                expiredButtonText = getResStr(R.string.text_activate_now)
            }

            "leftover_insufficient" -> {
                // Reuses the same title and text as ai_summary.
                expiredTitle = getResStr(R.string.ai_sentinel_expired)
                expiredDesc = getResStr(R.string.ai_sentinel_desc)
                expiredButtonText = getResStr(R.string.text_activate_now)
            }

            "outdoor_security" -> {
                expiredTitle = getResStr(R.string.text_outdoor_security_not_activated)
                expiredDesc = getResStr(R.string.text_one_stop_ai_protection_1)
                expiredButtonText = getResStr(R.string.text_activate_now)
            }

            else -> {
                return false
            }
        }
        setState(
            state.copy(
                serviceShow = isShow,
                title = expiredTitle,
                content = expiredDesc,
                buttonText = expiredButtonText
            )
        )
        return isShow
    }


}
