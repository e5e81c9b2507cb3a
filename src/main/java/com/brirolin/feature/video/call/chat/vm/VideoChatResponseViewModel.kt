/*
 * Drives one incoming device call from ringing to answer, rejection or hangup, and reports each
 * outcome to the UI as a LiveData event. onBind picks the path: a positive requestMoment starts
 * the ringtone, a ring timeout timer and a repeating poll of the device's live time, while any
 * other value answers at once. queryBeforeAnswer runs a single poll and answers unless it finds
 * the call already taken. The flags answered, answeredByOthers, ringingTimeout and isDestroyCalled
 * are shared by the timer, the polls and the public calls, and they gate each step so that late
 * callbacks do nothing once an outcome is reached. onUnbind stops the ringtone, the timer and the
 * poll, then sets isDestroyCalled.
 */
package com.brirolin.feature.video.call.chat.vm

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.feature.media.play.ring.RingtoneManager
import com.brirolin.feature.video.call.configure.DeviceCallStateReport
import com.brirolin.feature.video.call.configure.DeviceCallTimeConfigure
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.brirolin.module.device.call.R
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.CameraHelper
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 处理来电, 包括来电时响铃处理
 */
class VideoChatResponseViewModel(
    private val device: DeviceItem,
    private val requestMoment: Long,
    private val mediaSourceViewModel: VideoChatMediaSourceViewModel,
    private val countingViewModel: VideoChatCountingViewModel
) : LifecycleViewModel() {

    /**
     * Posted true when a poll result equals BEEN_ANSWERED_VALUE before this side has answered.
     */
    private val _onAnsweredByOthers = MutableLiveData<Boolean>()
    val onAnsweredByOthers: LiveData<Boolean>
        get() = _onAnsweredByOthers

    private val _onVideoChatAnswered = MutableLiveData<Boolean>()
    val onVideoChatAnswered: LiveData<Boolean>
        get() = _onVideoChatAnswered

    private val _onVideoChatHangup = MutableLiveData<Boolean>()
    val onVideoChatHangup: LiveData<Boolean>
        get() = _onVideoChatHangup

    /**
     * Posted true only if the ring timer fires; answer clears that timer, so an answered call
     * never gets this event.
     */
    private val _onRingingTimeout = MutableLiveData<Boolean>()
    val onRingingTimeout: LiveData<Boolean>
        get() = _onRingingTimeout

    private val _onPictureDoorLockUnlockSuccess = MutableLiveData<Boolean>()
    val onPictureDoorLockUnlockSuccess: LiveData<Boolean>
        get() = _onPictureDoorLockUnlockSuccess

    private val autoShutDownHandler: Handler = mainHandler()
    private var queryAnsweredStatusDisposable: Disposable? = null
    private val deviceCallTimeConfigure: DeviceCallTimeConfigure = DeviceCallTimeConfigure.create(device.abilities)
    private var ringingTimeout: Boolean = false
    private var answeredByOthers = false
    /**
     * Set only by answer in this class; hangup reads it to choose between hangup and rejected, and
     * the polls read it to stop.
     */
    var answered = false
    private var isDestroyCalled = false
    private var ringDuration: Long = 0
    private val queryAnsweredStatusHandler: Handler = mainHandler()
    /**
     * Keeps the answered command to at most one send, even if onDeviceConnected emits more than
     * once.
     */
    private var sendAnsweredToDevice: Boolean = false

    private fun answer() {
        // Refuses to answer after another client took the call, after the ring timed out or after
        // unbind, so a late poll result or tap cannot reopen a finished call.
        if (
            answeredByOthers ||
            ringingTimeout ||
            isDestroyCalled
        ) {
            return
        }

        DeviceCallStateReport.reportCallState(device.uuid, "answered")
        TGLog.i(TAG, "[answer] ...")
        // Stops the ring and cancels the pending timeout, so onRingingTimeout cannot fire after
        // the call is answered.
        ringtoneManager?.stopPlay()
        autoShutDownHandler.clear()
        answered = true
        TGLog.i(TAG, "[answer] try to connect ...")
        // A requestMoment of 0 or less means no ring request was recorded, so there is no entry to
        // update.
        if (requestMoment > 0) {
            VideoChatRequestDistribution.updateAnswered(device.uuid, requestMoment )
        }
        // postValue is used because answer can run on an io thread from the queryBeforeAnswer
        // subscriber.
        _onVideoChatAnswered.postValue(true)
    }

    /**
     * Both steps are needed because a poll is either waiting in the handler or running as an Rx
     * subscription.
     */
    private fun cancelAnsweredStatusQuery() {
        TGLog.i(TAG, "[cancelAnsweredStatusQuery] ")
        queryAnsweredStatusDisposable?.let {
            if (!it.isDisposed) {
                TGLog.i(TAG, "[cancelAnsweredStatusQuery] dispose answered status query")
                it.dispose()
            }
        }
        queryAnsweredStatusHandler.clear()
    }

    private fun onRingingTimeout() {
        TGLog.i(TAG, "[onRingingTimeout] not answered in $ringDuration seconds, finish.")
        // Setting this makes any later answer call return early.
        ringingTimeout = true
        // 取消响铃
        ringtoneManager?.stopPlay()
        _onRingingTimeout.postValue(true)
    }

    /**
     * Subscribing and observing on io means every subscriber runs off the main thread, which is
     * why results are delivered with postValue.
     */
    private fun queryAnsweredStatus(): Observable<Boolean> {
        return countingViewModel.queryRemoteDeviceLiveTime()
            .map { it == BEEN_ANSWERED_VALUE }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * Polls once per QUERY_ANSWERED_STATUS_DELAY (1000 ms). A false result or an error schedules
     * the next poll. A true result posts onAnsweredByOthers and stops polling. Polling also stops
     * once the call is answered or unbound.
     */
    private fun queryIfAnsweredByOthers() {
        // Clearing first keeps at most one poll pending, even when this is re-entered from a
        // result callback.
        queryAnsweredStatusHandler.clear()
        queryAnsweredStatusHandler.postDelayed(
            {
                queryAnsweredStatusDisposable =
                    queryAnsweredStatus().subscribe({
                        if (!isDestroyCalled) {
                            if (!answered && !answeredByOthers) {
                                answeredByOthers = it
                                if (it) {
                                    _onAnsweredByOthers.postValue(true)
                                } else {
                                    queryIfAnsweredByOthers()
                                }
                            }
                        }
                    }, { error ->
                        TGLog.i(TAG, "[queryIfAnsweredByOthers] query failed: $error")
                        if (!isDestroyCalled && !answered && !answeredByOthers) {
                            queryIfAnsweredByOthers()
                        }
                    })
            },
            QUERY_ANSWERED_STATUS_DELAY
        )
    }

    private var ringtoneManager: RingtoneManager? = null

    private fun ringing() {
        // The value is in milliseconds because it is passed to postDelayed. For example, 30000
        // fires the timeout after 30 s and logs "30 second".
        ringDuration = deviceCallTimeConfigure.calculateRingDuration(requestMoment)
        autoShutDownHandler.clear()
        autoShutDownHandler.postDelayed(
            {
                onRingingTimeout()
            },
            ringDuration
        )
        // The reference is kept so that answer, the timeout and onUnbind can stop the ring.
        ringtoneManager = RingtoneManager.create(R.raw.doorbell)
        ringtoneManager?.startPlay()
        TGLog.i(TAG, "[ringing] play ring duration for ${ringDuration / 1000} second")
    }

    private fun sendAnswerToDevice() {
        if (sendAnsweredToDevice) return
        // Only a call that rang tells the device it was answered; the flag is set either way, so
        // the check happens once.
        if (shouldRinging()) {
            mediaSourceViewModel.camera().sendIOCtrl(
                1104,
                AVIOCTRLDEFs.Tcis_AnswerToCall.parseContent(CALL_STATE_ANSWERED)
            )
            TGLog.i(TAG, "[sendAnswerToDevice] send CALL_STATE_ANSWERED to device")
        } else {
            TGLog.i(TAG, "[sendAnswerToDevice] no need to send CALL_STATE_ANSWERED to device")
        }
        sendAnsweredToDevice = true
    }

    /**
     * 是否需要响铃
     */
    private fun shouldRinging(): Boolean {
        // A positive requestMoment marks a ringing incoming request; otherwise the screen opens
        // straight into an answered call.
        return requestMoment > 0
    }

    /**
     * 挂断来电
     */
    fun hangup()  {
        TGLog.i(TAG, "[hangup] answered = $answered")
        // If answered is false, this reports "rejected" and sends CALL_STATE_REJECTED (2); if
        // true, it reports "hangup" and sends CALL_STATE_HANGUP (4).
        DeviceCallStateReport.reportCallState(device.uuid, if (answered) "hangup" else "rejected")
        if (answered && requestMoment > 0)
            VideoChatRequestDistribution.updateHangupAfterAnswer(device.id, requestMoment)

        val status = if (answered) CALL_STATE_HANGUP else CALL_STATE_REJECTED
        mediaSourceViewModel.camera().sendIOCtrl(
            1104,
            AVIOCTRLDEFs.Tcis_AnswerToCall.parseContent(status)
        )
        TGLog.i(TAG, "[hangup] send TCI_CMD_ANSWERTOCALL status = $status")
        mediaSourceViewModel.camera().sendIOCtrl(
            CameraHelper.TCI_CMD_ANSWERTOCALL,
            AVIOCTRLDEFs.Tcis_AnswerToCall.parseContent(CALL_STATE_ANSWERED)
        )
        _onVideoChatHangup.postValue(true)
    }

    override fun onBind() {
        TGLog.i(TAG, "[onBind] $this")
        TGLog.i(TAG, "[onBind] requestMoment $requestMoment")
        // Observed with this view model as the lifecycle owner, so the device is told about the
        // answer whenever its connection arrives.
        mediaSourceViewModel.onDeviceConnected.observe(this) {
            sendAnswerToDevice()
        }
        if (shouldRinging()) {
            // 来电超时器
            ringing()
            queryIfAnsweredByOthers()
        } else {
            // 来电接听
            answer()
        }
    }

    override fun onUnbind() {
        TGLog.i(TAG, "[onUnbind] $this")
        // Makes unbind idempotent, so cleanup runs only once.
        if (isDestroyCalled) return
        cancelAnsweredStatusQuery()
        ringtoneManager?.stopPlay()
        autoShutDownHandler.clear()
        // Set last; answer and every poll callback check this flag and stop.
        isDestroyCalled = true
    }

    // 处理门锁
    fun pictureDoorLockUnlockSuccess() {
        // Only relays the event to observers; the unlock itself is handled elsewhere.
        _onPictureDoorLockUnlockSuccess.postValue(true)
    }

    /**
     * 查询是否被别人接听
     */
    fun queryBeforeAnswer() {
        // Replaces any running poll with a single query that is never rescheduled. A false result
        // or an error calls answer, whose own guards still apply, and a true result posts
        // onAnsweredByOthers.
        TGLog.i(TAG, "[queryBeforeAnswer] ")
        cancelAnsweredStatusQuery()
        queryAnsweredStatusDisposable =
            queryAnsweredStatus()
                .subscribe({
                    TGLog.i(TAG, "[queryBeforeAnswer] answered-by-others = $it")
                    answeredByOthers = it
                    if (!it) {
                        answer()
                    } else {
                        _onAnsweredByOthers.postValue(true)
                    }
                }, { error ->
                    TGLog.i(TAG, "[queryBeforeAnswer] query failed: $error")
                    answer()
                })
    }

    companion object {
        private const val TAG = "_VideoChat_ResponseViewModel_"
        private const val QUERY_ANSWERED_STATUS_DELAY: Long = 1000
        /**
         * The live-time value that queryAnsweredStatus maps to true; every other value counts as
         * not yet answered.
         */
        private const val BEEN_ANSWERED_VALUE: Long = -2
        /**
         * Status codes placed in the Tcis_AnswerToCall payload; ANSWERED and REJECTED are public,
         * while HANGUP is private.
         */
        const val CALL_STATE_ANSWERED: Int = 1
        const val CALL_STATE_REJECTED: Int = 2
        private const val CALL_STATE_HANGUP: Int = 4
    }
}
