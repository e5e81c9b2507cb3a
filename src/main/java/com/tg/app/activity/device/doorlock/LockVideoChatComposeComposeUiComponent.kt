/*
 * Adds remote door unlocking to the video call screen: the right answered button opens a password
 * popup, the password is exchanged for a token, and the token goes to the device as an
 * open-the-door command. Replies arrive through the media view model's command observer and are
 * routed by receiveIOCtrlData. The first reply for a request reports to the popup, unless a 15 s
 * timer has already reported a timeout. A successful reply starts polling this device's unlock
 * time until it has passed, which is reported to the response view model, or until a 10 s timer
 * stops it.
 */
package com.tg.app.activity.device.doorlock

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import com.welveto.custom.R
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.ui
import com.brirolin.feature.video.call.chat.ui.VideoChatComposeUiComponent
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.fragment.PwdDialogFragmentHelper
import com.tg.app.helper.LiveTimeHelper
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.LockBellTokenBean
import com.tg.loginex.helper.LockBellUserHelper
import com.tg.loginex.helper.LoginHelper

class LockVideoChatComposeComposeUiComponent(
    activity: Activity,
    device: DeviceItem,
    productGroup: Long,
    binding: BrirolinActivityDeviceCallBinding,
    vm: VideoChatComposeViewModel,
    isCall: Boolean,
) : VideoChatComposeUiComponent(activity, device, productGroup, binding, vm, isCall, "") {

    companion object {
        private const val TAG = "_VideoChat_VideoChatUiComponent_#Lock"
    }

    /**
     * 0为输入中，1输入完成，2 超时
     */
    private var mCheckPasswordState = 0
    /**
     * Unlock-time polling state: 0 while polling, 1 once the reported unlock time has been
     * reached, 2 once the 10 s timer expired; getLiveTimeImpl only issues requests while it is 0.
     */
    private var mCheckLiveTimeState = 0
    /**
     * Set once unlock-time polling has started for the current open-door request.
     */
    private var mLiveTimeStarted = false
    private var pwdDialogFragmentHelper: PwdDialogFragmentHelper? = null

    /**
     * Password timeout: fires 15 s after the command is sent. If no reply has set the state yet,
     * it marks the timeout and reports 99 to the popup, after which device replies no longer reach
     * the popup.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private val runnable = Runnable {
        if (mCheckPasswordState == 0) {
            mCheckPasswordState = 2
            pwdDialogFragmentHelper?.setPwdResult(activity, 99)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun checkLockBellPasswordImpl(token: String, room: Int) {
        // 1114: open-the-door request
        vm.camera().sendIOCtrl(
            1114,
            AVIOCTRLDEFs.Tcis_OpenTheDoor.parseContent(room, token)
        )
        // The state is reset so each new request waits for its own reply, and mLiveTimeStarted is
        // cleared so a success for this request may start polling again.
        mCheckPasswordState = 0
        mLiveTimeStarted = false
        TGThreadPool.executeOnUiThreadDelayed(runnable, 1000 * 15)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private val liveTimerRunnable = Runnable {
        if (mCheckLiveTimeState == 0) {
            TGLog.i(TAG, "liveTimerRunnable fail")
            mCheckLiveTimeState = 2
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getLiveTime(mIdList: List<String?>) {
        //开始轮询获取开锁时间
        if (mLiveTimeStarted) {
            return
        }
        mLiveTimeStarted = true
        // A timer left over from an earlier poll is cancelled before the state is reset, so it
        // cannot mark this new poll as timed out early.
        TGThreadPool.getMainHandler().removeCallbacks(liveTimerRunnable)
        mCheckLiveTimeState = 0
        getLiveTimeImpl(mIdList)
        TGThreadPool.executeOnUiThreadDelayed(liveTimerRunnable, 1000 * 10)
    }

    /**
     * Requests the unlock time and re-requests from its own callbacks on error, on an unexpected
     * map, or while the time is still ahead; the loop ends when the state leaves 0 or the value is
     * null.
     */
    private fun getLiveTimeImpl(mIdList: List<String?>) {
        TGLog.i(TAG, "getLiveTimeImpl $mCheckLiveTimeState")
        if (mCheckLiveTimeState == 0) {
            LiveTimeHelper.getLiveTime(
                mIdList,
                object : LiveTimeHelper.LiveTimeListener<HashMap<String?, Long?>?> {
                    override fun onSuccess(liveTimeMap: HashMap<String?, Long?>?) {
                        // Exactly one entry is expected because the list carries only this
                        // device's uuid; any other size, including a null map, triggers another
                        // request.
                        if (liveTimeMap != null && liveTimeMap.size == 1) {
                            for (entry in liveTimeMap.entries) {
                                val liveTime = entry.value
                                // Seconds left until the unlock time. For example, liveTime 1000
                                // with now at 995 s gives 5 and polls again, while now at 1003 s
                                // gives -3 and reports success.
                                val time = if (liveTime != null) liveTime - System.currentTimeMillis() / 1000 else null
                                TGLog.i(TAG, "getLiveTimeImpl：time ： $time")
                                if (time != null) {
                                    if (time <= 0) {
                                        // Rechecked so that a result arriving after the 10 s
                                        // timeout, or a second success, does not report the unlock
                                        // again.
                                        if (mCheckLiveTimeState == 0) {
                                            mCheckLiveTimeState = 1
                                            vm.responseViewModel.pictureDoorLockUnlockSuccess()
                                        }
                                    } else {
                                        getLiveTimeImpl(mIdList)
                                    }
                                }
                            }
                        } else {
                            getLiveTimeImpl(mIdList)
                        }
                    }

                    override fun onError(errCode: Int, errorInfo: String) {
                        //获取开门时间失败 循环获取
                        TGLog.i(
                            TAG,
                            "getLiveTimeImpl checkLockBellPasswordInternal $errorInfo, $errCode"
                        )
                        getLiveTimeImpl(mIdList)
                    }
                })
        }
    }

    private fun onUnlockClicked() {
        // While the media source is not connected, the click only shows a waiting tip and no popup
        // opens.
        if (!vm.mediaSourceViewModel.isConnectedSuccess) {
            vm.displayTips.postValue(R.string.connecting_please_wait)
        } else unlock()
    }

    private fun remindPasswordNotSet() {
        ui {
            TGAlertDialog(activity).builder(
                com.module.appcommon.R.layout.dialog_custom_style2
            ).setMessage(R.string.remote_no_lock_password).setPositiveButton(R.string.sure) {}
                .show()
        }
    }

    private fun unlock() {
        // Lock bells without a door-lock password get an informational dialog instead of the
        // password popup.
        if (device.isLockBell && !device.has_doorlock_pwd) {
            remindPasswordNotSet()
            return
        }

        if (pwdDialogFragmentHelper == null) {
            pwdDialogFragmentHelper = PwdDialogFragmentHelper()
            pwdDialogFragmentHelper!!.setLockBellPwdListener(object :
                PwdDialogFragmentHelper.LockBellPwdListener {
                override fun setPasswordText(text: String) {
                }

                override fun checkLockBellPassword(text: String) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        checkLockBellPasswordInternal(text)
                    }
                }
            })
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pwdDialogFragmentHelper!!.showPopupWindow(activity)
        }
    }


    @RequiresApi(Build.VERSION_CODES.O)
    fun checkLockBellPasswordInternal(pwd: String?) {
        // Without a device uuid no token can be requested, so the popup gets result 1 at once, the
        // same value the token error path uses.
        if (StringUtils.isEmpty(device.uuid)) {
            ui {
                pwdDialogFragmentHelper!!.setPwdResult(activity, 1)
            }
            return
        }
        TGLog.i(TAG, "checkLockBellPasswordInternal start")
        // Cancels a timeout still pending from an earlier attempt so it cannot report to the popup
        // while the token is fetched; checkLockBellPasswordImpl schedules a fresh one.
        TGThreadPool.getMainHandler().removeCallbacks(runnable)
        LockBellUserHelper.getLockBellPassword(
            device.uuid,
            pwd,
            object : LoginHelper.LoginListener<LockBellTokenBean> {
                override fun onSuccess(content: LockBellTokenBean) {
                    TGLog.i(TAG, "checkLockBellPasswordInternal $content.token")
                    val token = content.token
                    // owner_user_id from the token response is sent as the room argument of the
                    // open-door command.
                    checkLockBellPasswordImpl(token, content.owner_user_id)
                }

                override fun onError(errCode: Int, errorInfo: String) {
                    TGLog.i(TAG, "checkLockBellPasswordInternal $errorInfo")
                    ui {
                        pwdDialogFragmentHelper!!.setPwdResult(activity, 1)
                    }
                }

                override fun onFinish() {}
            })
    }

    override fun onComponentBind() {
        super.onComponentBind()
        TGLog.i(TAG, "[onComponentBind] ")
        // The right answered-layout button becomes the unlock trigger, and device commands are
        // observed with this component as lifecycle owner.
        binding.llAnsweredLayoutRight.visibility = View.VISIBLE
        binding.llAnsweredLayoutRight.setOnClickListener {
            onUnlockClicked()
        }
        vm.mediaSourceViewModel.onReceiveDeviceCommand.observe(this) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                receiveIOCtrlData(it.first, it.second)
            } else {
                TGLog.i(TAG, "[onComponentBind] onReceiveDeviceCommand error, lower than android O")
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun receiveIOCtrlData(type: Int, data: ByteArray) {
        // Handlers switch to the UI thread because they touch views and the same state fields that
        // runnable and liveTimerRunnable read on the main handler.
        activity.runOnUiThread {
            TGLog.i(TAG, "[receiveIOCtrlData] type = $type")
            when (type) {
                // command response: command id, then result
                1 -> {
                    // The reply carries the acknowledged command id at byte offset 0 and its
                    // result at offset 4.
                    val cmd =
                        Packet.byteArrayToInt_Little(data, 0)
                    val result =
                        Packet.byteArrayToInt_Little(data, 4)
                    when (cmd) {
                        // open-the-door request
                        1114 -> {
                            // Only the first outcome for a request reaches the popup: state 1
                            // blocks a second reply, and state 2 means the timeout has already
                            // reported.
                            if (mCheckPasswordState == 0) {
                                mCheckPasswordState = 1
                                TGThreadPool.executeOnUiThread {
                                    TGThreadPool.getMainHandler()
                                        .removeCallbacks(runnable)
                                    pwdDialogFragmentHelper!!.setPwdResult(
                                        activity,
                                        result
                                    )
                                }
                            }
                            if (result == 0) {
                                vm.displayTips.postValue(R.string.doorlock_call_unlock_succuss)
                            }
                            TGLog.i(
                                TAG,
                                "[receiveIOCtrlData]TCI_CMD_SET_COMMAND_RESP mCheckPasswordState = $mCheckPasswordState"
                            )
                            // This is the same polling start as the open-door response path;
                            // mLiveTimeStarted keeps the two paths from polling twice for one
                            // request.
                            if (result == 0) {
                                val mIdList = ArrayList<String?>()
                                mIdList.add(device.uuid)
                                getLiveTime(mIdList)
                            }
                        }
                    }
                }

                // open-the-door response
                1115 -> {
                    val status = Packet.byteArrayToInt_Little(data, 0)
                    TGLog.i(TAG, "[receiveIOCtrlData][TCI_CMD_OPENTHEDOOR_RESP] status = $status")
                    TGThreadPool.executeOnUiThread {
                        TGThreadPool.getMainHandler().removeCallbacks(runnable)
                        if (status == 0) {
                            binding.answeredLayoutRightIv
                                .setImageResource(R.drawable.ic_brirolin_global_unlock)
                        } else {
                            binding.answeredLayoutRightIv
                                .setImageResource(R.drawable.ic_brirolin_global_icon_doorlock_unlock_white);
                        }
                        // This reply may arrive in addition to the 1114 acknowledgement; whichever
                        // comes first sets state 1 and reports to the popup.
                        if (mCheckPasswordState == 0) {
                            mCheckPasswordState = 1
                            TGLog.i(
                                TAG,
                                "[receiveIOCtrlData][TCI_CMD_OPENTHEDOOR_RESP] status = $status"
                            )
                            pwdDialogFragmentHelper!!.setPwdResult(activity, status)
                        }
                        if (status == 0) {
                            vm.displayTips.postValue(R.string.doorlock_call_unlock_succuss)
                        }
                    }
                    // A success starts polling once per open-door request, resetting its state and
                    // scheduling a 10 s timeout.
                    if (status == 0) {
                        val mIdList = ArrayList<String?>()
                        mIdList.add(device.uuid)
                        getLiveTime(mIdList)
                    }
                }
            }
        }
    }

}
