package com.ixdevex.icam.feat.device.homepage.highlight.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import xyz.doikki.videoplayer.controller.GestureVideoController
import xyz.doikki.videoplayer.player.VideoView
import java.util.Locale

/**
 * Player controller of the highlight page: a cover image until playback starts, a tap to play or
 * pause, the played/total time, a lock button and a thin progress bar along the bottom, each of
 * the last three switchable.
 */
class StandardVideoController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : GestureVideoController(context, attrs) {

    private val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val time = TextView(context).apply { setTextColor(Color.WHITE) }
    private val lock = ImageView(context).apply {
        setImageResource(android.R.drawable.ic_lock_lock)
        setOnClickListener { isLocked = !isLocked }
    }
    private val bottomProgress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    private var timeVisible = true
    private var lockButtonShown = true
    private var bottomProgressShown = true

    override fun getLayoutId(): Int = 0

    /** Adds the cover, time, lock button and bottom progress; title and isLive name the stream. */
    fun addDefaultControlComponent(title: String, isLive: Boolean) {
        addView(cover, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(time, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        addView(lock, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START))
        addView(bottomProgress, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // A live stream has no length to show.
        if (isLive) timeVisible = false
        refreshVisibility()
        setOnClickListener { mControlWrapper?.togglePlay() }
    }

    fun setTimeVisible(visible: Boolean) {
        timeVisible = visible
        refreshVisibility()
    }

    fun isShowLockButton(show: Boolean) {
        lockButtonShown = show
        refreshVisibility()
    }

    fun showBottomProgress(show: Boolean) {
        bottomProgressShown = show
        refreshVisibility()
    }

    fun setCoverImage(url: String?) {
        Glide.with(cover).load(url).into(cover)
    }

    private fun refreshVisibility() {
        time.visibility = if (timeVisible) View.VISIBLE else View.GONE
        lock.visibility = if (lockButtonShown) View.VISIBLE else View.GONE
        bottomProgress.visibility = if (bottomProgressShown) View.VISIBLE else View.GONE
    }

    override fun onPlayStateChanged(playState: Int) {
        super.onPlayStateChanged(playState)
        // The cover stays until the first frame plays and comes back when playback ends or fails.
        cover.visibility = when (playState) {
            VideoView.STATE_IDLE, VideoView.STATE_PREPARING, VideoView.STATE_PREPARED,
            VideoView.STATE_PLAYBACK_COMPLETED, VideoView.STATE_ERROR -> View.VISIBLE
            else -> View.GONE
        }
        if (playState == VideoView.STATE_PLAYING) startProgress() else if (playState == VideoView.STATE_PLAYBACK_COMPLETED) stopProgress()
    }

    override fun setProgress(duration: Int, position: Int) {
        super.setProgress(duration, position)
        bottomProgress.max = duration.coerceAtLeast(0)
        bottomProgress.progress = position
        time.text = "${format(position)}/${format(duration)}"
    }

    override fun onLockStateChanged(isLocked: Boolean) {
        super.onLockStateChanged(isLocked)
        lock.setImageResource(if (isLocked) android.R.drawable.ic_lock_lock else android.R.drawable.ic_lock_idle_lock)
    }

    private fun format(millis: Int): String {
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
