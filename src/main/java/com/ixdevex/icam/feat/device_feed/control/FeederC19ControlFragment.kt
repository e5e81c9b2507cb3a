/*
 * Runs the feeder control panel. It turns taps, PTZ touches and picker and dialog results into
 * FeederControlViewIntent messages for FeederControlViewModel, and renders that view model's
 * uiState and uiEffect streams as views, dialogs and navigation. The device item comes from the
 * argument bundle built by newInstance, while the camera and device feature are pushed in through
 * bindCamera and setDeviceFeature. A pet-sound popup lists DeviceBellBean rows with a custom entry
 * forced to the front. Clicks there are stored globally and posted on EventBus, and clicks made in
 * landscape are matched back to this list. EventBus registration lasts from onViewCreated to
 * onDestroyView.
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zaldefen.view.PtzView
import com.zaldefen.view.RecordAudioView
import com.ixdevex.icam.core.base.ktx.addViewLifecycleObserver
import com.ixdevex.icam.core.base.ktx.viewLifecycle
import com.ixdevex.icam.core.common.event.TabChange
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.picker.NumberPicker
import com.ixdevex.icam.feat.device_feed.control.tease.OnTeaseDialogListener
import com.ixdevex.icam.feat.device_feed.control.tease.TeaseDialog
import com.ixdevex.icam.feat.device_feed.databinding.FragmentC19FeederControlBinding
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
import com.welveto.custom.R
import com.ixdevex.icam.feat.device_feed.R as DeviceFeedR
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.min

/**
 * The base class is given the binding and view-model types; viewBinding, viewLifecycle and the
 * onCollectUiState and onCollectUiEffect hooks overridden below are inherited from it.
 */
@AndroidEntryPoint
class FeederC19ControlFragment :
    Hilt_FeederC19ControlFragment<FragmentC19FeederControlBinding, FeederControlViewModel>() {

    companion object {
        val TAG: String = FeederC19ControlFragment::class.java.simpleName
        private const val ARG_DEVICE_ITEM = "arg_device_item"

        /**
         * Build the fragment only through this factory: onViewCreated force-unwraps the device
         * item from this bundle, so a fragment created without it crashes there.
         */
        @JvmStatic
        fun newInstance(deviceItem: DeviceItem): FeederC19ControlFragment {
            val args = Bundle().apply {
                putParcelable(ARG_DEVICE_ITEM, deviceItem)
            }
            return FeederC19ControlFragment().apply { arguments = args }
        }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentC19FeederControlBinding =
        FragmentC19FeederControlBinding::inflate

    // --- ViewModel ---
    override val viewModel: FeederControlViewModel by viewModels()

    // --- PTZ callbacks ---
    var onPtzControlTouchListener: PtzView.OnPtzControlTouchListener? = null
    /**
     * The tease listener is read at each dialog callback, so it may be set at any time;
     * onPtzControlTouchListener is read only once, in setupListener, so it must be assigned before
     * the view is created.
     */
    var onTeasePtzControlTouchListener: PtzView.OnPtzControlTouchListener? = null

    // --- Device context ---
    private var camera: Camera? = null
    /**
     * Both are kept so they can go out in the Init intent even when they were bound before the
     * view existed.
     */
    private var deviceFeature: DeviceFeature? = null
    /**
     * Set from the arguments in onViewCreated; anything that reads it earlier, including the lazy
     * tease dialog, throws.
     */
    private lateinit var deviceItem: DeviceItem

    // --- Pet voice ---
    private var popupWindow: PopupWindow? = null
    /**
     * Started once a voice call opens and microphone permission is granted; stopped when uiState
     * reports the call closed.
     */
    var voiceCallListener: RecordAudioView.IRecordAudioListener? = null
    private var catVoiceLayout: View? = null
    private var dogVoiceLayout: View? = null
    private var ringVoiceLayout: View? = null
    private var mouseVoiceLayout: View? = null
    private var voiceCustomLayout: View? = null
    /**
     * Created the first time the popup opens, around voicePetItems, and reused for every later
     * opening.
     */
    private var voicePetAdapter: VoicePetAdapter? = null
    /**
     * The raw bell list, reloaded from PetSoundModuleHelper in onViewCreated and on every
     * onResume.
     */
    private var petVoiceList: MutableList<DeviceBellBean> = ArrayList()
    private var canClickVoiceLayout: Boolean = true
    /**
     * Display rows derived from petVoiceList. This same instance is cleared and refilled rather
     * than replaced, so an existing adapter keeps reading the refilled rows.
     */
    private val voicePetItems = ArrayList<VoicePetItem>()

    /**
     * Gates bindCamera and setDeviceFeature, so intents reach the view model only after onCreate
     * has run.
     */
    private var isCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCreated = true
    }

    override fun onDestroyView() {
        // Dismissed before the view goes, so the popup anchored to voicePetButton does not outlive
        // its anchor.
        popupWindow?.dismiss()
        popupWindow = null
        super.onDestroyView()
        // Balances the register call in onViewCreated; each new view registers again, so this
        // pairing keeps one registration per view.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(msg: TabChange) {
        // A tab switch closes only the pet-sound popup; the amount picker and the tease dialog are
        // left to uiState.
        popupWindow?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each resume so bell changes made elsewhere appear, and the rows are rebuilt
        // right away.
        petVoiceList = PetSoundModuleHelper.getSoundHelper().allList
        initVoicePetItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Force-unwrapped: the arguments must come from newInstance.
        deviceItem = arguments?.getParcelable<DeviceItem>(ARG_DEVICE_ITEM)!!
        petVoiceList = PetSoundModuleHelper.getSoundHelper().allList
        // From here on, both onEvent handlers receive events until onDestroyView unregisters.
        EventBus.getDefault().register(this)

        // Push initial snapshot
        viewModel.sendViewIntent(FeederControlViewIntent.Init(camera, deviceFeature))

        // The mic and action buttons get their offline defaults, and the rows exist, before
        // listeners are attached and any popup can open.
        setupEnabledByOnLine()
        initVoicePetItems()
        setupListener()
        setViewVisibility()
    }

    // -------------------------------------------------------------------------
    // UiEffect collect
    // -------------------------------------------------------------------------
    override fun onCollectUiEffect() {
        // Each effect is handled once, either as a toast or as navigation to timing tasks, feed
        // records or device settings. Navigation uses the device item carried by the effect, not
        // the field.
        viewModel.uiEffect
            .onEach { effect ->
                when (effect) {
                    is FeederControlUiEffect.Toast -> {
                        showToast(effect.msg)
                    }
                    is FeederControlUiEffect.NavTiming -> {
                        FeedTimingTasksActivity.start(
                            deviceItem = effect.deviceItem,
                            feedConfig = effect.feedConfig
                        )
                    }
                    is FeederControlUiEffect.NavRecords -> {
                        TGBusiness.getAppModule().launchFeedRecords(requireContext(), effect.deviceItem)
                    }
                    is FeederControlUiEffect.NavSetting -> {
                        TGBusiness.getAppModule().jump2DeviceSettingActivity(
                            requireActivity(),
                            effect.deviceItem,
                            1
                        )
                    }
                }
            }
            .launchWithLifecycle(viewLifecycle)
    }

    // -------------------------------------------------------------------------
    // UiState collect
    // Each .distinctUntilChanged{} is independent to prevent cross-field interference.
    // -------------------------------------------------------------------------
    override fun onCollectUiState() {
        // Each collector below filters the same state stream on its own fields, so a change in one
        // field reruns only its own handler.
        val state = viewModel.uiState

        // isLoading → show/hide loading
        state.distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
            .onEach {
                if (it.isLoading) showLoading() else hideLoading()
            }
            .launchWithLifecycle(viewLifecycle)

        // deviceOnline → feed control alpha and connected action buttons
        state.distinctUntilChanged { old, new -> old.deviceOnline == new.deviceOnline }
            .onEach {
                // Offline dims the feed area to 40% opacity; the same flag enables or disables the
                // tease and pet buttons.
                viewBinding.feedControlContainer.alpha = if (it.deviceOnline) 1f else 0.4f
                setupConnectedActionButtons(it.deviceOnline)
            }
            .launchWithLifecycle(viewLifecycle)

        // isFeedAmountPickerShowing → mFeedAmountPicker.show() / dismiss()
        state.distinctUntilChanged { old, new -> old.isFeedAmountPickerShowing == new.isFeedAmountPickerShowing }
            .onEach {
                if (it.isFeedAmountPickerShowing) {
                    // Avoids a second show while the picker is already on screen.
                    if (!mFeedAmountPicker.isShowing()) {
                        mFeedAmountPicker.show(this)
                    }
                } else {
                    // This branch also runs for the first emitted state, before the picker was
                    // ever shown, and that first access creates the lazy picker.
                    mFeedAmountPicker.tryDismiss()
                }
            }
            .launchWithLifecycle(viewLifecycle)

        // maxFeedAmount / selectedAmount → update picker range
        state.distinctUntilChanged { old, new ->
            old.maxFeedAmount == new.maxFeedAmount && old.selectedAmount == new.selectedAmount
        }
            .onEach {
                // Reruns when either the max or the selected amount changes, and the lower bound
                // is always 1. Example: max 10 with selected 3 gives a range of 1..10 with 3
                // preselected.
                mFeedAmountPicker.setMin(1)
                mFeedAmountPicker.setSelected(it.selectedAmount)
                mFeedAmountPicker.setMax(it.maxFeedAmount)
            }
            .launchWithLifecycle(viewLifecycle)

        // isVoiceCallOpened → open/close voice call listener (business call via fragment)
        state.distinctUntilChanged { old, new -> old.isVoiceCallOpened == new.isVoiceCallOpened }
            .onEach {
                if (it.isVoiceCallOpened) {
                    // Opening asks for microphone permission first; recording starts only in the
                    // granted callback.
                    openVoiceCallSafety()
                } else {
                    // Closing stops recording and restores the normal mic background, with no
                    // permission check.
                    voiceCallListener?.onRecordStop()
                    viewBinding.microphoneButton.setBackground(MICPHONE_NORMAL_BACKGROUND)
                }
            }
            .launchWithLifecycle(viewLifecycle)

        state.distinctUntilChanged { old, new -> old.supportTease == new.supportTease }
            .onEach { _ -> viewBinding.run { } }
            .launchWithLifecycle(viewLifecycle)

        // teaseDialogShowing / laserOn → show/dismiss tease dialog
        state.distinctUntilChanged { old, new ->
            old.teaseDialogShowing == new.teaseDialogShowing &&
                old.laserOn == new.laserOn
        }
            .onEach {
                // The laser state is pushed on every change of either field, even while the dialog
                // is already showing, so its laser toggle follows uiState.
                if (it.teaseDialogShowing) {
                    mTeaseDialog.setLaserOn(it.laserOn)
                    if (!mTeaseDialog.isShowing()) {
                        mTeaseDialog.show(this)
                    }
                } else {
                    mTeaseDialog.tryDismiss()
                }
            }
            .launchWithLifecycle(viewLifecycle)
    }

    // -------------------------------------------------------------------------
    // Feed amount picker (lazy)
    // -------------------------------------------------------------------------
    private val mFeedAmountPicker: NumberPicker by lazy {
        // The picker only reports back: confirming sends the chosen amount, and any close sends a
        // disappear intent. Whether it is visible is decided by the isFeedAmountPickerShowing
        // collector.
        NumberPicker().apply {
            setTitle(getResStr(R.string.feed_copies_picker_title))
            setOnAffirmCallback { amount ->
                viewModel.sendViewIntent(FeederControlViewIntent.FeedAmountPickerAffirm(amount))
            }
            setOnDisappear {
                viewModel.sendViewIntent(FeederControlViewIntent.FeedAmountPickerDisappear)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Tease dialog (lazy)
    // -------------------------------------------------------------------------
    private val mTeaseDialog: TeaseDialog by lazy {
        // Built on first use from deviceItem, so it must not be touched before onViewCreated. Each
        // PTZ callback goes both to onTeasePtzControlTouchListener, if set, and to the view model.
        TeaseDialog(DeviceItemHelper.isSupportUniversalPtz(deviceItem)).apply {
            setOnTeaseDialogListener(object : OnTeaseDialogListener {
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

                override fun onPtzReset() {
                    // Reset reaches the host listener as a long command with the fixed direction
                    // value 35, and reaches the view model as PtzReset.
                    onTeasePtzControlTouchListener?.onLongCmd(35)
                    viewModel.sendViewIntent(FeederControlViewIntent.PtzReset)
                }

                override fun onLaserOnOffClick() {
                    viewModel.sendViewIntent(FeederControlViewIntent.LaserOnOffClick)
                }

                override fun onShakeClick() {
                    viewModel.sendViewIntent(FeederControlViewIntent.ShakeClick)
                }

                override fun onCircleClick() {
                    viewModel.sendViewIntent(FeederControlViewIntent.CircleClick)
                }
            })
            setOnDisappear {
                // Every close, by any means, is reported to the view model.
                viewModel.sendViewIntent(FeederControlViewIntent.TeaseDialogDisappear)
            }
        }
    }

    /**
     * Rebuilds the rows with exactly one custom entry first. Example: ids "3", "-2", "5" become
     * "-2", "3", "5", with "-2" relabelled as custom. If no id is negative, a new "-1" custom bean
     * is inserted at the front.
     */
    private fun initVoicePetItems() {
        voicePetItems.clear()
        // The reorder happens on a copy, so petVoiceList keeps its order, but the custom bean
        // itself is edited in place.
        val tempList = petVoiceList.toMutableList()
        var customBell: DeviceBellBean? = null
        var customIndex = -1
        for (i in tempList.indices) {
            try {
                // Null ids are skipped by continue and non-numeric ids by the catch; because of
                // the break, only the first negative id is taken as the custom entry.
                val id = tempList[i].id?.toInt() ?: continue
                if (id < 0) {
                    customBell = tempList[i]
                    customIndex = i
                    customBell.description = getResStr(R.string.voice_custom)
                    break
                }
            } catch (_: NumberFormatException) {
            }
        }

        // A found custom bean gets the custom icon and is moved from its index to position 0.
        if (customBell != null) {
            customBell.iconResourceId = R.drawable.ic_ziding
            tempList.removeAt(customIndex)
            tempList.add(0, customBell)
        } else {
            // When no negative id exists, a placeholder custom bean with id "-1" is made so the
            // first row is always the custom entry.
            val newCustom = DeviceBellBean("-1", "", getResStr(R.string.voice_custom))
            newCustom.iconResourceId = R.drawable.ic_ziding
            tempList.add(0, newCustom)
        }

        // Each row starts unselected and keeps its bean, so later clicks can be matched by id and
        // description.
        for (bell in tempList) {
            voicePetItems.add(
                VoicePetItem(
                    bell.iconResourceId,
                    bell.description,
                    bell.name,
                    false,
                    bell
                )
            )
        }
    }

    /**
     * Only a true shouldResume records the click. The click is stored under CLICK_TAG for the
     * other orientation to read, and posted on EventBus tagged as a portrait click, so this
     * fragment's own landscape-only handler ignores it.
     */
    private fun onVoicePetItemClick(position: Int, shouldResume: Boolean, timeGap: Long = 10000) {
        if (shouldResume) {
            val voiceClick = VoiceClick(
                System.currentTimeMillis(),
                position,
                VoiceClickSource.VOICE_CLICK_PORTRAIT,
                voicePetItems[position].deviceBell
            )
            TGApplicationBase.getInstance().putGlobalObject(CLICK_TAG, voiceClick)
            EventBus.getDefault().post(voiceClick)
            TGLog.d(TAG, "voiceClick  fromFeederControlFragment: onVoicePetItemClick = $voiceClick")
        }
    }

    /**
     * RECORD_AUDIO is requested on every opening. The recorder starts and the mic shows its
     * selected background only in onGranted; a denial just shows a toast.
     */
    private fun openVoiceCallSafety() {
        XXPermissions.with(requireActivity())
            .permission("android.permission.RECORD_AUDIO")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    voiceCallListener?.onRecordStart()
                    viewBinding.microphoneButton.setBackground(MICPHONE_SELECTED_BACKGROUND)
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    showToast(R.string.audio_permission_deny)
                }
            })
    }

    // -------------------------------------------------------------------------
    // UI helpers
    // -------------------------------------------------------------------------
    private fun setViewVisibility() {
        viewBinding.run {
            // The pet-sound controls depend on the device item, while the tease controls are
            // always shown.
            voicePetButton.setVisibility(if (DeviceItemHelper.isNeedShowPetSound(deviceItem)) View.VISIBLE else View.GONE)
            voicePetText.setVisibility(if (DeviceItemHelper.isNeedShowPetSound(deviceItem)) View.VISIBLE else View.GONE)
            teaseButton.setVisibility(View.VISIBLE)
            teaseText.setVisibility(View.VISIBLE)
        }
    }

    private fun setupEnabledByOnLine() {
        viewBinding.run {
            // The mic is enabled only when the device is online and is_open equals 1.
            val enabled = if (deviceItem.isOnline) deviceItem.is_open == 1 else false
            microphoneButton.isEnabled = enabled
            // The tease and pet buttons start disabled; the deviceOnline collector enables them
            // later.
            setupConnectedActionButtons(false)
        }
    }

    /**
     * Applies one enabled flag and a matching alpha, 1 or 0.4, to both the tease and pet buttons.
     */
    private fun setupConnectedActionButtons(enabled: Boolean) {
        viewBinding.teaseButton.isEnabled = enabled
        viewBinding.voicePetButton.isEnabled = enabled
        val alpha = if (enabled) 1f else 0.4f
        viewBinding.teaseButton.alpha = alpha
        viewBinding.voicePetButton.alpha = alpha
    }

    // -------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------
    private fun setupListener() {
        // Tied to the view lifecycle, so every pause of the view sends OnPause.
        addViewLifecycleObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                viewModel.sendViewIntent(FeederControlViewIntent.OnPause)
            }
        })

        viewBinding.run {
            // The current onPtzControlTouchListener is passed once here and again to feedControl
            // below; a listener assigned later reaches neither.
            embeddedPtz.setOnPtzControlTouchListener(onPtzControlTouchListener)
            // Fits the square PTZ into the panel minus side and vertical margins, capped at 180
            // dp. Example at density 1: a 400x300 panel gives 304 and 276, the smaller is 276, and
            // the cap makes it 180.
            embeddedPtzPanel.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
                val availableWidth = right - left - getDp(96)
                val availableHeight = bottom - top - getDp(24)
                val size = min(availableWidth, availableHeight)
                    .coerceAtMost(getDp(180))
                    .coerceAtLeast(0)
                // Zero sizes are skipped, and params are written only when they differ. Assigning
                // layoutParams triggers another layout pass, and so fires this listener again.
                if (size > 0 &&
                    (embeddedPtz.layoutParams.width != size || embeddedPtz.layoutParams.height != size)
                ) {
                    embeddedPtz.layoutParams = embeddedPtz.layoutParams.apply {
                        width = size
                        height = size
                    }
                }
            }
            closeEmbeddedPtz.setOnClickListener {
                showEmbeddedPtz(false)
            }

            feedControlContainer.setOnClickListener {
                viewModel.sendViewIntent(FeederControlViewIntent.ManualFeedingClick)
            }

            teaseButton.setOnClickListener {
                viewModel.sendViewIntent(FeederControlViewIntent.SettingButtonClick)
            }

            microphoneButton.setOnClickListener {
                viewModel.sendViewIntent(FeederControlViewIntent.MicrophoneButtonClick)
            }

            voicePetButton.setOnClickListener {
                // Taps are ignored while the device item reports offline. A tap while the popup is
                // open closes it through showPetDialog's toggle.
                if (deviceItem.isOnline) {
                    showPetDialog()
                }
            }

            feedControl.setOnPtzControlTouchListener(onPtzControlTouchListener)
        }
    }

    /**
     * Toggles the pet-sound popup. An open popup slides out and closes; otherwise a new popup is
     * built above the pet button and any pending landscape click is consumed first.
     */
    private fun showPetDialog() {
        // Returns early when no live activity can host the popup.
        if (activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) {
            return
        }
        // If popup already showing, animate-dismiss it
        if (popupWindow != null && popupWindow!!.isShowing) {
            viewBinding.voicePetText.text = getResStr(R.string.sound_pet)
            val contentView = popupWindow!!.contentView
            // Slides the content down by its own height over 100 ms and dismisses only when the
            // animation ends; the dismiss listener then restores the pet icon.
            val slideOut: Animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f
            ).apply {
                duration = 100
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        popupWindow?.dismiss()
                    }
                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
            contentView.startAnimation(slideOut)
            return
        }

        val viewPos = IntArray(2)
        viewBinding.voicePetButton.getLocationInWindow(viewPos)

        // The popup view is inflated fresh on every opening; only the adapter is reused.
        val root = LayoutInflater.from(activity).inflate(DeviceFeedR.layout.dialog_voice_pet, null)
        val recyclerView = root.findViewById<RecyclerView>(DeviceFeedR.id.voicePetRecyclerView)

        if (voicePetAdapter == null) {
            voicePetAdapter = VoicePetAdapter(voicePetItems) { position ->
                onVoicePetItemClick(position, true)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = voicePetAdapter

        // A landscape click saved under CLICK_TAG is matched to a row by id and description, with
        // the last match winning, then removed so it is consumed once.
        if (TGApplicationBase.getInstance().getGlobalObject(CLICK_TAG) != null) {
            val dblClick = TGApplicationBase.getInstance().getGlobalObject(CLICK_TAG) as VoiceClick
            if (dblClick.source == VoiceClickSource.VOICE_CLICK_LANDSCAPE) {
                TGLog.d(
                    TAG,
                    "voiceClick:showPetDialog deliverPosition =" + dblClick.position + ",timeGap: " +
                        (System.currentTimeMillis() - dblClick.timeStamp)
                )
                var currentPosition = -1
                for (i in voicePetItems.indices) {
                    val item = voicePetItems[i]
                    if (dblClick.deviceBellBean.id == item.deviceBell.id &&
                        item.deviceBell.description == dblClick.deviceBellBean.description
                    ) {
                        currentPosition = i
                    }
                }
                TGLog.d(
                    TAG,
                    "voiceClick:showPetDialog currentPosition =" + currentPosition + ",timeGap: " +
                        (System.currentTimeMillis() - dblClick.timeStamp)
                )
                onVoicePetItemClick(
                    currentPosition,
                    false,
                    System.currentTimeMillis() - dblClick.timeStamp
                )
                TGApplicationBase.getInstance().removeGlobalObject(CLICK_TAG)
            }
        }

        // The popup is neither focusable nor outside-touchable, so taps elsewhere leave it open.
        // It closes through the toggle, a tab change, a landscape rotation or view teardown.
        popupWindow = PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow!!.isOutsideTouchable = false
        popupWindow!!.isFocusable = false

        // Slide-in animation
        val slideIn = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f
        ).apply { duration = 100 }
        // Slides up into place from one own height below, over 100 ms.
        root.startAnimation(slideIn)

        // Measure
        root.measure(0, 0)
        // Zero measure specs mean unspecified, so the content reports its natural size for
        // positioning.
        val contentWidth = root.measuredWidth
        val contentHeight = root.measuredHeight

        // Anchor above the pet button
        val anchorX = viewPos[0] + (viewBinding.voicePetButton.width - contentWidth) / 2
        // With the button at x 100, width 60 and a content width of 200, x becomes 100 + (60 -
        // 200) / 2 = 30, centring the popup; y puts its bottom 10 dp above the button's top.
        val anchorY = viewPos[1] - contentHeight - getDp(10)
        popupWindow!!.showAtLocation(viewBinding.voicePetButton, Gravity.NO_GRAVITY, anchorX, anchorY)

        // The icon and label switch to the folded state; any dismiss restores the icon.
        viewBinding.voicePetButton.setImageResource(R.drawable.ic_pet_down)
        popupWindow!!.setOnDismissListener {
            viewBinding.voicePetButton.setImageResource(R.drawable.ic_pet_voice)
        }
        viewBinding.voicePetText.text = getResStr(R.string.sound_pet_fold)
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /** Stores the camera and forwards it to the view model once created. */
    fun bindCamera(camera: Camera?) {
        // Before onCreate the camera is only stored, and reaches the view model through the Init
        // intent in onViewCreated.
        this.camera = camera
        if (isCreated) {
            viewModel.sendViewIntent(FeederControlViewIntent.UpdateCamera(camera))
        }
    }

    /** Stores the device feature and forwards it to the view model once created. */
    fun setDeviceFeature(deviceFeature: DeviceFeature?) {
        this.deviceFeature = deviceFeature
        if (isCreated) {
            viewModel.sendViewIntent(FeederControlViewIntent.UpdateDeviceFeature(deviceFeature))
        }
    }

    /** Toggles the embedded PTZ overlay panel inside this page. */
    fun showEmbeddedPtz(show: Boolean) {
        // Ignored while there is no view, so callers may invoke it at any point in the lifecycle.
        if (!isAdded || view == null) return
        viewBinding.embeddedPtzPanel.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Triggers an immediate manual feed. */
    fun triggerFeedNow() {
        viewModel.sendViewIntent(FeederControlViewIntent.TriggerFeedNowClick)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        // Only a switch to landscape closes the pet popup; returning to portrait does not reopen
        // it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupWindow?.dismiss()
        }
    }

    @Subscribe
    fun onEvent(voiceClick: VoiceClick) {
        // Only landscape clicks are handled. The row index is found as in showPetDialog, with the
        // last match winning and -1 when nothing matches.
        if (voiceClick.source == VoiceClickSource.VOICE_CLICK_LANDSCAPE) {
            var currentPosition = -1
            for (i in voicePetItems.indices) {
                val voicePetItem = voicePetItems[i]
                if (voiceClick.deviceBellBean.id == voicePetItem.deviceBell.id &&
                    voicePetItem.deviceBell.description == voiceClick.deviceBellBean.description
                ) {
                    currentPosition = i
                }
            }
            onVoicePetItemClick(currentPosition, false)
        }
    }
}
