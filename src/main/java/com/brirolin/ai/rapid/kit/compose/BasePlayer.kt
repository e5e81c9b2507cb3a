/*
 * Runs one MediaPlayer per video channel, fed by StreamInterface sources that subclasses create.
 * setupStream must run first. It builds the main player, which has audio on and forwards
 * render-state and timestamp events to the listener fields. It then adds one extra player per list
 * entry; each is bound to the main player and fed from either the primary stream or a single
 * shared secondary stream. start, stop and destroy then walk players and streams, guarded by the
 * initialized and started flags. Per-player operations find their player by index and report
 * failure when the index is out of range.
 */
package com.brirolin.ai.rapid.kit.compose

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.brirolin.ai.rapid.kit.media.MediaPlayer
import com.brirolin.ai.rapid.kit.media.StreamInterface
import kotlin.math.min

/**
 * 播放器基类
 *
 * 提供多路流管理、播放控制、录制截图等通用能力
 */
abstract class BasePlayer(val activity: Activity) {

    /**
     * 渲染状态回调
     */
    var renderStateListener: ((state: MediaPlayer.RenderState) -> Unit)? = null

    /**
     * 时间戳更新回调
     */
    var utsListener: ((uts: Long) -> Unit)? = null

    /**
     * 每路一个播放器，第一个为主播放器
     */
    val players: MutableList<MediaPlayer> = mutableListOf()

    /**
     * Each distinct stream appears here once, even when several players read from it, so start,
     * stop and destroy reach each stream exactly once.
     */
    val streams: MutableList<StreamInterface> = mutableListOf()
    var initialized: Boolean = false
    var started: Boolean = false

    /**
     * Mute is read from and applied to the main player only; with no players it reads false and
     * writes are dropped.
     */
    var isMute: Boolean
        get() = players.firstOrNull()?.isMute() ?: false
        set(value) {
            players.firstOrNull()?.mute(value)
        }

    abstract fun createPrimaryStream(): StreamInterface?
    abstract fun createSecondaryStream(): StreamInterface?

    open fun setupSingleStream() {
        setupStream()
    }

    open fun setupDualStream() {
        // The single true entry adds one player fed from primary.provider(1); the triple variant
        // adds providers 1 and 2 of the primary stream.
        setupStream(listOf(true))
    }

    open fun setupTripleStream() {
        setupStream(listOf(true, true))
    }

    /**
     * Each element adds one extra player: true feeds it from the primary stream, false from the
     * shared secondary stream. It is a no-op once initialized, so calling it again requires
     * destroy first.
     */
    fun setupStream(useSharedChannel: List<Boolean> = emptyList()) {
        if (initialized) {
            return
        }
        val mainPlayer = MediaPlayer.create(activity).apply {
            // 主播放器，启用音频
            enableAout(true)
            // The listener fields are read when each event fires, so listeners assigned after
            // setup still receive events.
            setRenderStateListener { state ->
                this@BasePlayer.renderStateListener?.invoke(state)
            }
            setUtsListener { uts ->
                this@BasePlayer.utsListener?.invoke(uts)
            }
        }
        players.add(mainPlayer)

        // If createPrimaryStream returns null, the main player is never prepared, yet initialized
        // still becomes true.
        val primary = createPrimaryStream()?.apply {
            streams.add(this)
            mainPlayer.prepare(this.provider(0))
        }
        var secondary: StreamInterface? = null
        useSharedChannel.withIndex().forEach { (index, usePrimary) ->
            val stream = if (usePrimary) {
                primary
            } else {
                // 无论多少路小流，都用同一个
                secondary ?: createSecondaryStream()?.also {
                    streams.add(it)
                    secondary = it
                }
            }
            val sessionPlayer = MediaPlayer.create(activity).apply {
                // 其余播放器，不启用音频
                enableAout(false)
                bindPrimaryPlayer(mainPlayer)
                stream?.let {
                    // The provider index equals the player's position in players. For example,
                    // listOf(true, false) gives player 1 primary.provider(1) and player 2
                    // secondary.provider(2).
                    prepare(it.provider(index + 1))
                }
            }
            players.add(sessionPlayer)
        }
        initialized = true
    }


    open fun start() {
        if (!initialized) {
            return
        }
        // Players are started before streams; stop uses the same order.
        players.forEach {
            it.start()
        }
        streams.forEach {
            it.start()
        }
        started = true
    }

    fun texture(playerIndex: Int = 0): View? {
        return players.getOrNull(playerIndex)?.texture()
    }

    fun attach(vararg containers: ViewGroup) {
        if (players.isEmpty() || containers.isEmpty()) {
            return
        }
        // Players and containers are paired by position and any surplus on either side is ignored;
        // with 3 players and 2 containers, only players 0 and 1 are attached.
        val min = min(players.size, containers.size)
        for (i in 0 until min) {
            val player = players[i]
            // A player without a texture view is skipped, and its container keeps its current
            // children.
            val view = player.texture() ?: continue
            // Removing the view from its old parent and adding it to the container go through
            // runOnUiThread. That call runs immediately on the UI thread and otherwise queues the
            // work.
            view.parent?.let {
                activity.runOnUiThread {
                    (it as ViewGroup).removeView(view)
                }
            }
            val viewGroup = containers[i]
            viewGroup.removeAllViews()
            activity.runOnUiThread {
                viewGroup.addView(
                    view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

    /**
     * 渲染状态回调
     */
    fun onRenderStateUpdate(listener: (state: MediaPlayer.RenderState) -> Unit) {
        this.renderStateListener = listener
    }

    /**
     * 时间戳更新回调
     */
    fun onUtsUpdate(listener: (uts: Long) -> Unit) {
        this.utsListener = listener
    }

    fun state(): MediaPlayer.RenderState {
        // With no players this reports BUFFERING.
        return players.firstOrNull()?.state() ?: MediaPlayer.RenderState.BUFFERING
    }

    open fun stop() {
        // No-op unless start ran; clearing started makes a repeated stop do nothing.
        if (!started) {
            return
        }
        players.forEach {
            it.stop()
        }
        streams.forEach {
            it.stop()
        }
        started = false
    }

    open fun destroy() {
        if (!initialized) {
            return
        }
        // Each player's view is detached from its parent before the player is released. Streams
        // are destroyed afterwards, and clearing both lists plus initialized lets setupStream run
        // again.
        players.forEach { player ->
            val v = player.texture()
            val parent = v?.parent
            parent?.let {
                activity.runOnUiThread {
                    (it as ViewGroup).removeView(player.texture())
                }
            }
            player.release()
        }
        players.clear()
        streams.forEach {
            it.destroy()
        }
        streams.clear()
        initialized = false
    }

    fun capture(playerIndex: Int = 0, completion: (result: Boolean) -> Unit) {
        val player = players.getOrNull(playerIndex)
        // An out-of-range index reports false at once; otherwise the player's own result is passed
        // through.
        if (player == null) {
            completion.invoke(false)
            return
        }
        player.capture(completion)
    }

    fun captureToFile(playerIndex: Int = 0): String? {
        return players.getOrNull(playerIndex)?.captureToFile()
    }

    open fun setSpeed(speed: ReplaySpeed) {
        // Speed control is unavailable unless a subclass overrides this; getSpeed then always
        // reports X1.
        throw UnsupportedOperationException("Not supported")
    }

    open fun getSpeed(): ReplaySpeed = ReplaySpeed.X1

    fun startRecord(playerIndex: Int = 0): Boolean {
        // Returns false when no player exists at the index.
        return players.getOrNull(playerIndex)?.startRecord() ?: false
    }

    fun stopRecord(playerIndex: Int = 0, completion: ((result: Boolean) -> Unit)) {
        val player = players.getOrNull(playerIndex)
        // 只回调是否成功，不暴露路径
        if (player == null) {
            completion.invoke(false)
            return
        }
        // A non-null result from the player counts as success.
        player.stopRecord { result ->
            completion.invoke(result != null)
        }
    }

    fun stopRecordToFile(playerIndex: Int = 0): String? {
        return players.getOrNull(playerIndex)?.stopRecordToFile()
    }
}
