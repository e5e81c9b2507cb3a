/*
 * Tracks a video chat's elapsed time and the time left before the chat must end. startCounting
 * starts a once-per-second elapsed counter and then works out the remaining time, either from
 * requestMoment plus the device's configured maximum talk time or from a remote live-time query.
 * The remaining time schedules a timeout that posts onReachMaxChatDuration and, before it, a final
 * ten-second countdown posted to updateSessionEndsCountdown. Three main-thread handlers hold these
 * timers and onUnbind clears all of them and disposes the query.
 */
package com.brirolin.feature.video.call.chat.vm

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.core.backend.service.request.Http
import com.brirolin.feature.video.call.configure.DeviceCallTimeConfigure
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VideoChatCountingViewModel(
    private val device: DeviceItem,
    private val requestMoment: Long
) : LifecycleViewModel() {

    companion object {
        private const val TAG = "_VideoChat_CountingViewModel_"
        private const val DURATION_UPDATE_DELAY = 1000L
        private const val DURATION_UPDATE_DELAY_BY_CONNECTED = 2000L
        /**
         * Sentinel value from the live-time query; it passes the future-time filter and triggers a
         * delayed restart of counting instead of a timeout.
         */
        private const val CELL_ANSWERED = -2L
        /**
         * Subtracted only in the requestMoment path, so the local timeout fires 2 s before the
         * configured limit.
         */
        private const val MAX_TALK_TIME_BUFFER = 2000L

        private const val PARAM_UUID = "uuid"

        private const val SHOW_COUNT_DOWN_POINT = 10
    }

    /**
     * Never reset here, so a restart through updateCountingByDelayed keeps counting from the
     * current value.
     */
    var talkDurationInSeconds = 0 // 单位 秒
    /**
     * Seconds left in the final countdown; refreshCountDown decrements it before showing it.
     */
    private var countDown = SHOW_COUNT_DOWN_POINT
    private var queryLiveTimeDisposable: Disposable? = null
    private val talkTimeoutHandler: Handler = mainHandler()
    private val shutDownCountDownHandler: Handler = mainHandler()
    private val countDurationHandler = mainHandler()

    private val _updateChatTimeCounting = MutableLiveData<String?>()
    val updateChatTimeCounting: LiveData<String?> = _updateChatTimeCounting

    private val _updateSessionEndsCountdown = MutableLiveData<String?>()
    val updateSessionEndsCountdown: LiveData<String?> = _updateSessionEndsCountdown

    private val _onReachMaxChatDuration = MutableLiveData<Boolean>()
    val onReachMaxChatDuration: LiveData<Boolean> = _onReachMaxChatDuration

    private fun calculateLeftVideoChatDuration() {
        if (requestMoment > 0) {
            TGLog.i(
                TAG,
                "[calculateLeftVideoChatDuration] use config from call-time"
            )

            // The configured value is multiplied by 1000, so it is treated as seconds and becomes
            // milliseconds.
            val maxTalkTimeMillis =
                DeviceCallTimeConfigure.create(device.abilities).deviceConfigureMaxTalkTime() * 1000
            // requestMoment is compared in seconds. Example: limit 300 s, requested 40 s ago gives
            // 300000 - 40000 - 2000 = 258000 ms left.
            val currentMoment = System.currentTimeMillis() / 1000
            val talkingMillis = (currentMoment - requestMoment) * 1000
            val realMaxTalkTime = maxTalkTimeMillis - talkingMillis - MAX_TALK_TIME_BUFFER
            countDownToMaxVideoChatDuration(realMaxTalkTime)
        } else {
            TGLog.i(
                TAG,
                "[calculateLeftVideoChatDuration] use config from remote live-time"
            )

            // The filter drops past moments and the 0L that the query returns for missing data, so
            // in those cases nothing is scheduled.
            queryRemoteDeviceLiveTime()
                .filter {
                    // 过滤不合法时间
                    it > System.currentTimeMillis() / 1000
                            || isCellAnswered(it)
                }
                .subscribe({
                    if (isCellAnswered(it)) {
                       updateCountingByDelayed()
                    } else {
                        // The remote value is an epoch second, so converting it to milliseconds
                        // and subtracting now gives the time left.
                        val realMaxTalkTime = it * 1000 - System.currentTimeMillis()
                        countDownToMaxVideoChatDuration(realMaxTalkTime)
                    }
                }, {
                    TGLog.i(TAG, "[calculateLeftVideoChatDuration] query live-time failed: $it")
                })
                .also { queryLiveTimeDisposable = it }
        }
    }

    private fun cancelLiveTimeQuery() {
        TGLog.i(TAG, "[cancelAnsweredStatusQuery] ")

        // Disposes only a query that is still active; calling this before any query exists does
        // nothing.
        queryLiveTimeDisposable?.run {
            if (!isDisposed) {
                TGLog.i(
                    TAG,
                    "[cancelAnsweredStatusQuery] dispose answered status query"
                )
                dispose()
            }
        }
    }

    /**
     * Each tick reposts itself, so the counter runs every second until countDurationHandler is
     * cleared.
     */
    private fun countChatDuration() {
        countDurationHandler.apply {
            clear()
            postDelayed({
                talkDurationInSeconds += 1

                val m = talkDurationInSeconds / 60
                val s = talkDurationInSeconds % 60
                // Minutes are not capped. Example: 3725 s gives "62:05".
                val result = String.format("%02d:%02d", m, s)
                _updateChatTimeCounting.postValue(result)

                countChatDuration()
            }, DURATION_UPDATE_DELAY)
        }
    }

    private fun isCellAnswered(aFlag: Long): Boolean {
        return aFlag == CELL_ANSWERED
    }

    /**
     * Non-positive input schedules nothing, so neither the timeout nor the countdown appears.
     */
    private fun countDownToMaxVideoChatDuration(realMaxTalkTime: Long) {
        if (realMaxTalkTime <= 0) {
            TGLog.i(
                TAG,
                "[countDownToMaxVideoChatDuration] ignore because realMaxTalkTime <= 0"
            )
            return
        }

        TGLog.i(
            TAG,
            "[countDownToMaxVideoChatDuration] $realMaxTalkTime ms"
        )

        talkTimeoutHandler.apply {
            clear()
            postDelayed({
                TGLog.i(
                    TAG,
                    "[countDownToMaxVideoChatDuration] reach max-talk-time !"
                )
                _onReachMaxChatDuration.postValue(true)
            }, realMaxTalkTime)
        }

        // 最后的指令提示，一般剩余的 10s 数值
        val leftDuration = realMaxTalkTime - SHOW_COUNT_DOWN_POINT * 1000L
        // One extra second is subtracted because refreshCountDown decrements before displaying.
        // With 258000, the countdown starts at 247000 ms and shows 00:09 down to 00:00 by 257000,
        // before the timeout at 258000.
        val showCountDown = leftDuration - DURATION_UPDATE_DELAY
        if (showCountDown > 0) {
            resetCountDown()
            // Posted on the same handler as the timeout after it was cleared, so both callbacks
            // stay pending together.
            talkTimeoutHandler.postDelayed({
                TGLog.i(
                    TAG,
                    "[countDownToMaxVideoChatDuration] in 10 s , will reach max-talk-time !"
                )
                refreshCountDown()
            }, showCountDown)

            TGLog.i(
                TAG,
                "[countDownToMaxVideoChatDuration] show count-down in $showCountDown ms"
            )
        } else {
            // Used when 11 s or less remain. Example: 7500 ms gives 7 - 1 = 6, and
            // refreshCountDown shows "00:05" at once.
            countDown = (realMaxTalkTime / DURATION_UPDATE_DELAY).toInt() - 1
            TGLog.i(
                TAG,
                "[countDownToMaxVideoChatDuration] show count-down now , countDown = $countDown"
            )
            refreshCountDown()
        }
    }

    /**
     * Reschedules itself while countDown is still zero or more, so one last tick clamps the value
     * at 0 and shows "00:00" before stopping.
     */
    private fun refreshCountDown() {
        countDown--
        if (countDown >= 0) {
            shutDownCountDownHandler.apply {
                clear()
                postDelayed({
                    refreshCountDown()
                }, DURATION_UPDATE_DELAY)
            }
        }
        if (countDown < 0) {
            countDown = 0
        }

        val m = countDown / 60
        val s = countDown % 60
        val result = String.format("%02d:%02d", m, s)

        TGLog.i(
            TAG,
            "[refreshCountDown] $result"
        )

        _updateSessionEndsCountdown.postValue(result)
    }

    /**
     * Clears any running countdown ticks and posts an empty string before a new countdown is
     * scheduled.
     */
    private fun resetCountDown() {
        TGLog.i(TAG, "countChatDurationHide")
        countDown = SHOW_COUNT_DOWN_POINT
        shutDownCountDownHandler.clear()
        _updateSessionEndsCountdown.postValue("")
    }

    override fun onBind() {
        TGLog.i(
            TAG,
            "[onBind] $this"
        )
    }

    override fun onUnbind() {
        TGLog.i(
            TAG,
            "[onUnbind] $this"
        )

        // Stops the query and all three timers, so no LiveData is posted after unbinding.
        cancelLiveTimeQuery()
        talkTimeoutHandler.clear()
        shutDownCountDownHandler.clear()
        countDurationHandler.clear()
    }

    /**
     * Posts the device uuid and reads the field named by that uuid as a Long. A missing field or a
     * null JSON object yields 0L. Subscribing and observing both run on the io scheduler, which is
     * why results reach LiveData through postValue.
     */
    fun queryRemoteDeviceLiveTime(): Observable<Long> {
        return Http.create()
            .path("/app/v1/device/live-time")
            .param(PARAM_UUID, device.uuid)
            .post()
            .map {
                val data = it.asJsonObject()
                return@map if (data != null) {
                    TGLog.i(
                        TAG,
                        "[queryRemoteDeviceLiveTime][onSuccess] data = $data"
                    )

                    val uuid = device.uuid

                    val availableMoment = if (data.has(uuid)) {
                        val am = data.get(uuid).asLong

                        TGLog.i(
                            TAG,
                            "[queryRemoteDeviceLiveTime][onSuccess] availableMoment = $am"
                        )
                        TGLog.i(
                            TAG,
                            "[queryRemoteDeviceLiveTime][onSuccess] currentMoment   = ${System.currentTimeMillis() / 1000}"
                        )

                        am
                    } else {
                        0L
                    }

                    availableMoment
                } else {
                    TGLog.i(
                        TAG,
                        "[queryRemoteDeviceLiveTime][onError] ${it.message}"
                    )

                    0L
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * Starts the elapsed counter before the remaining-time calculation, which may run
     * synchronously or wait for the remote query.
     */
    fun startCounting() {
        countChatDuration()
        calculateLeftVideoChatDuration()
    }

    /**
     * Shares countDurationHandler with the elapsed counter, so the pending tick is replaced. After
     * 2 s the whole startCounting runs again, including a new live-time query.
     */
    fun updateCountingByDelayed() {
        TGLog.i(TAG, "[updateCountingByDelayed] upddate call-time")

        countDurationHandler.apply {
            clear()
            postDelayed({
                startCounting()
            }, DURATION_UPDATE_DELAY_BY_CONNECTED)
        }
    }
}
