/*
 * Decides when a home popup ad or interstitial may run without overlapping an app upgrade.
 * beginRequest returns a generation number. complete acts only on the current generation while a
 * request is in flight. Results from requests superseded by reset, beginUpgrade or a newer request
 * therefore come back as IGNORE.
 */
package com.tg.app.device_list

internal class HomeAdPriority {
    companion object {
        const val CHAT_DEVICE_LIST_PAGE = "chat_device_list_page"
    }

    private var generation = 0L
    var upgradePending = false
        private set
    var requestInFlight = false
        private set
    var popupPending = false
        private set
    var canShowInterstitial = false
        private set

    /**
     * If this is false, beginRequest throws IllegalStateException.
     */
    val canRequestPopup: Boolean
        get() = !upgradePending && !requestInFlight

    /**
     * On the chat device list only the page name decides. Elsewhere an interstitial needs
     * permission and no pending upgrade.
     */
    fun canShowOnPage(isChatDeviceList: Boolean, pageName: String? = null): Boolean =
        if (isChatDeviceList) {
            pageName == CHAT_DEVICE_LIST_PAGE
        } else {
            !upgradePending && canShowInterstitial
        }

    fun beginRequest(): Long {
        check(canRequestPopup) { "Upgrade or popup decision is still pending" }
        requestInFlight = true
        popupPending = false
        canShowInterstitial = false
        generation += 1
        return generation
    }

    fun beginUpgrade() {
        reset()
        upgradePending = true
    }

    fun complete(requestGeneration: Long, popupShowing: Boolean, alreadyShown: Boolean, inFeed: Boolean): Action {
        if (requestGeneration != generation || !requestInFlight) {
            return Action.IGNORE
        }
        requestInFlight = false
        // A showing popup blocks the interstitial. For example, popupShowing=false, inFeed=false
        // and alreadyShown=true returns NONE, but canShowInterstitial stays true.
        popupPending = popupShowing
        canShowInterstitial = !popupShowing
        return when {
            popupShowing -> Action.POPUP
            inFeed || !alreadyShown -> Action.INTERSTITIAL
            else -> Action.NONE
        }
    }

    fun finishUpgrade() {
        upgradePending = false
    }

    fun reset() {
        // Bumping the generation makes any outstanding request id stale.
        generation += 1
        upgradePending = false
        requestInFlight = false
        popupPending = false
        canShowInterstitial = false
    }

    fun restoreInterstitialPermission(allowed: Boolean) {
        reset()
        canShowInterstitial = allowed
    }

    /**
     * This reads none of the instance state. Any one of the three conditions makes it true.
     */
    fun canRequestFlutterInterstitial(upgrading: Boolean, popupShowing: Boolean, requestGeneration: Long?): Boolean =
        upgrading || popupShowing || requestGeneration != null

    enum class Action { IGNORE, POPUP, INTERSTITIAL, NONE }
}
