/*
 * Shows a bottom sheet where a SeekBar picks an integer from start to end. It shows the current
 * value and both bounds as text with an optional unit. The SeekBar counts from zero, so the
 * helpers shift by start: values go in minus start and progress comes out plus start. The positive
 * button reports the shifted value and dismisses; the negative button only dismisses.
 */
package com.ixdevex.icam.core.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.isVisible
import com.ixdevex.icam.core.widget.databinding.DialogAppSliderPickerBinding

class AppBottomSliderPicker(
    var title: String? = null,
    var message: String? = null,
    var start: Int,
    var end: Int,
    var value: Int,
    var unit: String? = null,
    var positiveButtonTitle: String? = null,
    var onPositiveListener: OnPositiveListener,
) : AppBottomDialogFragment<DialogAppSliderPickerBinding>(

) {

    /**
     * Supplies a no-argument constructor with the range 0..0 and a listener that does nothing.
     */
    constructor() : this(start = 0, end = 0, value = 0, onPositiveListener = {})

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogAppSliderPickerBinding =
        DialogAppSliderPickerBinding::inflate


    /**
     * Turns SeekBar progress back into a value: with start 10, progress 20 gives 30.
     */
    private fun progressCompatApi21(progress: Int): Int {
        return progress + start
    }

    private fun seekbarProgressCompatApi21(valueToSetProgress: Int): Int {
        return valueToSetProgress - start
    }

    private fun seekbarMaxCompatApi21(shouldSetMax: Int): Int {
        return shouldSetMax - start
    }

    /**
     * Appends the unit directly after the number with no space, giving "30%"; a null unit gives
     * just "30".
     */
    private fun valueWithUnit(value: Int): String {
        return "$value${unit.orEmpty()}"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        viewBinding.title.isVisible = !title.isNullOrBlank()
        viewBinding.title.text = title

        viewBinding.message.isVisible = !message.isNullOrBlank()
        viewBinding.message.text = message

        // The listener is attached before progress is set, so setting the progress below can
        // refresh pickValue. pickValue is still set directly afterwards because the callback does
        // not run when the progress stays unchanged.
        viewBinding.slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewBinding.pickValue.text = valueWithUnit(progressCompatApi21(progress))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Max is set before progress so the progress is not clamped to the old max. With start 10,
        // end 50 and value 30, this gives max 40 and progress 20.
        viewBinding.slider.max = seekbarMaxCompatApi21(end)
        viewBinding.slider.progress = seekbarProgressCompatApi21(value)
        viewBinding.pickValue.text = valueWithUnit(progressCompatApi21(viewBinding.slider.progress))
        viewBinding.startValue.text = valueWithUnit(start)
        viewBinding.endValue.text = valueWithUnit(end)

        viewBinding.positive.text = positiveButtonTitle
        viewBinding.positive.setOnClickListener {
            // Sends the value, not the raw progress, to the listener.
            onPositiveListener.onClick(progressCompatApi21(viewBinding.slider.progress))
            dismiss()
        }

        viewBinding.negative.setOnClickListener {
            dismiss()
        }
    }

    fun interface OnPositiveListener {
        fun onClick(position: Int)
    }
}
