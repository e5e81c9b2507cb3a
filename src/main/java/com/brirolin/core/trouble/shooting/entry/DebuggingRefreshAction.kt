/*
 * Acts as a no-argument callback that refreshes the assistant's console and then, through a post
 * on the console list view, scrolls to the end if enabled.
 */
package com.brirolin.core.trouble.shooting.entry

internal class DebuggingRefreshAction(
    private val assistant: DebuggingAssistant
) : () -> Unit {

    override fun invoke() {
        runAndRefresh()
    }

    fun runAndRefresh() {
        assistant.refreshConsole()
        assistant.consoleListView.post {
            refreshDebuggingView(assistant)
        }
    }

    private fun refreshDebuggingView(assistant: DebuggingAssistant) {
        assistant.scrollToEndIfEnabled()
    }
}
