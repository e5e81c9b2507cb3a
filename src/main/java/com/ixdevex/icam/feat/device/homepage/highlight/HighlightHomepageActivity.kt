/*
 * Plays a highlight video passed in through the launching intent and lets the user save it to the
 * album, with the screen acting as a view over HighlightHomePageViewModel. User actions go one
 * way, as view intents sent to the view model (showDownload, DownloadVideo, HideDownload). Results
 * come back on a ui state flow, split into collectors that each react only when their own field
 * changes, and on a ui effect flow for one-off toasts and loading changes. The single lazily
 * created VideoView follows the activity lifecycle: it is paused, resumed and released with it.
 */
package com.ixdevex.icam.feat.device.homepage.highlight

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import androidx.activity.viewModels
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.common.ktx.parseColor
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog
import com.ixdevex.icam.core.widget.dialog.AppAlertDialogListener
import com.ixdevex.icam.core.widget.dialog.AppDialog
import com.ixdevex.icam.data.device_highlight.bean.HighLightBean
import com.ixdevex.icam.feat.device.databinding.ActivityHighlightPlayBinding
import com.ixdevex.icam.feat.device.homepage.highlight.view.DownloadTipsDialog
import com.ixdevex.icam.feat.device.homepage.highlight.view.StandardVideoController
import com.tg.appcommon.android.PermissionUtil
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import xyz.doikki.videoplayer.player.VideoView
import android.view.LayoutInflater

@AndroidEntryPoint
class HighlightHomepageActivity
    : Hilt_HighlightHomepageActivity<ActivityHighlightPlayBinding, HighlightHomePageViewModel>() {

    // Supplied by Hilt through the viewModels delegate, so the same instance outlives
    // configuration changes and owns the state this screen renders.
    override val viewModel: HighlightHomePageViewModel by viewModels()
    override val bindingInflater: (LayoutInflater) -> ActivityHighlightPlayBinding =
        ActivityHighlightPlayBinding::inflate

    // Holds the most recent progress dialog and stays non-null after dismissal, which the
    // isDownloading collector uses to tell whether a progress dialog was ever shown.
    private var downloadProgressDialog: AppDialog? = null

    // The overrides below for back press, pause, resume and destroy all act on this one instance.
    private val playerView by lazy { VideoView(this@HighlightHomepageActivity) }
    // Read from the intent in onCreate. Only its cover is used here, as the controller's cover
    // image, and it stays null if the extra is missing or of another type.
    private var highlight: HighLightBean? = null

    companion object {
        const val ARG_DATA = "arg_data"

        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), highlight: HighLightBean) {
            context.startActivity(
                Intent(context, HighlightHomepageActivity::class.java).apply {
                    putExtra(ARG_DATA, highlight)
                }
            )
        }
    }

    private fun setupListener() {
        viewBinding.downloadLayout.setOnClickListener {
            // Without legacy storage permission, the permission request runs first and the prompt
            // intent is sent only from its grant callback; the return keeps the same click from
            // also sending it directly.
            if (!PermissionUtil.isLegacyStoragePermissionGranted(this)) {
                val noticeTitle = getString(R.string.no_storage_permission_to_finish)
                val noticeContent = getString(R.string.enable_permission_storage)
                PermissionUtil(this).checkLegacyStoragePermission(
                    {
                        viewModel.sendViewIntent(HighlightHomepageViewIntent.showDownload)
                    },
                    noticeTitle,
                    noticeContent
                )
                return@setOnClickListener
            }
            viewModel.sendViewIntent(HighlightHomepageViewIntent.showDownload)
        }
    }

    private fun showDownloadAlert() {
        // Bottom-anchored and not cancelable, so the user must pick a button; each button
        // dismisses the dialog before sending its intent, with confirm sending DownloadVideo and
        // cancel sending HideDownload.
        val dialog = AppAlertDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setDimBehind(false)
            setGravity(Gravity.BOTTOM)

            setTitle(getString(R.string.donwload_to_alburm))
            setTitleGravity(Gravity.CENTER_HORIZONTAL)
            setMessageGravity(Gravity.CENTER_HORIZONTAL)
            setPositiveButtonText(getString(R.string.message_filter_submit))
            setPositionListener(object : AppAlertDialogListener {
                override fun onButtonClick(dialog: AppAlertDialog) {
                    dialog.dismiss()
                    viewModel.sendViewIntent(HighlightHomepageViewIntent.DownloadVideo)
                }
            })
            setNegativeButtonText(getString(R.string.brirolin_cancel))
            setNegativeListener(object : AppAlertDialogListener {
                override fun onButtonClick(dialog: AppAlertDialog) {
                    dialog.dismiss()
                    viewModel.sendViewIntent(HighlightHomepageViewIntent.HideDownload)
                }
            })
        }
        // Object is created but never used
        object {}
        dialog.show()
    }

    private fun showDownloadProgress() {
        // Each call builds a new DownloadTipsDialog and overwrites the field, so later dismiss
        // calls reach only the newest one. It can be cancelled with back, and the empty listener
        // does nothing on cancel.
        downloadProgressDialog = DownloadTipsDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(true)
            setDimBehind(false)
            setGravity(Gravity.BOTTOM)
            setOnCancelListener { }
        }
        downloadProgressDialog?.show()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // From API 33 the typed getParcelableExtra overload is used; older versions use the
        // untyped one with a safe cast, so a wrong type gives null instead of an exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            highlight = intent.getParcelableExtra(ARG_DATA,HighLightBean::class.java)
        } else {
            highlight = intent.getParcelableExtra<Parcelable>(ARG_DATA) as? HighLightBean
        }
        setStatusBarColor("#DDEDFE".parseColor)
        titleBar.background = null
        titleBar.setBackgroundColor("#DDEDFE".parseColor)
        // First access to playerView, which creates the VideoView and places it in the layout's
        // container.
        viewBinding.playerContainer.addView(playerView)
        setupListener()
    }

    override fun onCollectUiEffect() {
        // For one-off Loading effects, isFinish true dismisses the current progress dialog, and
        // any other value opens a new one.
        viewModel.uiEffect.onEach { uiEffect ->
            when (uiEffect) {
                is HighlightHomepageEffect.Toast -> showToast(uiEffect.msg)
                is HighlightHomepageEffect.Loading -> {
                    if (uiEffect.isFinish) {
                        downloadProgressDialog?.dismiss()
                    } else {
                        showDownloadProgress()
                    }
                }
            }
        }.launchInLifecycle(lifecycle)
    }

    @SuppressLint("SetTextI18n")
    override fun onCollectUiState() {
        // Only a changed playerUrl reaches this block. Each time, the URL is set, a fresh
        // controller is attached with the highlight cover and with time, lock button and bottom
        // progress hidden, and playback starts. For example, a state that only flips isDownloading
        // is filtered out here, so the video does not restart.
        viewModel.uiState.distinctUntilChanged { old, new -> old.playerUrl == new.playerUrl }.onEach {
            playerView.apply {
                setUrl(it.playerUrl)
                val controller = StandardVideoController(this@HighlightHomepageActivity)
                controller.addDefaultControlComponent("",false)
                controller.setTimeVisible(false)
                controller.isShowLockButton(false)
                controller.setCoverImage(highlight?.cover)
                controller.showBottomProgress(false)
                setVideoController(controller)
                start()
            }

        }.launchInLifecycle(lifecycle)

        // The dialog opens when isDownloading becomes true and is dismissed when it becomes false.
        viewModel.uiState.distinctUntilChanged { old, new -> old.isDownloading == new.isDownloading }
            .onEach {
                if (it.isDownloading){
                    showDownloadProgress()
                } else {
                    downloadProgressDialog?.dismiss()
                    // The toast is shown only when a progress dialog has been created at some
                    // point and the video reached the gallery. This keeps the initial false state
                    // and a failed download from reporting a finished one.
                    if (downloadProgressDialog != null && it.isSaved){
                        showToast(R.string.download_finish_go)
                    }
                }
            }.launchInLifecycle(lifecycle)

        // The alert opens when showDownload becomes true. Nothing happens when the flag returns to
        // false, since the dialog closes itself from either button.
        viewModel.uiState.distinctUntilChanged{ old, new -> old.showDownload == new.showDownload }
            .onEach {
                if (it.showDownload){  showDownloadAlert() }
            }.launchInLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged{ old, new -> old.title == new.title }
            .onEach {
                // Each text collector writes one state field straight into its TextView, and only
                // when that field changes.
                viewBinding.movieTitle.text = it.title
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged{ old, new -> old.deviceName == new.deviceName }
            .onEach {
                viewBinding.deviceNameText.text = it.deviceName
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged{ old, new -> old.dateTime == new.dateTime }
            .onEach {
                viewBinding.movieTime.text = it.dateTime
            }.launchWithLifecycle(lifecycle)

    }

    override fun onBackPressed() {
        // The player gets the back press first; only when it reports false does the activity
        // handle it normally.
        if (playerView?.onBackPressed() == false) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (viewBinding != null) {
            if (playerView != null){
                // Released before super.onDestroy, so the player frees its resources while the
                // activity is still in place.
                playerView?.release()
            }
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume mirror the activity, so playback stops while the screen is in the
        // background and continues when it returns.
        playerView?.pause()
    }

    override fun onResume() {
        super.onResume()
        playerView?.resume()
    }
}
