/*
 * Runs one rewarded video advert at a time: it loads the advert, shows it for a host, grants at
 * most one reward per request and reports one result. The public calls and the advert callbacks
 * other than canShow do their work through Scheduler.execute, and timeouts run through
 * Scheduler.schedule. A generation counter goes up whenever an advert is created or disposed.
 * Callbacks, timeouts and deferred show steps keep the generation they began under and do nothing
 * once it has changed. show stores the request, then shows a ready advert or loads one, and
 * onLoaded hands off to showLoaded. Failures, timeouts and caught exceptions go through fail,
 * which resets state, disposes the advert and reports false.
 */
package com.tg.app.helper

class RewardVideoAdSession<H : Any>(
    private val scheduler: Scheduler,
    private val createAdvert: (H, Events) -> Advert<H>?,
    private val isHostValid: (H) -> Boolean,
    private val isEnabled: () -> Boolean,
    private val timeoutMs: () -> Long,
    private val errorText: (Error) -> String,
    private val log: (String) -> Unit = {}
) {
    // errorText turns each reason into the message given to the result callback. FAILED is also
    // used when a failure message is null or blank.
    enum class Error {
        DISABLED,
        UNAVAILABLE,
        BUSY,
        INVALID_HOST,
        TIMEOUT,
        FAILED
    }

    // The function that schedule returns must cancel the delayed block. stopTimeout invokes it.
    interface Scheduler {
        fun schedule(delay: Long, block: () -> Unit): () -> Unit
        fun execute(block: () -> Unit)
    }

    interface Events {
        fun canShow(): Boolean
        fun onLoaded()
        fun onShown()
        fun onClosed()
        fun onReward()
        fun onFailed(message: String?)
    }

    interface Advert<H : Any> {
        fun load(host: H, timeoutMs: Long)
        fun show(host: H)
        fun isReady(): Boolean
        fun close()
    }

    private var advert: Advert<H>? = null
    // Set when load starts a request. Cleared by onLoaded, by the isReady shortcut, by showLoaded
    // or by disposeAdvert.
    @Volatile var isLoading = false
        private set
    @Volatile var isShowing = false
        private set
    // Staleness token: any captured value that differs from it marks a dropped advert.
    private var generation = 0L
    // Goes up on each accepted show, so a deferred show step from an earlier request is ignored.
    private var requestSequence = 0L
    private var callback: ((Boolean, String?) -> Unit)? = null
    private var rewardAction: (() -> Unit)? = null
    private var pendingHost: H? = null
    private var pendingShow = false
    // True from the moment showLoaded hands showNow to the preparation until showNow actually
    // runs. Advert events are ignored during that time.
    private var preparingShow = false
    private var rewardGranted = false
    // Set by onShown. It turns off the show timeout, whose condition needs isShowing &&
    // !showStarted.
    private var showStarted = false
    // True while onClosed invokes the result callback. This blocks load, show and a second close
    // during that call.
    private var closing = false
    private var showPreparation: ((() -> Unit) -> Unit)? = null
    // stopTimeout raises this, so a block that still fires after cancellation sees a newer
    // sequence and does nothing.
    private var timeoutSequence = 0L
    private var cancelTimeout: (() -> Unit)? = null

    // Clears only the per-request fields. isShowing, showStarted, closing and the advert stay as
    // they are, so callers reset them separately.
    private fun clearRequest() {
        callback = null
        rewardAction = null
        showPreparation = null
        preparingShow = false
        pendingHost = null
        pendingShow = false
        rewardGranted = false
    }

    // The captured generation and sequence make the block fire only for this exact timeout. For
    // example, if it captured sequence 7 and a later stopTimeout moved it to 8, the block returns
    // without failing.
    private fun startTimeout(delay: Long) {
        stopTimeout()
        val currentGeneration = generation
        val currentSequence = timeoutSequence
        cancelTimeout = scheduler.schedule(delay) {
            if (currentGeneration == generation &&
                currentSequence == timeoutSequence &&
                (isLoading || (isShowing && !showStarted))
            ) {
                log("timeout generation=$currentGeneration isLoading=$isLoading isShowing=$isShowing")
                fail(errorText(Error.TIMEOUT))
            }
        }
    }

    private fun stopTimeout() {
        timeoutSequence++
        cancelTimeout?.invoke()
        cancelTimeout = null
    }

    // generation goes up before close is called, so every queued callback and timeout of the old
    // advert is already stale. An exception from close is logged and not passed on.
    private fun disposeAdvert() {
        generation++
        stopTimeout()
        isLoading = false
        val currentAdvert = advert
        advert = null
        currentAdvert?.let {
            try {
                it.close()
            } catch (error: Exception) {
                log("close failed: ${error.message}")
            }
        }
    }

    // The callback is read before clearRequest nulls it and is invoked last, after all state is
    // reset. This lets the callback start a new show.
    private fun fail(message: String?) {
        val currentCallback = callback
        clearRequest()
        disposeAdvert()
        isShowing = false
        showStarted = false
        closing = false
        currentCallback?.invoke(false, message?.takeIf { it.isNotBlank() } ?: errorText(Error.FAILED))
    }

    // Reuses the current advert. Otherwise it bumps generation for a new token. A null result from
    // createAdvert still consumes a generation and leaves advert null.
    private fun getAdvert(host: H): Advert<H>? {
        advert?.let { return it }
        generation++
        val token = generation
        val created = createAdvert(host, object : Events {
            // Callbacks from an advert that was disposed in the meantime are dropped.
            private fun deliver(action: () -> Unit) {
                scheduler.execute {
                    if (token == generation) {
                        action()
                    } else {
                        log("ignore stale callback generation=$token")
                    }
                }
            }

            // Answered synchronously from current state, not through deliver.
            override fun canShow(): Boolean {
                return token == generation &&
                    isShowing &&
                    !preparingShow &&
                    !closing &&
                    pendingHost?.let(isHostValid) == true
            }

            override fun onLoaded() {
                deliver {
                    log("loaded generation=$token pendingShow=$pendingShow isShowing=$isShowing")
                    isLoading = false
                    // A load timeout is stopped only when no show is running. While showing, the
                    // running timer belongs to showLoaded.
                    if (!isShowing) {
                        stopTimeout()
                    }
                    if (pendingShow && !isShowing && !closing) {
                        pendingHost?.let(::showLoaded)
                    }
                }
            }

            override fun onShown() {
                deliver {
                    if (isShowing && !preparingShow && !closing) {
                        showStarted = true
                        pendingShow = false
                        stopTimeout()
                    }
                }
            }

            override fun onReward() {
                deliver {
                    // rewardGranted limits the reward to one per request. A reward that arrives
                    // after cancel or close (callback null) is only logged.
                    if (isShowing && !preparingShow && !closing && callback != null && !rewardGranted) {
                        rewardGranted = true
                        rewardAction?.invoke()
                    } else {
                        log(
                            "ignore reward generation=$token " +
                                "isShowing=$isShowing closing=$closing " +
                                "hasCallback=${callback != null} " +
                                "rewarded=$rewardGranted"
                        )
                    }
                }
            }

            override fun onClosed() {
                deliver {
                    // closing also makes this callback return early on a second onClosed.
                    if (!isShowing || preparingShow || closing) return@deliver
                    stopTimeout()
                    closing = true
                    // These values are read before clearRequest wipes them, because the result and
                    // the preload both need them.
                    val host = pendingHost
                    val currentCallback = callback
                    val granted = rewardGranted
                    log("closed generation=$token rewarded=$granted")
                    clearRequest()
                    try {
                        currentCallback?.invoke(granted, null)
                    } finally {
                        // If the callback called close or fail, generation has moved. In that case
                        // the flags are left to that path and no preload is scheduled.
                        if (token == generation) {
                            isShowing = false
                            showStarted = false
                            closing = false
                            // Preload the next advert for the same host once the close has settled.
                            scheduler.schedule(0L) {
                                if (token == generation && host != null) preLoadNow(host)
                            }
                        }
                    }
                }
            }

            override fun onFailed(message: String?) {
                deliver {
                    fail(message)
                }
            }
        })
        advert = created
        return created
    }

    private fun load(host: H) {
        // Ignored while an advert is on screen or closing. onClosed schedules the next preload
        // instead.
        if (isShowing || closing) return
        try {
            val instance = getAdvert(host)
            if (instance == null) {
                fail(errorText(Error.UNAVAILABLE))
                return
            }
            if (instance.isReady()) {
                isLoading = false
                stopTimeout()
                if (pendingShow && pendingHost != null) {
                    showLoaded(requireNotNull(pendingHost))
                }
                return
            }
            if (isLoading) {
                log("reuse in-flight load generation=$generation")
                return
            }
            isLoading = true
            // Timeouts are at least 1 ms, so a configured 0 or negative value becomes 1.
            val appliedTimeout = timeoutMs().coerceAtLeast(1L)
            startTimeout(appliedTimeout)
            log("load generation=$generation timeout=$appliedTimeout")
            instance.load(host, appliedTimeout)
        } catch (error: Exception) {
            fail(error.message)
        }
    }

    private fun preLoadNow(host: H) {
        if (!isHostValid(host) || !isEnabled()) return
        if (isShowing || closing) {
            log("preLoad deferred until ad close")
            return
        }
        load(host)
    }

    private fun showLoaded(host: H) {
        // Acts only for a pending request, so a load finishing after cancel does not show
        // anything.
        if (!pendingShow || isShowing || closing) return
        if (!isHostValid(host)) {
            fail(errorText(Error.INVALID_HOST))
            return
        }
        val currentAdvert = advert
        if (currentAdvert == null) {
            fail(errorText(Error.UNAVAILABLE))
            return
        }
        pendingShow = false
        isLoading = false
        isShowing = true
        showStarted = false
        // This timer covers the preparation phase. If prepareBeforeShow never calls showNow, it
        // fails the request with TIMEOUT because isShowing is true and showStarted is false.
        startTimeout(timeoutMs().coerceAtLeast(1L))

        preparingShow = true
        val currentGeneration = generation
        val currentRequest = requestSequence
        val preparation = showPreparation
        showPreparation = null
        val showNow = {
            scheduler.execute {
                // Dropped if the advert was replaced, if a newer request exists, if the step
                // already ran, if the host object changed or if the request was cancelled.
                if (currentGeneration != generation ||
                    currentRequest != requestSequence ||
                    !preparingShow ||
                    pendingHost !== host ||
                    callback == null
                ) {
                    return@execute
                }
                preparingShow = false
                try {
                    if (!isHostValid(host)) {
                        fail(errorText(Error.INVALID_HOST))
                        return@execute
                    }
                    if (!isEnabled()) {
                        fail(errorText(Error.DISABLED))
                        return@execute
                    }
                    if (!currentAdvert.isReady()) {
                        fail(errorText(Error.UNAVAILABLE))
                        return@execute
                    }
                    val appliedTimeout = timeoutMs().coerceAtLeast(1L)
                    // Restarts the timer so the show gets a full timeout of its own, separate from
                    // the preparation time.
                    startTimeout(appliedTimeout)
                    currentAdvert.show(host)
                } catch (error: Exception) {
                    fail(error.message)
                }
            }
        }
        try {
            // The preparation receives showNow and decides when to invoke it. A synchronous throw
            // from it fails the request.
            if (preparation != null) preparation(showNow) else showNow()
        } catch (error: Exception) {
            fail(error.message)
        }
    }

    fun preLoad(host: H) {
        scheduler.execute { preLoadNow(host) }
    }

    fun show(
        host: H,
        onReward: () -> Unit,
        prepareBeforeShow: ((() -> Unit) -> Unit)? = null,
        result: (Boolean, String?) -> Unit
    ) {
        // Early rejections call result directly and leave no state behind.
        scheduler.execute {
            if (!isHostValid(host)) {
                result(false, errorText(Error.INVALID_HOST))
                return@execute
            }
            if (!isEnabled()) {
                result(false, errorText(Error.DISABLED))
                return@execute
            }
            // BUSY covers a pending request, an advert on screen or a close in progress.
            if (callback != null || isShowing || closing) {
                result(false, errorText(Error.BUSY))
                return@execute
            }
            pendingHost = host
            requestSequence++
            callback = result
            rewardAction = onReward
            showPreparation = prepareBeforeShow
            rewardGranted = false
            pendingShow = true
            try {
                val currentAdvert = getAdvert(host)
                if (currentAdvert == null) {
                    fail(errorText(Error.UNAVAILABLE))
                    return@execute
                }
                if (currentAdvert.isReady()) {
                    showLoaded(host)
                } else {
                    load(host)
                }
            } catch (error: Exception) {
                fail(error.message)
            }
        }
    }

    fun cancel(host: H) {
        scheduler.execute {
            // The host is matched by identity, so a cancel for an equal but different host object
            // does nothing.
            if (pendingHost !== host) return@execute
            log("cancel request generation=$generation isShowing=$isShowing rewarded=$rewardGranted")
            val showing = preparingShow
            clearRequest()
            // An advert already on screen is kept so its onClosed can still clear isShowing and
            // schedule a preload. Otherwise the advert is disposed. No result is reported on
            // cancel.
            if (!isShowing || showing) {
                disposeAdvert()
                isShowing = false
            }
        }
    }

    fun close() {
        scheduler.execute {
            // Unlike cancel, this reports false with a null message to any pending callback.
            val currentCallback = callback
            clearRequest()
            disposeAdvert()
            isShowing = false
            closing = false
            showStarted = false
            currentCallback?.invoke(false, null)
        }
    }

    val isReady: Boolean
        get() = advert?.isReady() == true && !isShowing
}
