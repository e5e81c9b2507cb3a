/*
 * Lets the user pick a water-quality value from 0 to 500 on a bottom dialog and reports it through
 * a listener. The value is shown as a slider percentage, each slider move converts it back in
 * steps of 25, and confirm reports it and dismisses. The value is saved in the instance state and
 * read back before the view is filled.
 */
package com.ixdevex.icam.feat.device_setting.water

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import com.ixdevex.icam.feat.device_setting.databinding.DialogWaterBinding
import com.tg.appcommon.android.TGLog
import com.widget.OnRangeChangedListener
import com.widget.RangeSeekBar

class WaterQualityDialog(
    var quality: Int = 0,
    val qualityChangedListener: OnWaterQualityChangedListener? = null
) : BottomVBCompatDialogFragment<DialogWaterBinding>(isFullWidth = true) {

    companion object {
        const val WaterQualityThreshold = 500

        private const val KEY_QUALITY = "quality"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_QUALITY, quality)
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogWaterBinding =
        DialogWaterBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the value before it positions the slider; with no saved state, the constructor
        // value is kept.
        savedInstanceState?.let { quality = it.getInt(KEY_QUALITY, quality) }
        with(viewBinding) {
            maxValue.text = WaterQualityThreshold.toString()
            // The bar works in percent of the maximum, so a quality of 250 gives progress 50.
            qualitySeekBar.setProgress(quality / WaterQualityThreshold.toFloat() * 100)
            qualityValueText.text = quality.toString()
            qualitySeekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
                // Converts the left thumb's percent back to a value, so 37 gives 185, which snaps
                // down to 175; this runs whatever isFromUser is.
                override fun onRangeChanged(
                    view: RangeSeekBar,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    // Snap the selected value down to a multiple of 25
                    quality =
                        ((leftValue / 100f * WaterQualityThreshold).toInt() / 25) * 25
                    qualityValueText.text = quality.toString()

                    TGLog.i("WaterQualityDialog", "leftValue  =${leftValue.toInt()},onRangeChanged: $quality")
                }

                override fun onStartTrackingTouch(view: RangeSeekBar, isFromUser: Boolean) {

                }

                override fun onStopTrackingTouch(view: RangeSeekBar, isFromUser: Boolean) {
                }

                // Returns the target unchanged, so the bar does no stepping itself; the steps of
                // 25 come from onRangeChanged.
                override fun onModifyProgress(targetProgress: Float): Float {
                    return targetProgress
                }

            })
            // Only confirm reports the value; closing the dialog drops any slider change.
            confirmBtn.setOnClickListener {
                TGLog.i("WaterQualityDialog", "confirmBtn clicked, quality: $quality")
                qualityChangedListener?.onWaterQualityChanged(quality)
                dismiss()
            }
            closeBtn.setOnClickListener {
                dismiss()
            }

        }
    }

    interface OnWaterQualityChangedListener {
        fun onWaterQualityChanged(quality: Int)
    }
}
