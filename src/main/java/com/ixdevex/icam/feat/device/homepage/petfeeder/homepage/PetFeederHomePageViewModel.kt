/*
 * Builds the screen state for a pet feeder device's home page and reacts to what the user does
 * there. When the view model is created, it reads the device from saved state. It then starts
 * independent requests for highlight videos, feed settings, feeding tasks or a popup, event tags
 * and event messages, and merges each result into the MVI state through setState. User intents
 * arrive in onViewIntent, which toggles the device dialog, opens the feed plan or changes the
 * event tag selection, and a tag change queries messages again. The requests share a loading
 * counter through setLoading, plus currentDays and a lazily built feed config, and every event
 * request is skipped when alarm push is not permitted for the device.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.device_feed.FeedRepository
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.data.device_feed.model.FeedConfigCache
import com.ixdevex.icam.data.device_highlight.HighlightRepository
import com.ixdevex.icam.data.device_highlight.bean.HighLightBean
import com.ixdevex.icam.data.device_highlight.bean.HighlightVideo
import com.ixdevex.icam.feat.device.model.MessageTagState
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTaskItem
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
import com.tg.data.http.entity.MessageTagResponse
import com.tg.data.http.entity.PopWindowBean
import com.tg.network.socket.http.TGHttp
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import javax.inject.Inject
import kotlin.text.endsWith
import kotlin.text.startsWith
import kotlinx.coroutines.launch

/**
 * Receives its repositories through Hilt injection; the repositories are exposed as internal
 * members.
 */
@HiltViewModel
class PetFeederHomePageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val feedRepository: FeedRepository,
    internal val highlightRepository: HighlightRepository,
) : MviViewModel<PetFeederHomepageViewIntent, PetFeederHomepageUiState, PetFeederHomepageEffect>(
    { PetFeederHomepageUiState() }
) {

    // A null device means init starts no request, so the state keeps its defaults.
    private val deviceItem: DeviceItem? = savedStateHandle.get<DeviceItem>("arg_device_item")

    // The requests are all started here without waiting for one another, so their results can
    // reach the state in any order.
    init {
        // The device name falls back to an empty string. The highlight status is derived from the
        // device's service list, with a null list treated as empty.
        deviceItem?.let { it ->
            getHighlightVideoUrl()
            getFeedConfig(it.uuid)
            // Tease-pet devices skip the task list and today's feeding. Only they request the
            // popup.
            if (!DeviceItemHelper.isC19TeasePet(it)) {
                viewModelScope.launch {
                    loadTaskListAfterDelay(this@PetFeederHomePageViewModel, it)
                }
                getTodayFeeding(it.uuid)
            } else {
                getPopupsInfo()
            }
            getHighlightList(it.uuid)
            getFeedTag(it.uuid)
            getMessageTag()
            setState {
                copy(
                    deviceName = it.name ?: "",
                    cover = it.image_path,
                    highlightStatus = HighlightServiceStatus.fromDeviceServices(it.services.orEmpty()),
                    deviceServices = it.services.orEmpty(),
                    deviceInfoDialogShowing = false
                )
            }
        }
    }

    // Day window of the most recent event query. getMessageWithTags overwrites it, and tag
    // re-searches reuse it, so a window of 3 or 30 chosen by getMessageTag sticks for later tag
    // clicks.
    var currentDays: Int = 30

    // Takes the last tag that is both selected and locked. An unlocked selection, or only the All
    // tag, gives null.
    private fun getCurrentTag(): MessageTagState? {
        return state.messageTags.lastOrNull { it.isSelected && it.isLocked }
    }

    /**
     * 获取当前选中的事件
     */
    private fun getCurrentTagName(): String? {
        return getCurrentTag()?.tag
    }

    // Cached feed config shared with getFeedConfig(). When it already holds a value, that value is
    // returned unchanged and the preference is not read again.
    internal var _feedConfig: FeedConfig? = null
    // On first use, builds FeedConfig(10, 15) and replaces its maxFeedAmount with the stored
    // per-device value, which defaults to 15. For example, uuid abc reads the key
    // FEED_CONFIG_MAX_UUID_abc.
    private fun getFeedConfig(): FeedConfig {
        return _feedConfig ?: FeedConfig(10, 15).also {
            _feedConfig = it
            it.maxFeedAmount = PreferenceUtil.getInt(
                TGApplicationBase.getApplicationContext(), FEEDER_CONFIG_MAX_AMOUNT_UUID + deviceItem?.uuid, 15
            )
        }
    }

    /**
     * 获取喂食图片标签
     */
    private fun getFeedTag(uuid: String) {
        // When alarm push is blocked, both tags and messages are cleared and no request is sent.
        if (isAlarmMessageBlocked("getFeedTag")) {
            setState {
                copy(
                    messageTags = emptyList(),
                    message = emptyList(),
                )
            }
            return
        }
        setLoading(true)
        val feedMessageParam: MutableMap<String, String> = HashMap()
        feedMessageParam["uuid"] = uuid
        TGHttp.getInstance().getMessageTagHome(feedMessageParam).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                ClientObserver<MutableList<MessageTagResponse>>() {
                override fun onSuccess(messageTags: MutableList<MessageTagResponse>?) {
                    val tags = messageTags ?: emptyList()
                    // An empty or null response gives no tag row at all, not even an All tag, and
                    // releases the loading count taken above.
                    if (tags.isEmpty()) {
                        setState {
                            copy(messageTags = emptyList())
                        }
                        setLoading(false)
                        return
                    }
                    // The list always starts with an All tag that has an empty tag string and is
                    // preselected. handleSearchWithSelectedTags later drops that empty string, so
                    // the All tag alone means no type filter.
                    val stateList = mutableListOf<MessageTagState>()
                    // All标签
                    stateList.add(
                        MessageTagState(
                            tag = "",
                            tagName = getResStr(R.string.text_all),
                            isSelected = true,
                            isAllTag = true,
                            isLocked = false,
                        )
                    )
                    // A server status of 0 marks the tag as locked, and a locked selected tag is
                    // what showServiceExpiredView checks.
                    tags.forEach { item ->
                        stateList.add(
                            MessageTagState(
                                tag = item.tag,
                                tagName = item.tagName,
                                isSelected = false,
                                isAllTag = false,
                                isLocked = item.status == 0,
                            )
                        )
                    }

                    setState {
                        copy(messageTags = stateList)
                    }
                    setLoading(false)
                }

                // Failure clears the tags but still releases the loading count, so every path
                // balances the earlier setLoading(true).
                override fun onError(e: Throwable) {
                    super.onError(e)
                    setState {
                        copy(messageTags = emptyList())
                    }
                    setLoading(false)
                }
            })
    }

    // Raises the shared loading counter before launching the loader, so the spinner stays on until
    // a matching setLoading(false).
    private fun getHighlightList(uuid: String) {
        setLoading(true)
        viewModelScope.launch {
            loadHighlightList(uuid)
        }
    }

    // Raises the shared loading counter before launching the loader, as getHighlightList does.
    private fun getHighlightVideoUrl() {
        setLoading(true)
        viewModelScope.launch {
            loadHighlightVideoUrl()
        }
    }

    // Only init calls this, inside deviceItem?.let, so the non-null assertion below sees a device.
    private fun getMessageTag() {
        if (isAlarmMessageBlocked("getMessageTag")) {
            setState {
                copy(
                    messageTags = emptyList(),
                    message = emptyList(),
                )
            }
            return
        }
        val map = HashMap<String, String>()
        map["uuid"] = deviceItem!!.uuid
        TGHttp.getInstance().getMessageFilter(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<List<AlertMessageFilterBean>>() {
                override fun onSuccess(alertMessageFilterList: List<AlertMessageFilterBean>?) {
                    val alertFilterList = alertMessageFilterList ?: emptyList()
                    TGLog.d(TAG, "messageTag = $alertFilterList")

                    // The window defaults to 3 days and widens to 30 if any filter keeps messages
                    // for at least 30 days. For example, save_days of 7 and 30 give 30, while 7
                    // and 15 give 3.
                    var days = 3
                    for (tag in alertFilterList) {
                        TGLog.d(TAG, "tag = $tag")
                        if (tag.save_days >= 30) {
                            TGLog.d(TAG, "more than 30 days = $tag")
                            days = 30
                            break
                        }
                    }
                    // The first fetch sends no type filter, which matches the preselected All tag.
                    getMessageWithTags(emptyList(), days)
                }

                // Errors are only logged, so the message list keeps its previous content.
                override fun onError(e: Throwable) {
                    TGLog.e(TAG, e.toString())
                }
            })
    }

    /**
     * 获取事件数据
     */
    private fun getMessageWithTags(list: List<String>, day: Int) {
        // Checks the permission again on every call, including re-searches triggered by tag
        // clicks.
        if (isAlarmMessageBlocked("fetchEvents")) {
            setState {
                copy(
                    messageTags = emptyList(),
                    message = emptyList(),
                )
            }
            return
        }
        currentDays = day
        setLoading(true)

        val reqParams: MutableMap<String, Any> = LinkedHashMap()
        // The range is in seconds. For example, day = 30 moves the start back by 30 × 86,400 =
        // 2,592,000 seconds from now.
        val currentTime = System.currentTimeMillis() / 1000
        val startTime = currentTime - (day * 24 * 60 * 60)
        val deviceId = deviceItem?.id?.toString() ?: ""

        reqParams.put("device_id", deviceId)
        reqParams.put("start_timestamp", startTime.toString())
        reqParams.put("end_timestamp", currentTime.toString())
        // Only the first page of up to 20 events is requested.
        reqParams.put("page", 1)
        reqParams.put("limit", 20)
        // message_type is sent only for a non-empty list; an empty list asks for every type.
        if (list.isNotEmpty()) {
            reqParams.put("message_type", list)
        }

        // The params map is round-tripped through JSON text to turn it into the JSON object the
        // query expects.
        DeviceMessageQuery.queryMessages(JSON.parseObject(JSON.toJSONString(reqParams)), deviceItem)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RxResponse<MessageDataBean>> {
                // A successful stream calls onNext and then onComplete. This flag makes sure the
                // loading counter is decremented once per request, not twice.
                private var loadingReleased = false

                private fun releaseLoading() {
                    if (loadingReleased) return
                    loadingReleased = true
                    setLoading(false)
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(messageDataBean: RxResponse<MessageDataBean>) {
                    // A response that is not a success keeps the old messages and only shows a
                    // toast.
                    if (messageDataBean.isSuccess) {
                        val messageList = messageDataBean.content?.items ?: emptyList()
                        setState {
                            copy(message = messageList)
                        }
                    } else {
                        sendUiEffect(PetFeederHomepageEffect.Toast(getResStr(R.string.txt_data_failed)))
                    }
                    releaseLoading()
                }

                override fun onError(e: Throwable) {
                    sendUiEffect(PetFeederHomepageEffect.Toast(getResStr(R.string.txt_data_failed)))
                    releaseLoading()
                }

                override fun onComplete() {
                    releaseLoading()
                }
            })
    }

    // Called only for tease-pet devices. The timestamp is in seconds.
    private fun getPopupsInfo() {
        val requestParam: MutableMap<String, Any> = HashMap()
        requestParam["from"] = "device_pet_home"
        requestParam["timestamp"] = System.currentTimeMillis() / 1000
        requestParam["click_page"] = "device_pet_home"
        requestParam["scene"] = "device_pet_home"
        requestParam["device_id"] = deviceItem?.id?.toString() ?: ""
        TGHttp.getInstance().getPopups(requestParam)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<PopWindowBean>() {
                @SuppressLint("DefaultLocale")
                override fun onSuccess(popupResult: PopWindowBean?) {
                    TGLog.d(TAG, "popupResult = $popupResult")
                    val context: Context = TGApplicationBase.getApplication().baseContext
                    // The popup reaches the state only when it is marked to show, has a non-empty
                    // content URL and has a positive item_number. Otherwise nothing changes.
                    if (popupResult != null && popupResult.show &&
                        !StringUtils.isEmpty(popupResult.content_url) && popupResult.item_number > 0
                    ) {
                        val userId: Int = PreferenceUtil.getInt(context, "pre_user_id")
                        var helperUrl: String = popupResult.content_url
                        // A relative path is made absolute by prefixing TG_STATIC. The leading
                        // slash is dropped when the base already ends with one, so the result
                        // never has a double slash.
                        if (!StringUtils.isUrl(helperUrl)) {
                            helperUrl = if (CoreApiUrl.TG_STATIC.endsWith("/") &&
                                popupResult.content_url.startsWith("/")
                            ) {
                                popupResult.content_url.substring(1)
                            } else {
                                popupResult.content_url
                            }

                            // The platform, version and user id are appended with & when the path
                            // already has a query and with ? otherwise. For example, /help?a=1 on
                            // a base ending in / becomes base +
                            // help?a=1&platform=android&version=…&user_id=….
                            if (popupResult.content_url.contains("?")) {
                                helperUrl = String.format(
                                    Locale.US, "%s%s&platform=android&version=%s&user_id=%d",
                                    CoreApiUrl.TG_STATIC,
                                    helperUrl,
                                    AppUtil.getVersionName(context),
                                    userId
                                )
                            } else {
                                helperUrl = String.format(
                                    Locale.US, "%s%s?platform=android&version=%s&user_id=%d",
                                    CoreApiUrl.TG_STATIC,
                                    helperUrl,
                                    AppUtil.getVersionName(context),
                                    userId
                                )
                            }
                            // The rewritten URL replaces content_url on the same bean that is
                            // stored in the state.
                            popupResult.content_url = helperUrl
                        }
                        TGLog.i(TAG, "getPopupsInfo: helperUrl = $helperUrl")
                        setState {
                            copy(popUpAd = popupResult)
                        }
                    }
                }

                // Response and other errors are ignored, so no popup is shown.
                override fun onResponseError(errorCode: Int, errorInfo: String) {

                }

                override fun onOtherError(errorInfo: String) {
                }
            })
    }

    // Offline devices skip the request and only set the offline flag.
    internal fun getTaskList(uuid: String) {
        if (deviceItem?.isOnline() == true) {
            setLoading(true)

            viewModelScope.launch {
                loadTaskList(uuid)
            }
            return
        }
        setState {
            copy(isDeviceOffline = true)
        }
    }

    /**
     * 查询当天喂食数据
     */
    private fun getTodayFeeding(uuid: String) {
        // This path sets isLoading directly without changing loadingCount. The next setLoading
        // call recomputes isLoading from the counter alone.
        if (deviceItem?.isOnline() == true) {
            setState {
                copy(isLoading = true)
            }

            viewModelScope.launch {
                loadTodayFeeding(uuid)
            }
            return
        }
        setState {
            copy(isDeviceOffline = true)
        }
    }

    // The steps run in a fixed order: filter, then sort, then limit. For example, limit = 3 with
    // the default descending sort keeps the three newest videos, counted after disabled ones are
    // removed if filtering is on. A null or non-positive limit keeps everything.
    internal fun handleHighlightVideos(
        videos: List<HighlightVideo>,
        descendingByCreateTime: Boolean = true,
        filterEnabled: Boolean = false,
        limit: Int? = null
    ) {
        // An empty input leaves the highlight status untouched instead of clearing it.
        if (videos.isEmpty()) return

        val dateFormat = SimpleDateFormat("MM/dd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val dateTimeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())


        val list = videos
            .asSequence()
            .let { seq -> if (filterEnabled) seq.filter { it.enabled } else seq }
            .let { seq -> if (descendingByCreateTime) seq.sortedByDescending { it.createTime } else seq }
            .let { seq -> if (limit != null && limit > 0) seq.take(limit) else seq }
            .map { v ->
                val dateTime = Date(v.createTime * 1000)
                // createTime is in seconds and is multiplied by 1000 for Date. Each bean gets a
                // full timestamp, a time and a date, formatted in the default locale.
                HighLightBean(
                    dateTimeFormat.format(dateTime),
                    timeFormat.format(dateTime),
                    dateFormat.format(dateTime),
                    v.coverImg,
                    v.title,
                    v.videoURL,
                    v.deviceName
                )
            }
            .toList()
        val bean = HighlightServiceStatus.updateHighlights(state.highlightStatus, list)
        setState { copy(highlightStatus = bean) }
    }

    // Only indexes at or past the end are rejected here.
    private fun handleMessageTagClick(index: Int) {
        val list = state.messageTags.toMutableList()
        if (index >= list.size) return

        val clickedItem = list[index]

        // Tapping All has an effect only when some other tag is selected. It then reselects All,
        // clears the other tags, hides the error view and queries again. Tapping All when it is
        // already the only selection does nothing.
        if (clickedItem.isAllTag) {
            if (list.any { !it.isAllTag && it.isSelected }) {
                // 取消所有标签选中状态
                list.forEachIndexed { i, item ->
                    if (item.isAllTag) {
                        list[i] = item.copy(isSelected = true)
                    } else {
                        list[i] = item.copy(isSelected = false)
                    }
                }
                setState { copy(messageTags = list, isShowErrorView = false) }
                handleSearchWithSelectedTags()
            }
            return
        }

        when {
            // clickedItem still holds its state from before the tap, so this branch handles
            // deselecting the tag.
            clickedItem.isSelected -> {
                // 取消当前标签选中
                list[index] = clickedItem.copy(isSelected = false)
                // 如果没有其他选中标签，选中 All 标签
                if (list.all { it.isAllTag || !it.isSelected }) {
                    list.forEachIndexed { i, item ->
                        if (item.isAllTag) {
                            list[i] = item.copy(isSelected = true)
                        }
                    }
                }
            }
            else -> {
                // 取消 All 标签，选中当前标签
                list.forEachIndexed { i, item ->
                    when {
                        item.isAllTag -> list[i] = item.copy(isSelected = false)
                        i == index -> list[i] = item.copy(isSelected = true)
                    }
                }
            }
        }
        setState { copy(messageTags = list) }

        // For a newly selected tag, the decision uses that tag's own lock. For a deselected tag,
        // it uses whether any selected locked tag remains. A true result shows the expired view
        // instead of querying.
        if (showServiceExpiredView(if (!clickedItem.isSelected) clickedItem.isLocked else getCurrentTag() != null)) {
            setState { copy(isShowErrorView = true) }
            return
        } else {
            setState { copy(isShowErrorView = false) }
        }
        handleSearchWithSelectedTags()
    }

    // A null result from the manager leaves the previous next-feed data unchanged.
    internal fun handleNextFeedTime(tasks: List<FeedTimingTaskItem>) {
        val bean = PetFeederHomePageManager.handleNextFeedTime(tasks) ?: return
        setState {
            copy(
                nextFeedTimeData = NextFeedTimeData(
                    bean.timeString,
                    bean.dayOfWeek,
                    bean.feedAmount
                )
            )
        }
    }

    // The empty tag string of the All tag is filtered out. For example, with All and feed_tag
    // selected, the query is for feed_tag only, while All alone sends no filter.
    private fun handleSearchWithSelectedTags() {
        state.messageTags
            .filter { it.isSelected }
            .map { it.tag }
            .filter { it.isNotEmpty() }
            .let { eventTags ->
                getMessageWithTags(eventTags, currentDays)
            }
    }

    private fun isAlarmMessageBlocked(action: String): Boolean {
        val canPush = DevicePermissionManager.canAlarmPush(deviceItem)
        val blocked = !canPush
        if (blocked) {
            TGLog.i(
                "DevicePermission",
                "PetFeederHomePage $action blocked, show empty messages uuid=${deviceItem?.uuid}"
            )
        }
        return blocked
    }

    // Reference counter for overlapping requests. For example, two starts give a count of 2, and
    // one finish leaves 1, so the view is still loading. Extra finishes are clamped at 0, so the
    // count never goes negative.
    internal fun setLoading(loading: Boolean) {
        val newCount = if (loading) state.loadingCount + 1 else (state.loadingCount - 1).coerceAtLeast(0)
        setState { copy(isLoading = newCount > 0, loadingCount = newCount) }
    }

    /**
     * 显示服务过期提示界面
     */
    private fun showServiceExpiredView(isShow: Boolean): Boolean {
        TGLog.d(TAG, "showServiceExpiredView: isShow = $isShow state.feedTags = ${state.messageTags}")
        val eventStr = getCurrentTagName()
        TGLog.d(TAG, "showServiceExpiredView: eventStr = $eventStr")
        if (eventStr.isNullOrEmpty()) return false

        val (title, content, buttonContent) = when (eventStr) {
            "leftover_insufficient" -> Triple(
                getResStr(R.string.ai_sentinel_expired),
                getResStr(R.string.ai_sentinel_desc),
                getResStr(R.string.text_activate_now)
            )
            "ai-scene" -> Triple(
                getResStr(R.string.text_ai_scenario_not_activated),
                getResStr(R.string.text_one_stop_ai_protection),
                getResStr(R.string.text_activate_now)
            )
            "outdoor_security" -> Triple(
                getResStr(R.string.text_outdoor_security_not_activated),
                getResStr(R.string.text_one_stop_ai_protection_1),
                getResStr(R.string.text_activate_now)
            )
            "animal_recognition" -> Triple(
                getResStr(R.string.text_animal_recognition_service_not_activated),
                getResStr(R.string.text_activate_to_unlock_animal_recognition),
                getResStr(R.string.text_activate_now)
            )
            "ai_summary" -> Triple(
                getResStr(R.string.ai_sentinel_expired),
                getResStr(R.string.ai_sentinel_desc),
                getResStr(R.string.text_activate_now)
            )
            else -> return false
        }

        // The dialog texts are set even when isShow is false, and serviceShow follows isShow.
        setState {
            copy(
                serviceShow = isShow,
                title = title,
                content = content,
                buttonText = buttonContent,
            )
        }

        return isShow
    }

    // The dismiss and click intents both flip the dialog flag rather than setting it to a fixed
    // value.
    override fun onViewIntent(viewIntent: PetFeederHomepageViewIntent) {
        when (viewIntent) {
            is PetFeederHomepageViewIntent.DeviceDialogDismiss,
            is PetFeederHomepageViewIntent.DeviceDialogClick -> {
                setState { copy(deviceInfoDialogShowing = !state.deviceInfoDialogShowing) }
            }

            is PetFeederHomepageViewIntent.FeedPlanClick -> {
                // The feed plan effect is sent only when a device is present, and it carries the
                // lazily built feed config.
                deviceItem?.let {
                    sendUiEffect(PetFeederHomepageEffect.NavFeedPlan(it, getFeedConfig()))
                }
            }

            is PetFeederHomepageViewIntent.MessageTagItemClick -> {
                handleMessageTagClick(viewIntent.position)
            }
        }
    }

    // Removes the cached entry for this uuid before launching loadFeedConfig, so the loader does
    // not start from a cached config.
    private fun getFeedConfig(uuid: String) {
        FeedConfigCache.remove(uuid)
        viewModelScope.launch {
            loadFeedConfig(uuid, this@PetFeederHomePageViewModel)
        }
    }

    companion object {
        const val TAG = "PetFeederHomePageViewModelLog"
        /**
         * Prefix of the preference key; the device uuid is appended to it when reading the maximum
         * feed amount.
         */
        const val FEEDER_CONFIG_MAX_AMOUNT_UUID = "FEED_CONFIG_MAX_UUID_"
    }
}
