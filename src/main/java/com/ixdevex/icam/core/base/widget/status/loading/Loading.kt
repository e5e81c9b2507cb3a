package com.ixdevex.icam.core.base.widget.status.loading

/**
 * An interface representing a loading indicator.
 *
 * This interface provides methods to show, hide, and check the status of a loading indicator.
 */
interface Loading {

    /**
     * Shows the loading indicator with an optional message.
     *
     * @param message The message to be displayed along with the loading indicator. Defaults to an empty string.
     * @param delay The delay applied before showing the loading indicator.
     */
    fun showLoading(message: String = "", delay: Long)

    /**
     * Hides the loading indicator.
     *
     * @param delay The delay applied before hiding the loading indicator.
     */
    fun hideLoading(delay: Long)

    /**
     * Checks if the loading indicator is currently being shown.
     *
     * @return `true` if the loading indicator is showing, `false` otherwise.
     */
    fun isLoadingShowing(): Boolean
}
