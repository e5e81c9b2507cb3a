/*
 * Backs the trail camera home page: it reads the device from saved state, fills the UI state with
 * its name, services, lock and oversea flags, and starts work in parallel. A coroutine polls the
 * device's GPS fix every 15 seconds and turns a non-zero fix into an address through a weakly held
 * map view. A tag request builds the tag strip behind a local 'All' entry, then loads messages for
 * a 30 or 3 day window. Tag clicks recompute the selection and query messages again for the same
 * window. A counter in state drives the spinner, and a permission gate swaps both lists for an
 * empty state.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.feat.device.model.MessageTagState
import com.brirolin.base.toolkit.NetworkUtil
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.map.IMapView
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.MessageDataBean
import com.tg.data.http.entity.MessageTagResponse
import com.tg.data.http.entity.TrailCamGpsBean
import com.tg.network.socket.http.TGHttp
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@HiltViewModel
class TrailcamHomePageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle
) : MviViewModel<TrailcamHomepageViewIntent, TrailcamHomepageUiState, TrailcamHomepageEffect>(
    initialState = { TrailcamHomepageUiState() }
) {
    // When the saved-state argument is absent, init skips all loading and onViewIntent ignores
    // clicks.
    private val deviceItem: DeviceItem? =
        savedStateHandle.get<DeviceItem>("arg_device_item")
    // Day window of the last message query, reused by tag clicks. Init sets it to 30 after the tag
    // request is sent. The tag response arrives later through the main-thread callback and
    // overwrites it through getMessageWithTags.
    var currentDays = 0
    // Handle of the GPS polling loop, so a new loop or onCleared can stop the old one.
    private var positionQueryJob: Job? = null

    // Held weakly so the view model does not keep the view alive. It is null until setMapView
    // runs, and address lookups are skipped while it is null or cleared.
    private var mapViewReference: WeakReference<IMapView>? = null

    companion object {
        const val TAG = "TrailCamHomePageViewModel"
    }

    init {
        deviceItem?.let {
            val isOversea = it.isOversea
            val services = it.services.orEmpty()
            setState(
                state.copy(
                    deviceName = it.name ?: "",
                    deviceServices = services,
                    isExpired = DeviceItemHelper.isAnimalRecognitionServiceLocked(deviceItem),
                    isForeign = isOversea
                )
            )
            // Starts GPS polling before the tag request, so the two network paths run
            // independently.
            getAddress(it)

            // The empty tag string lets handleSearchWithSelectedTags filter this entry out, so
            // selecting 'All' sends no message_type filter.
            val allTag = MessageTagState(
                tag = "",
                tagName = getResStr(com.welveto.custom.R.string.text_all),
                isAllTag = true,
                isSelected = true,
                isLocked = false,
            )
            // Replaces the tag list with the 'All' entry alone. Server tags are appended after it,
            // so it stays at index 0 and click positions match list indexes.
            setState(
                state.copy(
                    messageTag = listOf(allTag),
                )
            )
            val uuid = it.uuid
            getMessageTag(uuid)


        }
        currentDays = 30
    }

    private fun getAddress(deviceItem: DeviceItem) {
        // Cancel any previous job to avoid duplicates
        positionQueryJob?.cancel()
        val id = deviceItem.id
        // The first query runs at once, then one runs every 15 seconds. delay is cancellable, so
        // cancelling the job ends the loop.
        positionQueryJob = viewModelScope.launch {
            // Initial position query
            getCurrentPosition(id.toString())
            // Set up endless polling at 15-second intervals
            while (isActive) {
                delay(15.seconds)
                // Skips the query when the job was cancelled while the delay was finishing.
                if (isActive) getCurrentPosition(id.toString())
            }
        }
    }

    private fun getAddressFromLocation(latitude: Double, longitude: Double) {
        // Without a live map view the address is left unchanged rather than cleared.
        val mapView = mapViewReference?.get() ?: return
        // Use viewModelScope - job will be automatically cancelled when ViewModel is cleared
        viewModelScope.launch {
            try {
                // The catch only sees exceptions thrown while the lookup starts. Failures reported
                // later arrive through onFailure in resolveAddress.
                withContext(Dispatchers.Main) {
                    resolveAddress(mapView, latitude, longitude)
                }
            } catch (e: Exception) {
                Log.e(TAG, "getAddressFromLocation error: ${e.message}")
                setState(state.copy(address = ""))
            }
        }
    }

    // Asks the map for the address of the fix and shows it; a failed lookup clears the address.
    private fun resolveAddress(mapView: IMapView, latitude: Double, longitude: Double) {
        // Each result overwrites the address, so the newest answer to arrive from the polled fixes
        // is the one shown.
        mapView.getAddressFromLocation(latitude, longitude, object : IMapView.AddressCallback {
            override fun onSuccess(address: String) {
                setState(state.copy(address = address))
            }

            override fun onFailure() {
                setState(state.copy(address = ""))
            }
        })
    }

    // Wraps the callback-based HTTP call in a suspend function that yields the fix, or null on a
    // response or other error. Any exception other than cancellation ends this poll quietly, and
    // the loop tries again 15 seconds later.
    private suspend fun getCurrentPosition(deviceId: String) {
        var trailCamGpsBean: TrailCamGpsBean?

        try {
            val params = HashMap<String, String>()
            params["device_id"] = deviceId
            trailCamGpsBean = withContext(Dispatchers.IO) {
                // invokeOnCancellation disposes the Rx subscription when the polling job is
                // cancelled, so no callback outlives the coroutine.
                suspendCancellableCoroutine { continuation ->
                    TGHttp.getInstance().getTrailCamGps(params).doOnSubscribe { disposable ->
                        continuation.invokeOnCancellation {
                            disposable.dispose()
                        }
                    }.subscribe(object : ClientObserver<TrailCamGpsBean>() {
                        override fun onOtherError(error: String) {
                            // The isActive check stops a resume after cancellation or after a
                            // first resume.
                            if (continuation.isActive) continuation.resume(null)
                            Log.d(TAG, "getTrailCamGps-onOtherError: $error")
                        }

                        override fun onResponseError(code: Int, errorInfo: String) {
                            if (continuation.isActive) continuation.resume(null)
                            Log.d(TAG, "getTrailCamGps-onResponseError: $errorInfo")
                        }

                        override fun onSuccess(content: TrailCamGpsBean) {
                            if (continuation.isActive) continuation.resume(content)
                            Log.d(TAG, "getTrailCamGps-onSuccess: $content")
                        }

                        // Every outcome is already handled in the three callbacks above.
                        override fun onFinish() {}
                    })
                }
            }
        } catch (e: CancellationException) {
            // Do not swallow cancellation
            throw e
        } catch (e: Exception) {
            // Handle any other exceptions from coroutine context operations
            return
        }

        try {
            if (trailCamGpsBean != null) {
                // A zero in either coordinate counts as no fix. For example, (0.0, 12.5) starts no
                // lookup and keeps the previous address.
                if (trailCamGpsBean.latitude != 0.0 && trailCamGpsBean.longitude != 0.0) {
                    getAddressFromLocation(trailCamGpsBean.latitude, trailCamGpsBean.longitude)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Ignore failures while starting the address lookup
        }

    }

    // The tag request runs on the io scheduler and delivers on the main thread, so state updates
    // happen there.
    private fun getMessageTag(uuid: String) {
        if (isAlarmMessageBlocked("getMessageTag")) {
            setState(
                state.copy(
                    message = emptyList(),
                    messageTag = emptyList()
                )
            )
            return
        }
        val params = HashMap<String, String>()
        params["uuid"] = uuid

        TGHttp.getInstance()
            .getMessageTagHome(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<List<MessageTagResponse>>() {
                override fun onSuccess(messageTag: List<MessageTagResponse>?) {
                    val tags = messageTag.orEmpty()
                    if (tags.isNotEmpty()) {
                        // Server tags are appended to whatever list is current. Normally that is
                        // the lone 'All' entry set in init.
                        val updatedTags = state.messageTag.toMutableList()
                        tags.forEach { messageTagResponse: MessageTagResponse ->
                            val messageTagState = MessageTagState(
                                tag = messageTagResponse.tag,
                                tagName = messageTagResponse.tagName,
                                isAllTag = false,
                                isSelected = false,
                                isLocked = messageTagResponse.status == 0
                            )
                            updatedTags.add(messageTagState)
                        }

                        setState(
                            state.copy(messageTag = updatedTags)
                        )
                        TGLog.d("TrailCamHomePageViewModel", "messageTag = $tags")
                        // The window is 30 days when any tag keeps data for 30 days or more,
                        // otherwise 3. For example, saveDays [7, 30] gives 30 and [7, 15] gives 3.
                        var isMoreThan30Days = false
                        for (tag in tags) {
                            TGLog.d("TrailCamHomePageViewModel", "tag = $tag")
                            if (tag.saveDays >= 30) {
                                TGLog.d("TrailCamHomePageViewModel", "more than 30 days = $tag")
                                isMoreThan30Days = true
                                break
                            }
                        }
                        // The list of tag ids is empty, so the first load is unfiltered. If the
                        // server returns no tags, no message query is made here.
                        getMessageWithTags(deviceItem!!.id.toString(), emptyList(), if (isMoreThan30Days) 30 else 3)
                    }
                }

                // Errors go to the base observer's handling; the 'All'-only strip stays.
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })

    }

    private fun getMessageWithTags(
        deviceId: String,
        messageTagIds: List<String>,
        days: Int
    ) {
        // When blocked, both messages and tags are emptied, so the whole strip disappears, not
        // just the list.
        if (isAlarmMessageBlocked("fetchEvents")) {
            setState(
                state.copy(
                    message = emptyList(),
                    messageTag = emptyList()
                )
            )
            return
        }
        // Stored before the query so later tag clicks reuse the same window.
        currentDays = days
        setLoading(true)
        val endTime = System.currentTimeMillis() / 1000
        // The window is in seconds. For example, days = 3 gives 3 × 86400 = 259200 seconds before
        // now.
        val startTime = endTime - days * 24 * 60 * 60
        val params = mutableMapOf<String, Any>()
        params["device_id"] = deviceId
        params["start_timestamp"] = startTime.toString()
        params["end_timestamp"] = endTime.toString()
        // Only the first page of up to 20 messages is requested.
        params["page"] = 1
        params["limit"] = 20
        if (messageTagIds.isNotEmpty()) {
            // message_type is sent as a list and only when at least one real tag is selected.
            params["message_type"] = messageTagIds
        }
        // The params map goes through JSON and back to become the fastjson object that
        // queryMessages takes.
        val jsonObject = JSON.parseObject(JSON.toJSONString(params))
        DeviceMessageQuery.queryMessages(jsonObject, deviceItem)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RxResponse<MessageDataBean>> {
                // Set once this query has released its loading count.
                private var loadingReleased = false

                // Makes the loading release idempotent, so each query lowers the counter once.
                private fun releaseLoading() {
                    if (loadingReleased) return
                    loadingReleased = true
                    setLoading(false)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: RxResponse<MessageDataBean>) {
                    // A successful response replaces the list with this page. A failed one shows a
                    // toast and leaves the old messages on screen.
                    if (t.isSuccess) {
                        val items = t.content?.items.orEmpty()
                        setState(
                            state.copy(message = items)
                        )
                    } else {
                        sendUiEffect(TrailcamHomepageEffect.Toast(getResStr(com.welveto.custom.R.string.txt_data_failed)))
                    }
                    // A single query can reach this point from onNext and from onComplete
                    // or onError. Only the first releases its loading count.
                    releaseLoading()
                }

                override fun onError(e: Throwable) {
                    sendUiEffect(TrailcamHomepageEffect.Toast(getResStr(com.welveto.custom.R.string.txt_data_failed)))
                    releaseLoading()
                }

                override fun onComplete() {
                    releaseLoading()
                }
            })
    }

    // A position at or past the end of the list is ignored.
    private fun handleMessageTagClick(deviceId: String, position: Int) {
        val updatedList = state.messageTag.toMutableList()
        if (position >= updatedList.size) return

        val clickedItem = updatedList[position]

        if (clickedItem.isAllTag) {
            // Click 'All': deselect all other selected tags
            val needDeselect = updatedList.any { !it.isAllTag && it.isSelected }
            // Clicking 'All' when no other tag is selected changes nothing and sends no new query.
            if (!needDeselect) return
            // 'All' is exclusive: it becomes selected and every other tag is cleared.
            updatedList.forEachIndexed { index, item ->
                updatedList[index] = if (item.isAllTag) item.copy(isSelected = true)
                else item.copy(isSelected = false)
            }
        } else if (clickedItem.isSelected) {
            // Deselect the currently selected item
            updatedList[position] = clickedItem.copy(isSelected = false)

            // Check if any non-All tag is still selected
            val hasSelectedNonAll = updatedList.any { !it.isAllTag && it.isSelected }
            // Deselecting the last selected tag falls back to 'All', so the selection is never
            // empty.
            if (!hasSelectedNonAll) {
                // No other non-All tag selected, also select 'All'
                updatedList.forEachIndexed { index, item ->
                    if (item.isAllTag) {
                        updatedList[index] = item.copy(isSelected = true)
                    }
                }
            }
            // else: still have other selected items, 'All' stays unselected
        } else {
            // Select the clicked item and deselect 'All'; other selected items stay selected
            updatedList.forEachIndexed { index, item ->
                if (item.isAllTag) {
                    // 'All' is now unselected
                    updatedList[index] = item.copy(isSelected = false)
                } else if (index == position) {
                    // Select the new clicked item
                    updatedList[index] = item.copy(isSelected = true)
                }
            }
        }

        // State is set first because handleSearchWithSelectedTags reads the selection back from
        // state.
        setState(
            state.copy(messageTag = updatedList)
        )

        // Trigger search with updated tag selection
        handleSearchWithSelectedTags(deviceId)
    }

    private fun handleSearchWithSelectedTags(deviceId: String) {
        // For example, selecting 'All' gives tag ids [""], which filters to [] for an unfiltered
        // query. Selecting tags a and b gives [a, b].
        val selectedTags = state.messageTag.filter { it.isSelected }
        val tagIds = selectedTags.map { it.tag }.filter { it.isNotEmpty() }
        getMessageWithTags(deviceId, tagIds, currentDays)
    }

    /**
     * Client-side gate for reading TrailCam alert messages: when alarm push is blocked locally the
     * TrailCam alert list shows the empty state instead of message history.
     */
    private fun isAlarmMessageBlocked(caller: String): Boolean {
        // deviceItem may be null here. The result depends only on
        // DevicePermissionManager.canAlarmPush.
        val blocked = !DevicePermissionManager.canAlarmPush(deviceItem)
        if (blocked) {
            TGLog.i(
                "DevicePermission",
                "TrailcamHomePage $caller blocked, show empty messages uuid=${deviceItem?.uuid}"
            )
        }
        return blocked
    }

    private fun setLoading(isLoading: Boolean) {
        // On the device's own Wi-Fi no spinner is raised. The matching release still runs, and the
        // floor at zero keeps the counter from going negative.
        if (isLoading && isConnectedToDeviceWifi()) return
        val currentCount = state.loadingCount
        // Counting lets overlapping queries share the spinner. For example, two in flight give a
        // count of 2, and the spinner stays until both release.
        val newCount = if (isLoading) currentCount + 1 else max(0, currentCount - 1)
        setState(state.copy(isLoading = newCount > 0, loadingCount = newCount))
    }

    private fun isConnectedToDeviceWifi(): Boolean {
        // A blank or missing uuid counts as not connected.
        val uuid = deviceItem?.uuid?.takeIf { it.isNotBlank() } ?: return false
        return try {
            // The phone counts as on the device's Wi-Fi when the SSID ends with "_" plus the uuid,
            // ignoring case. For example, uuid ABC matches SSID cam_abc. A failure to read the
            // SSID returns false.
            NetworkUtil.getConnectWifiSSID(TGApplicationBase.getApplication()).ssid
                .orEmpty().endsWith("_$uuid", ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancel position query job
        positionQueryJob?.cancel()
        // Clears the weak reference along with the field, so no address lookup runs after
        // clearing.
        mapViewReference?.clear()
        mapViewReference = null
    }

    // Replaces any earlier view. Passing null detaches the map, and later address lookups are
    // skipped.
    fun setMapView(mapView: IMapView?) {
        mapViewReference?.clear()
        mapViewReference = mapView?.let { WeakReference(it) }
    }

    // Tag clicks are the only intent handled, and only when a device was passed in. The click
    // resolves to the device's id for the new query.
    override fun onViewIntent(viewIntent: TrailcamHomepageViewIntent) {
        when (viewIntent) {
            is TrailcamHomepageViewIntent.MessageTagItemClick -> {
                deviceItem?.let {
                    handleMessageTagClick(it.id.toString(), viewIntent.position)
                }
            }
        }
    }
}
