/*
 * A view model for a feeder details screen: it tracks whether the device is connected, builds the
 * list of selectable feed amounts, sends manual feed requests and emits toast or navigation
 * effects. On creation, init starts the connection flow in viewModelScope, builds the amount list
 * from a default config, then rebuilds it if the backend returns a config. The selectedPosition
 * field ties these together: setCopies and amount clicks write it, and a manual feed reads it to
 * pick the amount. The chosen amount is saved in feedLocalConfig so the next screen opening
 * restores it.
 */
package com.ixdevex.icam.feat.device_feed.simple

import androidx.core.util.Consumer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_feed.FeedRepository
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.feat.device_feed.FeedLocalConfig
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@HiltViewModel
class SimpleFeederDetailsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val feedLocalConfig: FeedLocalConfig,
    val feedRepository: FeedRepository,
) : MviViewModel<SimpleFeederDetailsViewIntent, SimpleFeederDetailsUiState, SimpleFeederDetailsUiEffect>(
    { SimpleFeederDetailsUiState() }
) {
    // The non-null assertion makes creation throw if the saved state has no "arg_device_item"
    // entry.
    val deviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!

    private var _feedConfig: FeedConfig? = null
    // The first read with no stored config caches FeedConfig(10, 5), so later reads return that
    // same instance until the backend fetch in init replaces it.
    val feedConfig: FeedConfig
        get() {
            return if (_feedConfig != null) {
                _feedConfig!!
            } else {
                FeedConfig(10, 5).apply {
                    _feedConfig = this
                }
            }
        }

    // This is a zero-based index into copiesOptions; because setCopies builds amounts 1..max in
    // order, the item at index i has amount i + 1.
    private var selectedPosition: Int = 0

    // The flow is cold, so each collection makes its own DeviceFacade, registers the listener and
    // connects; when viewModelScope is cancelled, awaitClose unregisters and disconnects.
    private val deviceConnectStatusFlow: Flow<ConnectStatus> = callbackFlow {
        DeviceFacade(deviceItem.uuid).apply {
            val listener = Consumer<ConnectStatus> { status -> trySend(status) }
            observeConnectStatus(listener)
            connect()

            awaitClose {
                unObserveConnectStatus(listener)
                disconnect()
            }
        }
    }.onEach {
        // Only Status.SUCCESS counts as online; any other status blocks manual feeding in
        // onViewIntent.
        setState { copy(deviceOnline = it.status == Status.SUCCESS) }
    }

    init {
        // 1. listen to connect status. manual feeding btn can only be triggered when device is online
        deviceConnectStatusFlow.launchIn(viewModelScope)

        // 2. set copies from local cache for default
        setCopies(feedConfig)

        // 3. get feed config from backend to update copies & timing routine
        viewModelScope.launch {
            // A failed result is ignored, so the default or cached config stays in use.
            val feedConfigResult = feedRepository.getFeedConfig(deviceItem.uuid)
            if (feedConfigResult is Result.Success) {
                _feedConfig = feedConfigResult.data
                setCopies(feedConfig) // don't overwrite selected amount
            }
        }
    }

    // set copies items
    // 1. try to get selected amount (for example: select 5 copies last time, select 5 copies by default this time)
    // 2. max feeder copies = feeder's max feeding amount
    // 3. current amount = 1 if greater than max feeding amount
    fun setCopies(feedConfig: FeedConfig) {
        // For example, a saved amount of 7 with a max of 5 checks amount 1; a saved amount below 1
        // checks nothing and leaves selectedPosition unchanged.
        val selectedAmount = if (feedLocalConfig.oldSelectedAmount > feedConfig.maxFeedAmount) {
            1 // default amount count
        } else {
            feedLocalConfig.oldSelectedAmount // old selected amount count
        }
        val copiesList = arrayListOf<CopiesItem>()
        // A max amount of 0 gives an empty list, which would make the later
        // copiesOptions[selectedPosition] read throw.
        for (i in 1..feedConfig.maxFeedAmount) {
            val isChecked = selectedAmount == i
            if (isChecked) {
                selectedPosition = i - 1
            }
            copiesList.add(CopiesItem(i, isChecked))
        }

        setState {
            copy(copiesOptions = copiesList)
        }
    }

    // update copies item when user clicks a copies item
    private fun updateCopies(index: Int, transform: (CopiesItem) -> CopiesItem) {
        // The method copies the list and replaces one item, so the new state gets a new list
        // instead of changing the one the current state holds; an index outside the list throws.
        val copies = ArrayList<CopiesItem>().also { it.addAll(state.copiesOptions) }
        val updatedItem = transform(copies.removeAt(index))
        copies.add(index, updatedItem)
        setState {
            copy(copiesOptions = copies)
        }
    }

    override fun onViewIntent(viewIntent: SimpleFeederDetailsViewIntent) {
        when (viewIntent) {
            SimpleFeederDetailsViewIntent.ManualFeedingClick -> {
                // This guard stops a second feed request while one is still running.
                if (state.isLoading) {
                    sendUiEffect(
                        SimpleFeederDetailsUiEffect.Toast(
                            getResStr(R.string.feed_result_loading)
                        )
                    )
                    return
                }

                if (!state.deviceOnline) {
                    sendUiEffect(
                        SimpleFeederDetailsUiEffect.Toast(
                            getResStr(R.string.tips_device_offline)
                        )
                    )
                    return
                }

                setState {
                    copy(isLoading = true)
                }

                viewModelScope.launch {
                    // The amount is read when the coroutine runs, so it uses whatever item is
                    // selected at that moment.
                    val amount = state.copiesOptions[selectedPosition].copies
                    when (feedRepository.feed(deviceItem.uuid, amount)) {
                        is Result.Failed -> sendUiEffect(
                            SimpleFeederDetailsUiEffect.Toast(getResStr(R.string.feed_result_failure))
                        )

                        is Result.Success -> sendUiEffect(
                            SimpleFeederDetailsUiEffect.Toast(getResStr(R.string.feed_result_succeed))
                        )
                    }
                    // isLoading is reset after both success and failure, so the button works again
                    // either way.
                    setState {
                        copy(isLoading = false)
                    }
                }
            }

            SimpleFeederDetailsViewIntent.RecordsButtonClick -> {
                sendUiEffect(SimpleFeederDetailsUiEffect.NavRecords(deviceItem))
            }

            SimpleFeederDetailsViewIntent.TimingButtonClick -> {
                sendUiEffect(SimpleFeederDetailsUiEffect.NavTiming(deviceItem, feedConfig))
            }

            is SimpleFeederDetailsViewIntent.CopiesItemClick -> {
                // Clicking the item that is already selected changes nothing.
                if (viewIntent.position == selectedPosition) return

                // The old item is cleared before the new one is set, and each step is its own
                // setState, so there are two state updates.
                updateCopies(selectedPosition) {
                    it.copy(
                        isSelected = false
                    )
                }
                updateCopies(viewIntent.position) {
                    it.copy(
                        isSelected = true
                    )
                }
                selectedPosition = viewIntent.position
                // The amount is saved instead of the index, so setCopies can check it against
                // maxFeedAmount next time.
                feedLocalConfig.oldSelectedAmount = selectedPosition + 1
            }
        }
    }
}
