/*
 * Drives the feeder control panel: taps, the feed-amount picker, the tease dialog and the
 * pet-sound popup become FeederControlViewIntent messages for FeederControlViewModel, and changes
 * in its uiState and uiEffect streams are drawn back onto the views or turned into navigation and
 * toasts. The host passes in the camera, the device features and the listener callbacks, and the
 * device item arrives through the fragment arguments. The fragment is registered on the EventBus
 * from onCreate until onDestroyView. Pet-sound clicks are shared with a landscape counterpart in
 * two ways: they are posted on the bus, and the latest click is stored as a global object under
 * CLICK_TAG.
 */
package com.ixdevex.icam.feat.device_feed.control

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welveto.custom.R
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zaldefen.view.PtzView
import com.zaldefen.view.RecordAudioView
import com.ixdevex.icam.core.base.app.AppFragment
import com.ixdevex.icam.core.base.ktx.addViewLifecycleObserver
import com.ixdevex.icam.core.base.ktx.getViewLifecycle
import com.ixdevex.icam.core.common.event.TabChange
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.picker.NumberPicker
import com.ixdevex.icam.feat.device_feed.control.tease.OnTeaseDialogListener
import com.ixdevex.icam.feat.device_feed.control.tease.TeaseDialog
import com.ixdevex.icam.feat.device_feed.databinding.FragmentFeederControlBinding
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksActivity
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.CLICK_TAG
import com.tg.data.http.entity.DeviceBellBean
import com.tg.data.http.entity.VoiceClick
import com.tg.data.http.entity.VoiceClickSource
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 喂食器控制页
 * - 对外提供 bindCamera/setDeviceFeature 等接口
 * - 业务逻辑由 FeederControlViewModel 承载
 */
@AndroidEntryPoint
class FeederControlFragment :
    Hilt_FeederControlFragment<FragmentFeederControlBinding, FeederControlViewModel>() {

    override val viewModel: FeederControlViewModel by viewModels()
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentFeederControlBinding =
        FragmentFeederControlBinding::inflate

    /**
     * Created on first use and then reused. Confirm posts the chosen picker position and dismissal
     * posts its own intent, so the ViewModel's isFeedAmountPickerShowing flag can follow the
     * picker's real state.
     */
    private val mFeedAmountPicker: NumberPicker by lazy {
        NumberPicker().apply {
            setTitle(getResStr(R.string.feed_copies_picker_title))
            setOnAffirmCallback { position ->
                viewModel.sendViewIntent(FeederControlViewIntent.FeedAmountPickerAffirm(position))
            }
            setOnDisappear { viewModel.sendViewIntent(FeederControlViewIntent.FeedAmountPickerDisappear) }
        }
    }

    /**
     * Created lazily because its constructor reads deviceItem, which is lateinit and only set in
     * onViewCreated, so it must not be touched before then. Every dialog callback becomes a
     * ViewModel intent.
     */
    private val mTeaseDialog: TeaseDialog by lazy {
        TeaseDialog(DeviceItemHelper.isSupportUniversalPtz(deviceItem)).apply {
            setOnTeaseDialogListener(object : OnTeaseDialogListener {
                override fun onLaserOnOffClick() {
                    viewModel.sendViewIntent(FeederControlViewIntent.LaserOnOffClick)
                }

                override fun onShakeClick() {
                    viewModel.sendViewIntent(FeederControlViewIntent.ShakeClick)
                }

                override fun onCircleClick() {
                    viewModel.sendViewIntent(FeederControlViewIntent.CircleClick)
                }

                // Each PTZ command goes to two places: the host's onTeasePtzControlTouchListener,
                // if one is set, and the ViewModel as an intent.
                override fun onPtzShortCmd(direction: Int) {
                    onTeasePtzControlTouchListener?.onShortCmd(direction)
                    viewModel.sendViewIntent(FeederControlViewIntent.PtzShort(direction))
                }

                override fun onPtzLongCmd(direction: Int) {
                    onTeasePtzControlTouchListener?.onLongCmd(direction)
                    viewModel.sendViewIntent(FeederControlViewIntent.PtzLong(direction))
                }

                override fun onPtzStopCmd() {
                    onTeasePtzControlTouchListener?.onStopCmd()
                    viewModel.sendViewIntent(FeederControlViewIntent.PtzStop)
                }

                // Toward the host listener, a reset is reported as a long command with a fixed
                // direction value; the ViewModel gets its own PtzReset intent.
                override fun onPtzReset() {
                    onTeasePtzControlTouchListener?.onLongCmd(35)
                    viewModel.sendViewIntent(FeederControlViewIntent.PtzReset)
                }
            })
            setOnDisappear { viewModel.sendViewIntent(FeederControlViewIntent.TeaseDialogDisappear) }
        }
    }

    /**
     * 嵌入 PTZ 的控制回调
     */
    var onPtzControlTouchListener: PtzView.OnPtzControlTouchListener? = null
    /**
     * Handles PTZ commands from the tease dialog, kept apart from onPtzControlTouchListener, which
     * is attached to the embedded PTZ view.
     */
    var onTeasePtzControlTouchListener: PtzView.OnPtzControlTouchListener? = null

    /**
     * 语音通话回调
     */
    var voiceCallListener: RecordAudioView.IRecordAudioListener? = null

    /**
     * 相机实例
     */
    private var camera: Camera? = null

    /**
     * 设备功能能力
     */
    private var deviceFeature: DeviceFeature? = null

    /**
     * 设备 item，来自 arguments
     */
    private lateinit var deviceItem: DeviceItem

    /**
     * Set in onCreate and never cleared. Until it is set, bindCamera and setDeviceFeature only
     * store their values, which reach the ViewModel through the Init intent in onViewCreated.
     */
    private var isCreated = false
    private var popupWindow: PopupWindow? = null
    private var voicePetAdapter: VoicePetAdapter? = null
    private var catVoiceLayout: View? = null
    private var dogVoiceLayout: View? = null
    private var mouseVoiceLayout: View? = null
    private var ringVoiceLayout: View? = null
    private var voiceCustomLayout: View? = null
    /**
     * Raw sound list from PetSoundModuleHelper, replaced in onViewCreated and in onResume.
     * initVoicePetItems derives voicePetItems from it.
     */
    private var petVoiceList: List<DeviceBellBean> = ArrayList()
    private var canClickVoiceLayout = true
    /**
     * The same list instance is handed to VoicePetAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val voicePetItems = ArrayList<VoicePetItem>()

    /**
     * 把 petVoiceList 转为 voicePetItems，并把自定义音色移到第一位（共享设备不显示自定义音色）。
     */
    private fun initVoicePetItems() {
        voicePetItems.clear()
        val petVoiceList = petVoiceList ?: return

        // The first entry whose id parses to a negative integer counts as the custom sound. Null
        // ids are skipped, and ids that are not numbers are skipped through the
        // NumberFormatException catch.
        var customVoice: DeviceBellBean? = null
        var customIndex = -1
        val mutableList = petVoiceList.toMutableList()

        // Example: ids ["a","5","-2"]. "a" throws and is skipped, "5" is not negative, and "-2" is
        // found at index 2. On a device that is not shared the result is ["-2","a","5"]; on a
        // shared device it is ["a","5"].
        for (i in mutableList.indices) {
            if (mutableList[i].id != null) {
                try {
                    if (Integer.parseInt(mutableList[i].id) < 0) {
                        customVoice = mutableList[i]
                        customIndex = i
                        customVoice.description = getResStr(R.string.voice_custom)
                        break
                    }
                } catch (e: NumberFormatException) {
                    continue
                }
            }
        }

        // The found entry is always taken out of its old position. It is put back at the head only
        // when the device is not shared.
        if (customVoice != null) {
            customVoice.iconResourceId = R.drawable.ic_ziding
            mutableList.removeAt(customIndex)
            if (!DeviceItemHelper.isShare(deviceItem)) {
                mutableList.add(0, customVoice)
            }
        } else {
            // If no custom entry exists, a device that is not shared still gets a synthetic one
            // with id "-1" at the head, so the custom choice always comes first for such devices.
            if (!DeviceItemHelper.isShare(deviceItem)) {
                customVoice = DeviceBellBean(
                    "-1",
                    "",
                    getResStr(R.string.voice_custom)
                )
                customVoice.iconResourceId = R.drawable.ic_ziding
                mutableList.add(0, customVoice)
            }
        }

        // Each item starts unselected and keeps a reference to its source bean, which later
        // lookups compare by id and description.
        mutableList.forEachIndexed { _, deviceBellBean ->
            voicePetItems.add(
                VoicePetItem(
                    deviceBellBean.iconResourceId,
                    deviceBellBean.description,
                    deviceBellBean.name,
                    false,
                    deviceBellBean
                )
            )
        }
    }

    /**
     * 用户点击宠物音时，发送 VoiceClick 事件。
     */
    private fun onVoicePetItemClick(position: Int, boo: Boolean, timeGap: Long = 10000L) {
        // Only a true boo posts anything. The click is stored globally under CLICK_TAG and also
        // posted with portrait source, and onEvent(VoiceClick) ignores that source, so this
        // fragment never handles its own post.
        if (boo) {
            val click = VoiceClick(
                System.currentTimeMillis(),
                position,
                VoiceClickSource.VOICE_CLICK_PORTRAIT,
                voicePetItems[position].deviceBell
            )
            TGApplicationBase.getInstance().putGlobalObject(CLICK_TAG, click)
            EventBus.getDefault().post(click)
            TGLog.d(TAG, "voiceClick  fromFeederControlFragment: onVoicePetItemClick = $click")
        }
    }

    /**
     * Recording starts only after RECORD_AUDIO is granted. If it is denied, a toast is shown, the
     * microphone background is left unchanged and isVoiceCallOpened stays as the ViewModel set it.
     */
    private fun openVoiceCallSafety() {
        XXPermissions.with(requireActivity())
            .permission(Permission.RECORD_AUDIO)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    voiceCallListener?.onRecordStart()
                    viewBinding.microphoneButton.background = MICPHONE_SELECTED_BACKGROUND
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    showToast(R.string.audio_permission_deny)
                }
            })
    }

    /**
     * The microphone is enabled from the argument snapshot: the device must be online and is_open
     * must equal 1. The tease and voice buttons start disabled at 0.4 alpha until the deviceOnline
     * state collector turns them on.
     */
    private fun setupEnabledByOnLine() {
        viewBinding.microphoneButton.isEnabled = deviceItem.isOnline && deviceItem.is_open == 1
        setupConnectedActionButtons(false)
    }

    private fun setupConnectedActionButtons(connected: Boolean) {
        val alpha = if (connected) 1f else 0.4f
        viewBinding.teaseButton.isEnabled = connected
        viewBinding.voicePetButton.isEnabled = connected
        viewBinding.teaseButton.alpha = alpha
        viewBinding.voicePetButton.alpha = alpha
    }

    private fun setupListener() {
        // Each pause of the view lifecycle is passed to the ViewModel, for example so it can stop
        // ongoing actions.
        addViewLifecycleObserver(this, object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                viewModel.sendViewIntent(FeederControlViewIntent.OnPause)
            }
        })

        val binding = viewBinding
        binding.embeddedPtz.setOnPtzControlTouchListener(onPtzControlTouchListener)
        // Keeps the embedded PTZ view square and fitted to its panel. It runs on every layout of
        // the panel.
        binding.embeddedPtzPanel.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            val availableWidth = right - left - getDp(96)
            val availableHeight = bottom - top - getDp(24)
            // Example: if getDp returns 96, 24 and 180 pixels, a 400×300 panel gives min(304, 276,
            // 180) = 180. A panel too small to leave any space gives 0 and is skipped.
            val panelSize = minOf(availableWidth, availableHeight, getDp(180)).coerceAtLeast(0)
            if (panelSize <= 0) return@addOnLayoutChangeListener
            // Layout params are updated only when the size actually changes, so that the listener
            // does not request a new layout on every pass.
            if (binding.embeddedPtz.layoutParams.width != panelSize ||
                binding.embeddedPtz.layoutParams.height != panelSize
            ) {
                binding.embeddedPtz.updateLayoutParams {
                    width = panelSize
                    height = panelSize
                }
            }
        }

        binding.closeEmbeddedPtz.setOnClickListener {
            showEmbeddedPtz(false)
        }

        binding.manualFeedContainer.setOnClickListener {
            viewModel.sendViewIntent(FeederControlViewIntent.ManualFeedingClick)
        }

        binding.teaseButton.setOnClickListener {
            viewModel.sendViewIntent(FeederControlViewIntent.SettingButtonClick)
        }
        binding.microphoneButton.setOnClickListener {
            viewModel.sendViewIntent(FeederControlViewIntent.MicrophoneButtonClick)
        }

        binding.voicePetButton.setOnClickListener {
            // Checks the online flag of the argument snapshot, not uiState.deviceOnline.
            if (deviceItem.isOnline) {
                showPetDialog()
            }
        }
    }

    private fun showPetDialog() {
        // Works as a toggle: a popup that is showing is animated out, otherwise a new one is
        // built.
        if (activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) return
        if (popupWindow != null && popupWindow!!.isShowing) {
            viewBinding.voicePetText.text = getResStr(R.string.sound_pet)
            val contentView = popupWindow!!.contentView

            // Slides the content down by its own height over 100 ms and dismisses the popup when
            // the animation ends. Dismissing triggers the listener that restores the button icon.
            val animation =
                TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f
                )
            animation.duration = 100
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    if (popupWindow != null) {
                        popupWindow!!.dismiss()
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            contentView.startAnimation(animation)
            return
        }

        val targetView = viewBinding.voicePetButton

        // 获取目标视图在窗口中的位置
        val location = IntArray(2)
        targetView.getLocationInWindow(location)

        // 创建弹窗内容
        val contentView = LayoutInflater.from(activity)
            .inflate(com.ixdevex.icam.feat.device_feed.R.layout.dialog_voice_pet, null)

        // 设置宠物声音列表
        val recyclerView = contentView.findViewById<RecyclerView>(
            com.ixdevex.icam.feat.device_feed.R.id.voicePetRecyclerView
        )
        // The adapter is created only once and reused by every new popup, so it keeps pointing at
        // the shared voicePetItems list.
        if (voicePetAdapter == null) {
            voicePetAdapter = VoicePetAdapter(voicePetItems) { position ->
                onVoicePetItemClick(position, true)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = voicePetAdapter

        // Handles a stored click that came from landscape. The click is cleared only when its
        // source is landscape, so a stored portrait click stays in place.
        if (TGApplicationBase.getInstance().getGlobalObject(CLICK_TAG) != null) {
            val params = TGApplicationBase.getInstance().getGlobalObject(CLICK_TAG)
            val voiceClick = params as VoiceClick
            if (voiceClick.source == VoiceClickSource.VOICE_CLICK_LANDSCAPE) {
                TGLog.d(
                    TAG, "voiceClick:showPetDialog " +
                            "deliverPosition =" + voiceClick.position +
                            ",timeGap: " + (System.currentTimeMillis() - voiceClick.timeStamp)
                )
                // Matches on both id and description; if several items match, the last one wins.
                // -1 is left when nothing matches, which is harmless because boo is false and
                // nothing is indexed.
                var currentPosition = -1
                voicePetItems.forEachIndexed { i, voicePetItem ->
                    if (voiceClick.deviceBellBean.id == voicePetItem.deviceBell.id &&
                        voicePetItem.deviceBell.description == voiceClick.deviceBellBean.description
                    ) {
                        currentPosition = i
                    }
                }
                TGLog.d(
                    TAG, "voiceClick:showPetDialog " +
                            "currentPosition =" + currentPosition +
                            ",timeGap: " + (System.currentTimeMillis() - voiceClick.timeStamp)
                )
                onVoicePetItemClick(
                    currentPosition,
                    false,
                    System.currentTimeMillis() - voiceClick.timeStamp
                )
                TGApplicationBase.getInstance().removeGlobalObject(CLICK_TAG)
            }
        }

        // 创建 PopupWindow
        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false // 不占用焦点
        ).apply {
            // The popup neither takes focus nor closes on outside touches. It closes only through
            // the toggle, a tab change, a switch to landscape or onDestroyView.
            isOutsideTouchable = false
            isFocusable = false
        }

        // Slides the content up from one own height below its position, the reverse of the closing
        // animation.
        val animation =
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f
            )
        animation.duration = 100
        contentView.startAnimation(animation)

        // The popup is WRAP_CONTENT and has not been laid out yet, so it is measured unconstrained
        // to get the size needed for placement.
        contentView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val popupWidth = contentView.measuredWidth
        val popupHeight = contentView.measuredHeight

        // 计算弹窗应该显示的位置，使其在按钮上方居中
        val x = location[0] + (targetView.width - popupWidth) / 2
        // Centered above the button: a button at x=100, 60 wide, with a popup 200 wide gives x =
        // 100 + (60−200)/2 = 30. y puts the bottom edge 10dp above the button's top.
        val y = location[1] - popupHeight - getDp(10) // 在按钮上方，间距10dp

        // 显示弹窗
        popupWindow!!.showAtLocation(targetView, Gravity.NO_GRAVITY, x, y)
        viewBinding.voicePetButton.setImageResource(R.drawable.ic_pet_down)
        // The icon switches to ic_pet_down while the popup is open and back on any dismissal,
        // whatever the cause.
        popupWindow!!.setOnDismissListener {
            viewBinding.voicePetButton.setImageResource(R.drawable.ic_pet_voice)
        }

        viewBinding.voicePetText.text = getResStr(R.string.sound_pet_fold)
    }

    // ====================== 对外接口 ======================

    fun bindCamera(camera: Camera?) {
        // Always stored, so Init in onViewCreated can carry it. Once the fragment has been
        // created, the change is also forwarded to the ViewModel at once.
        this.camera = camera
        if (isCreated) {
            viewModel.sendViewIntent(FeederControlViewIntent.UpdateCamera(camera))
        }
    }

    fun setDeviceFeature(deviceFeature: DeviceFeature?) {
        this.deviceFeature = deviceFeature
        if (isCreated) {
            viewModel.sendViewIntent(FeederControlViewIntent.UpdateDeviceFeature(deviceFeature))
        }
    }

    fun showEmbeddedPtz(show: Boolean) {
        // Safe to call before the view exists or after it is gone; in that case the call does
        // nothing.
        if (isAdded() && getView() != null) {
            viewBinding.embeddedPtzPanel.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun triggerFeedNow() {
        viewModel.sendViewIntent(FeederControlViewIntent.TriggerFeedNowClick)
    }

    @Subscribe
    fun onEvent(event: TabChange) {
        // Closes the sound popup whenever the tab changes.
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
    }


    @Subscribe
    fun onEvent(params: VoiceClick) {
        // Only landscape clicks are handled. The matching index is passed with boo false, so no
        // new VoiceClick is posted and the event is never echoed back onto the bus.
        if (params.source == VoiceClickSource.VOICE_CLICK_LANDSCAPE) {
            var currentPosition = -1
            voicePetItems.forEachIndexed { i, voicePetItem ->
                if (params.deviceBellBean.id == voicePetItem.deviceBell.id &&
                    voicePetItem.deviceBell.description == params.deviceBellBean.description
                ) {
                    currentPosition = i
                }
            }
            onVoicePetItemClick(currentPosition, false)
        }
    }

    // ====================== 生命周期 ======================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens here and again in onViewCreated. The isRegistered check there
        // prevents a duplicate register, which EventBus rejects with an exception.
        isCreated = true
        EventBus.getDefault().register(this)
    }

    /**
     * The popup is positioned against the portrait button, so it is closed when the device turns
     * to landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (popupWindow != null) {
                popupWindow!!.dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment must be created through newInstance, or otherwise given this argument;
        // without it the !! throws.
        deviceItem = arguments?.getParcelable<DeviceItem>(ARG_DEVICE_ITEM)!!
        // onDestroyView unregisters, so a recreated view has to register again here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val allList = PetSoundModuleHelper.getSoundHelper().allList
        petVoiceList = allList

        // Sent before the listeners are attached. It hands over any camera and feature values that
        // arrived before creation.
        viewModel.sendViewIntent(
            FeederControlViewIntent.Init(camera, deviceFeature)
        )
        setupEnabledByOnLine()

        initVoicePetItems()

        setupListener()

        setViewVisibility()
    }

    private fun setViewVisibility() {
        viewBinding.voicePetButton.visibility =
            if (DeviceItemHelper.isNeedShowPetSound(deviceItem)) View.VISIBLE else View.GONE
        viewBinding.voicePetText.visibility =
            if (DeviceItemHelper.isNeedShowPetSound(deviceItem)) View.VISIBLE else View.GONE
    }

    /**
     * Reloads the sound list on each resume, so sounds changed elsewhere appear the next time the
     * popup is opened.
     */
    override fun onResume() {
        super.onResume()
        petVoiceList = PetSoundModuleHelper.getSoundHelper().allList
        initVoicePetItems()
    }

    override fun onDestroyView() {
        // The popup is dismissed and released before the base teardown, so its dismiss listener,
        // which touches viewBinding, runs while the view is still attached.
        popupWindow?.dismiss()
        popupWindow = null
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    // ====================== UiState / UiEffect ======================

    override fun onCollectUiState() {
        val uiState = viewModel.uiState
        // Each collector compares only its own fields, so its block runs on the first state and
        // then only when those fields change, not on every emission.
        uiState.distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
            .onEach {
                if (it.isLoading) showLoading()
                else hideLoading()
            }.launchWithLifecycle(getViewLifecycle())

        uiState.distinctUntilChanged { old, new -> old.deviceOnline == new.deviceOnline }
            .onEach {
                viewBinding.manualFeedContainer.alpha = if (it.deviceOnline) 1f else 0.4f
                setupConnectedActionButtons(it.deviceOnline)
            }.launchWithLifecycle(getViewLifecycle())

        // The picker is shown only when it is not already showing, so repeated true states do not
        // open it twice.
        uiState.distinctUntilChanged { old, new -> old.isFeedAmountPickerShowing == new.isFeedAmountPickerShowing }
            .onEach {
                if (!it.isFeedAmountPickerShowing) {
                    mFeedAmountPicker.tryDismiss()
                    return@onEach
                }
                if (!mFeedAmountPicker.isShowing()) {
                    mFeedAmountPicker.show(this)
                }
            }.launchWithLifecycle(getViewLifecycle())

        // The bounds are reapplied every time the maximum or the selection changes; the minimum is
        // always 1.
        uiState.distinctUntilChanged { old, new ->
            old.maxFeedAmount == new.maxFeedAmount && old.selectedAmount == new.selectedAmount
        }
            .onEach {
                mFeedAmountPicker.setMin(1)
                mFeedAmountPicker.setSelected(it.selectedAmount)
                mFeedAmountPicker.setMax(it.maxFeedAmount)
            }.launchWithLifecycle(getViewLifecycle())

        // Opening goes through the permission request. Closing stops recording and restores the
        // normal microphone background.
        uiState.distinctUntilChanged { old, new -> old.isVoiceCallOpened == new.isVoiceCallOpened }
            .onEach {
                if (it.isVoiceCallOpened) openVoiceCallSafety()
                else {
                    voiceCallListener?.onRecordStop()
                    viewBinding.microphoneButton.background = MICPHONE_NORMAL_BACKGROUND
                }
            }.launchWithLifecycle(getViewLifecycle())

        uiState.distinctUntilChanged { old, new -> old.supportTease == new.supportTease }
            .onEach {
                viewBinding.teaseButton.visibility = if (it.supportTease) View.VISIBLE else View.GONE
                viewBinding.teaseText.visibility = if (it.supportTease) View.VISIBLE else View.GONE
            }.launchWithLifecycle(getViewLifecycle())

        // The laser state is pushed before showing, so the dialog opens with the current laser
        // state, and later laser changes update it while it is open.
        uiState.distinctUntilChanged { old, new ->
            old.teaseDialogShowing == new.teaseDialogShowing && old.laserOn == new.laserOn
        }
            .onEach {
                if (it.teaseDialogShowing) {
                    mTeaseDialog.setLaserOn(it.laserOn)
                    if (!mTeaseDialog.isShowing()) {
                        mTeaseDialog.show(this)
                    }
                } else {
                    mTeaseDialog.tryDismiss()
                }
            }.launchWithLifecycle(getViewLifecycle())
    }

    override fun onCollectUiEffect() {
        // Each one-shot effect maps to one action: the records page, device settings, the
        // timing-task screen or a toast.
        viewModel.uiEffect.onEach { effect ->
            when (effect) {
                is FeederControlUiEffect.NavRecords -> TGBusiness.getAppModule()
                    .launchFeedRecords(requireContext(), effect.deviceItem)

                is FeederControlUiEffect.NavSetting -> TGBusiness.getAppModule()
                    .jump2DeviceSettingActivity(requireActivity(), effect.deviceItem, 1)

                is FeederControlUiEffect.NavTiming -> FeedTimingTasksActivity.start(
                    deviceItem = effect.deviceItem, feedConfig = effect.feedConfig
                )

                is FeederControlUiEffect.Toast -> {
                    showToast(effect.msg)
                }
            }
        }.launchWithLifecycle(getViewLifecycle())
    }

    companion object {
        val TAG: String = FeederControlFragment::class.java.simpleName
        private const val ARG_DEVICE_ITEM = "arg_device_item"

        /**
         * Stores the device item under ARG_DEVICE_ITEM, the key that onViewCreated reads back.
         */
        @JvmStatic
        fun newInstance(deviceItem: DeviceItem): FeederControlFragment {
            return FeederControlFragment().apply {
                arguments = bundleOf(ARG_DEVICE_ITEM to deviceItem)
            }
        }
    }
}
