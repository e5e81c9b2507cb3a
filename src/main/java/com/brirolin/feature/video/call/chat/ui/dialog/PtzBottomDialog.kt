/*
 * Hosts the PtzControlView in a bottom sheet and relays its touch commands to an outside listener.
 * Short and stop commands pass straight through after clearing any pending long command. Each long
 * command is held for 200 ms on the main thread before reaching the listener, so a short or stop
 * command arriving first cancels it. Only one long command is pending at a time, and detaching the
 * fragment drops it.
 */
package com.brirolin.feature.video.call.chat.ui.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welveto.custom.R
import com.zaldefen.view.PtzControlView
import com.zaldefen.view.PtzView
import com.ixdevex.icam.core.widget.dialog.BottomDialogFragment

class PtzBottomDialog : BottomDialogFragment(), PtzView.OnPtzControlTouchListener {

    /**
     * Set by the caller; while it is null, every command is dropped.
     */
    var onPtzControlTouchListener: PtzView.OnPtzControlTouchListener? = null

    private var cmdRunnable: CmdRunnable? = null
    private val cmdHandler = Handler(Looper.getMainLooper())
    private lateinit var ptzView: PtzControlView
    private lateinit var closeView: View

    override fun createView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(com.brirolin.module.device.call.R.layout.fragment_ptz_dialog, parent, false)
        closeView = view.findViewById(com.brirolin.module.device.call.R.id.close)
        ptzView = view.findViewById(com.brirolin.module.device.call.R.id.ptz)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeView.setOnClickListener { dismiss() }
        closeView.isClickable = true
        setupPtzView()
    }

    override fun onDetach() {
        super.onDetach()
        cancelLongCmd()
    }

    private fun setupPtzView() {
        ptzView.isClickable = true
        ptzView.setLandscape(true)
        ptzView.setImageView(R.mipmap.ptz_control_bg_land)
        ptzView.setOnPtzControlTouchListener(this)
    }

    private fun cancelLongCmd() {
        // Copied to a local so that the null check and the removal use the same reference.
        val cmdRunnable = cmdRunnable
        if (cmdRunnable != null) {
            cmdHandler.removeCallbacks(cmdRunnable)
        }
    }

    private fun sendLongCmd(control: Int) {
        cancelLongCmd()
        // The runnable captures the listener current at this moment, so reassigning the listener
        // later does not affect a pending command.
        val runnable = CmdRunnable(onPtzControlTouchListener, control)
        cmdRunnable = runnable
        // Posted only while the fragment has a view; otherwise the runnable is stored but never
        // runs.
        if (view != null) cmdHandler.postDelayed(runnable, 200)
    }

    override fun onStopCmd() {
        cancelLongCmd()
        onPtzControlTouchListener?.onStopCmd()
    }

    override fun onShortCmd(control: Int) {
        cancelLongCmd()
        onPtzControlTouchListener?.onShortCmd(control)
    }

    override fun onLongCmd(control: Int) {
        sendLongCmd(control)
    }

    class CmdRunnable(
        val onPtzControlTouchListener: PtzView.OnPtzControlTouchListener?,
        val control: Int
    ) : Runnable {
        override fun run() {
            onPtzControlTouchListener?.onLongCmd(control)
        }
    }
}
