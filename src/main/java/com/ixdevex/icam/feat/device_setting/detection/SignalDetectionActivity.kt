/*
 * Shows the result of a device signal check in a coloured card, plays a muted live video preview
 * of the same device, and returns a completion flag to the caller. The view model drives the
 * screen. Its UI states either fill the result card or start, resume or pause the preview. Its one
 * effect releases the preview and finishes with RESULT_OK. The preview is a chain of DeviceFacade,
 * DeviceLiveMediaSource and DeviceMediaRender, held in nullable fields that setupVideoPreview
 * fills together and releasePreviewPlayer clears together. onPause and onResume pause and restart
 * that chain.
 */
package com.ixdevex.icam.feat.device_setting.detection

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.annotation.ColorInt
import androidx.core.util.Consumer
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.common.ktx.getDpf
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.feat.device_setting.databinding.ActivitySignalDetectionBinding
import com.noober.background.drawable.DrawableCreator
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.business.VideoChatContainer
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach
import com.ixdevex.icam.data.devicemanage.info.model.SignalStrength

@AndroidEntryPoint
class SignalDetectionActivity : Hilt_SignalDetectionActivity<ActivitySignalDetectionBinding, SignalDetectionViewModel>(),
    VideoChatContainer {
    companion object {
        const val TAG = "SignalDetectionActivity"

        /**
         * Starts the screen for a result with request code 1 and puts the device under
         * "arg_device_item". When no context is passed, the top activity from ActivityUtils is
         * used, looked up at call time. The caller reads "arg_tap_completed" from the result
         * intent.
         */
        @JvmStatic
        fun start(
            context: Activity = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem
        ) {
            context.startActivityForResult(
                Intent(context, SignalDetectionActivity::class.java).putExtra("arg_device_item", deviceItem),
                1
            )
        }
    }

    override val viewModel: SignalDetectionViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivitySignalDetectionBinding =
        ActivitySignalDetectionBinding::inflate

    /**
     * These fields make up one preview session. previewDeviceFacade being null marks "no session",
     * and startOrResumePreview returns early in that case.
     */
    private var previewDeviceFacade: DeviceFacade? = null
    private var previewMediaSource: DeviceLiveMediaSource? = null
    private var previewMediaRender: DeviceMediaRender? = null
    private var previewConnectStatusObserver: Consumer<ConnectStatus>? = null
    /**
     * Compared with the incoming device's uuid to decide whether setupVideoPreview can reuse the
     * current chain.
     */
    private var previewDeviceUuid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        setupListener()
    }

    override fun onPause() {
        // When finishing, the device is disconnected right away. Otherwise only playback stops,
        // and the facade stays connected so onResume can restart it.
        if (isFinishing) {
            releasePreviewPlayer("activity-onPause-finishing")
        } else {
            pausePreview("activity-onPause")
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Does nothing until a StartLoadVideo state has created the facade.
        startOrResumePreview("activity-onResume")
    }

    override fun onDestroy() {
        // If the chain was already released, the fields are null here. This call then only logs
        // and clears the preview container.
        releasePreviewPlayer("activity-onDestroy")
        super.onDestroy()
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach {
            when (it) {
                SignalDetectionUiEffect.Completed -> {
                    // Tearing down before finish means the later onPause and onDestroy releases
                    // find nothing left to do.
                    releasePreviewPlayer("complete-before-finish")
                    setResult(RESULT_OK, Intent().putExtra("arg_tap_completed", true))
                    finish()
                }
            }
        }.launchInLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        viewModel.uiState.onEach {
            when (it) {
                // Loading keeps the spinner only while the video cover is still showing, and hides
                // refresh with INVISIBLE so the layout does not shift.
                SignalDetectionUiState.Loading -> {
                    setContentState(
                        checkCover = true,
                        loadingText = getResStr(R.string.loading),
                        resultText = getResStr(R.string.device_signal_checking),
                        backgroundColor = getParseColor("#81E3B3"),
                        description = "",
                        hideRefresh = true,
                    )
                }

                is SignalDetectionUiState.Failed -> {
                    setContentState(
                        checkCover = false,
                        loadingText = "",
                        resultText = getResStr(R.string.device_signal_level_check_fail),
                        backgroundColor = Color.GRAY,
                        description = getResStr(R.string.device_signal_level_check_fail_desc),
                        hideRefresh = false,
                    )
                }

                is SignalDetectionUiState.Succeed -> {
                    // toInfo supplies the level title, card colour and description for the
                    // measured strength.
                    val info = it.result.toInfo()
                    setContentState(
                        checkCover = false,
                        loadingText = "",
                        resultText = info.result,
                        backgroundColor = info.backgroundColor,
                        description = info.description,
                        hideRefresh = false,
                    )
                }

                is SignalDetectionUiState.StartLoadVideo -> {
                    setupVideoPreview(it.deviceItem)
                }

                is SignalDetectionUiState.ResumeLoadVideo -> {
                    startOrResumePreview("ui-resume")
                }

                is SignalDetectionUiState.PauseLoadVideo -> {
                    pausePreview("ui-pause")
                }
            }
        }.launchInLifecycle(lifecycle)
    }

    private fun setupHeader() {
        statusBarColor = getParseColor("#DDEDFE")
        titleBar.setBackgroundColor(statusBarColor)
        titleBar.setTitle(getResStr(R.string.device_signal_delection))
    }

    private fun setupListener() {
        viewBinding.run {
            complete.setOnClickListener {
                viewModel.sendViewIntent(SignalDetectionViewIntent.CompletedClick)
            }

            refresh.setOnClickListener {
                viewModel.sendViewIntent(SignalDetectionViewIntent.RefreshClick)
            }
        }
    }

    private fun setupVideoPreview(deviceItem: DeviceItem) {
        // The chain is rebuilt when the device changes or no render exists yet. For example, a
        // second StartLoadVideo for the same uuid skips straight to showing the loading views and
        // resuming.
        val needRecreate = previewDeviceUuid != deviceItem.uuid || previewMediaRender == null
        if (needRecreate) {
            releasePreviewPlayer("setup-new-device")
            previewDeviceUuid = deviceItem.uuid

            // A null status is ignored. SUCCESS starts playback, and the three failure statuses
            // hide the spinner and its text but leave the cover in place. The view changes go
            // through runOnUiThread so they run on the UI thread whichever thread delivers the
            // status.
            previewConnectStatusObserver = Consumer<ConnectStatus> { status ->
                if (status == null) {
                    return@Consumer
                }
                TGLog.i(TAG, "[preview] connect status=${status.status}, uuid=${deviceItem.uuid}")
                when (status.status) {
                    Status.SUCCESS -> {
                        startPreviewPlayback("connect-success")
                    }

                    Status.FAILED,
                    Status.DISCONNECTED_BY_DEVICE,
                    Status.TOKEN_UNAVAILABLE -> {
                        runOnUiThread {
                            viewBinding.loading.visibility = View.GONE
                            viewBinding.loadingDescription.visibility = View.GONE
                        }
                    }

                    else -> Unit
                }
            }
            // The observer is registered before any connect call, which happens later in
            // startOrResumePreview, so the SUCCESS status that triggers playback is observed.
            previewDeviceFacade = DeviceFacade(deviceItem.uuid).also { facade ->
                facade.observeConnectStatus(previewConnectStatusObserver!!)
            }
            previewMediaSource = DeviceLiveMediaSource(previewDeviceFacade!!).apply {
                observeFirstFrameReceived {
                    TGLog.i(TAG, "[preview] first frame received uuid=${deviceItem.uuid}")
                }
            }
            // Cleared before attaching so the container holds only this render's view.
            viewBinding.previewContainer.removeAllViews()
            previewMediaRender = DeviceMediaRender(this, previewMediaSource!!).apply {
                mute(true)
                attach(viewBinding.previewContainer, createPreviewLayoutParams())
                // This is the only place the cover is set to GONE. From then on, setContentState
                // no longer shows the spinner, even for a Loading state.
                observeFirstFrameRendered {
                    runOnUiThread {
                        TGLog.i(TAG, "[preview] first frame rendered for ${deviceItem.uuid}")
                        viewBinding.cover.visibility = View.GONE
                        viewBinding.loading.visibility = View.GONE
                        viewBinding.loadingDescription.visibility = View.GONE
                    }
                }
            }
        }
        // Runs for both new and reused chains, so the cover and spinner show again until the next
        // rendered frame hides them.
        showPreviewLoading("setupVideoPreview")
        startOrResumePreview("setupVideoPreview")
    }

    private fun createPreviewLayoutParams() = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
        Gravity.CENTER
    )

    private fun showPreviewLoading(reason: String) {
        TGLog.i(TAG, "[preview] show loading, reason=$reason")
        viewBinding.cover.visibility = View.VISIBLE
        viewBinding.loading.visibility = View.VISIBLE
        viewBinding.loadingDescription.visibility = View.VISIBLE
    }

    /**
     * Resumes the render first. If the facade is already connected, playback starts at once.
     * Otherwise connect is requested, and playback starts later from the SUCCESS status in the
     * observer. Each failure is only logged.
     */
    private fun startOrResumePreview(reason: String) {
        val facade = previewDeviceFacade ?: return
        TGLog.i(TAG, "[preview] start/resume, reason=$reason, uuid=$previewDeviceUuid")
        runCatching { previewMediaRender?.resume() }
            .onFailure { TGLog.w(TAG, "[preview] resume failed: ${it.message}") }
        if (facade.connected()) {
            startPreviewPlayback(reason)
            return
        }
        runCatching { facade.connect() }
            .onFailure { TGLog.w(TAG, "[preview] connect failed: ${it.message}") }
    }

    /**
     * Enables frame production on the source before the render plays. Either call is skipped
     * silently when its field is null.
     */
    private fun startPreviewPlayback(reason: String) {
        TGLog.i(TAG, "[preview] start playback, reason=$reason, uuid=$previewDeviceUuid")
        runCatching { previewMediaSource?.enableProduce(true) }
            .onFailure { TGLog.w(TAG, "[preview] enableProduce(true) failed: ${it.message}") }
        runCatching { previewMediaRender?.play(true) }
            .onFailure { TGLog.w(TAG, "[preview] play(true) failed: ${it.message}") }
    }

    /**
     * Returns early when there is no chain. Otherwise it runs the reverse of startPreviewPlayback:
     * stop producing, stop playing, then pause the render, logging each failure without stopping
     * the others.
     */
    private fun pausePreview(reason: String) {
        if (previewMediaRender == null && previewMediaSource == null) {
            return
        }
        TGLog.i(TAG, "[preview] pause, reason=$reason, uuid=$previewDeviceUuid")
        runCatching { previewMediaSource?.enableProduce(false) }
            .onFailure { TGLog.w(TAG, "[preview] enableProduce(false) failed: ${it.message}") }
        runCatching { previewMediaRender?.play(false) }
            .onFailure { TGLog.w(TAG, "[preview] play(false) failed: ${it.message}") }
        runCatching { previewMediaRender?.pause() }
            .onFailure { TGLog.w(TAG, "[preview] pause failed: ${it.message}") }
    }

    /**
     * Fills the result card from one UI state: a rounded background in the given colour, the
     * texts, refresh visibility and the loading views.
     */
    private fun setContentState(
        checkCover: Boolean,
        loadingText: String,
        resultText: String,
        @ColorInt backgroundColor: Int,
        description: String,
        hideRefresh: Boolean,
    ) {
        viewBinding.run {
            resultContainer.background = DrawableCreator.Builder()
                .setSolidColor(backgroundColor)
                .setCornersRadius(getDpf(10))
                .build()
            this.resultText.text = resultText
            descriptionText.text = description
            refresh.visibility = if (hideRefresh) View.INVISIBLE else View.VISIBLE
            loadingDescription.text = loadingText
            // The spinner shows only if checkCover is true and the cover is still visible. For
            // example, Loading before the first rendered frame shows it, Loading after that frame
            // hides it, and Failed or Succeed always hide it.
            loading.visibility = if (checkCover && cover.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            // The loading text follows the spinner's visibility, so the two always appear
            // together.
            loadingDescription.visibility = if (loading.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }
    }

    /**
     * Pauses first, then removes the connect-status observer before disconnect, so that observer
     * gets no further statuses. All fields are nulled so the next setupVideoPreview rebuilds the
     * chain.
     */
    private fun releasePreviewPlayer(reason: String) {
        TGLog.i(TAG, "[preview] release, reason=$reason, uuid=$previewDeviceUuid, facade=$previewDeviceFacade")
        pausePreview("$reason-pause")
        previewDeviceFacade?.let { facade ->
            previewConnectStatusObserver?.let { observer ->
                runCatching { facade.unObserveConnectStatus(observer) }
                    .onFailure { TGLog.w(TAG, "[preview] unObserveConnectStatus failed: ${it.message}") }
            }
            runCatching { facade.disconnect() }
                .onFailure { TGLog.w(TAG, "[preview] disconnect failed: ${it.message}") }
        }
        previewMediaRender = null
        previewMediaSource = null
        previewConnectStatusObserver = null
        previewDeviceFacade = null
        previewDeviceUuid = null
        viewBinding.previewContainer.removeAllViews()
    }
}

/**
 * Maps each signal strength to its localized title, a card colour (weak red, medium yellow, strong
 * green) and a localized description. The when is exhaustive, so a new SignalStrength constant
 * needs a branch here before the code compiles.
 */
fun SignalStrength.toInfo(): SignalStrengthInfo = when (this) {
    SignalStrength.WEAK -> SignalStrengthInfo(
        getResStr(com.welveto.custom.R.string.device_signal_level_weak),
        Color.RED,
        getResStr(com.welveto.custom.R.string.device_signal_level_weak_desc)
    )

    SignalStrength.MEDIUM -> SignalStrengthInfo(
        getResStr(com.welveto.custom.R.string.device_signal_level_medium),
        Color.YELLOW,
        getResStr(com.welveto.custom.R.string.device_signal_level_medium_desc)
    )

    SignalStrength.STRONG -> SignalStrengthInfo(
        getResStr(com.welveto.custom.R.string.device_signal_level_strong),
        Color.GREEN,
        getResStr(com.welveto.custom.R.string.device_signal_level_strong_desc)
    )
}
