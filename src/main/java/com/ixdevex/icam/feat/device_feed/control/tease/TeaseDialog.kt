/*
 * Bottom dialog that shows a laser on/off indicator and forwards button taps and PTZ touch
 * commands to an OnTeaseDialogListener. laserOn may be set before or after the view exists. Before
 * onViewCreated the value is only stored, and onViewCreated then applies it. Both PTZ controls
 * send their long, short and stop commands to the same listener methods, so the two differ only in
 * which one is visible.
 */
package com.ixdevex.icam.feat.device_feed.control.tease

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welveto.custom.R
import com.zaldefen.view.PtzView
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import com.ixdevex.icam.feat.device_feed.databinding.DialogTeaseBinding

private val LASER_ON_DRAWABLE = drawable(R.drawable.selector_laser_on)
private val LASER_OFF_DRAWABLE = drawable(R.drawable.selector_laser_off)

class TeaseDialog(
    val supportTeasingUniversalPtz: Boolean
) : BottomVBCompatDialogFragment<DialogTeaseBinding>() {

    // The no-arg constructor passes false, so a dialog built this way shows the plain ptz control
    // and hides ptzUniversal.
    constructor() : this(false)

    override val bindingInflater: (LayoutInflater, container: ViewGroup?, attachToParent: Boolean) -> DialogTeaseBinding =
        DialogTeaseBinding::inflate

    // Read again on every tap, so a listener replaced later is used for the next taps, and a null
    // listener drops them.
    var onTeaseDialogListener: OnTeaseDialogListener? = null
    var onPtzControlTouchListener: PtzView.OnPtzControlTouchListener? = null

    // Callers also set these in the setter's form.
    @JvmName("setLaserOnBlock")
    fun setLaserOn(value: Boolean) {
        // Goes through the laserOn setter, so the same deferral until the view is created applies
        // here.
        laserOn = value
    }

    @JvmName("setOnTeaseDialogListenerBlock")
    fun setOnTeaseDialogListener(value: OnTeaseDialogListener?) {
        onTeaseDialogListener = value
    }

    // Reads viewBinding, so it runs only once the view exists. The guard in the laserOn setter
    // ensures this.
    private fun setLaserLedState(isOn: Boolean) {
        viewBinding.laserLed.background = if (isOn) LASER_ON_DRAWABLE else LASER_OFF_DRAWABLE
        viewBinding.laserOnOffText.text = getResStr(if (isOn) R.string.txt_open_water_mark else R.string.txt_close_water_mark)
    }

    // The setter always stores the value. For example, setting false before the dialog is shown
    // only stores it, and onViewCreated later shows the off drawable and label.
    var laserOn: Boolean = true
        set(value) {
            field = value
            if (!isCreated) {
                return
            }
            setLaserLedState(value)
        }

    private var isCreated: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before applying laserOn so that setter calls from here on update the view directly.
        isCreated = true
        setLaserLedState(laserOn)
        viewBinding.close.setOnClickListener { dismiss() }
        // The tap only notifies the listener and leaves laserOn unchanged, so the indicator
        // changes only when a caller sets laserOn.
        viewBinding.laserOnOff.setOnClickListener { onTeaseDialogListener?.onLaserOnOffClick() }
        viewBinding.circle.setOnClickListener { onTeaseDialogListener?.onCircleClick() }
        viewBinding.shake.setOnClickListener { onTeaseDialogListener?.onShakeClick() }
        // Only one of the two PTZ controls is shown, depending on universal PTZ support
        viewBinding.ptz.visibility = if (supportTeasingUniversalPtz) View.GONE else View.VISIBLE
        viewBinding.ptz.setOnPtzControlTouchListener(object : PtzView.OnPtzControlTouchListener {
            override fun onLongCmd(type: Int) {
                onTeaseDialogListener?.onPtzLongCmd(type)
            }

            override fun onShortCmd(type: Int) {
                onTeaseDialogListener?.onPtzShortCmd(type)
            }

            override fun onStopCmd() {
                onTeaseDialogListener?.onPtzStopCmd()
            }
        })
        viewBinding.ptzUniversal.visibility = if (supportTeasingUniversalPtz) View.VISIBLE else View.GONE
        viewBinding.ptzUniversal.setOnPtzControlTouchListener(object : PtzView.OnPtzControlTouchListener {
            override fun onLongCmd(type: Int) {
                onTeaseDialogListener?.onPtzLongCmd(type)
            }

            override fun onShortCmd(type: Int) {
                onTeaseDialogListener?.onPtzShortCmd(type)
            }

            override fun onStopCmd() {
                onTeaseDialogListener?.onPtzStopCmd()
            }
        })
        // Reset is forwarded whichever PTZ control is visible.
        viewBinding.resetLL.setOnClickListener { onTeaseDialogListener?.onPtzReset() }
    }
}
