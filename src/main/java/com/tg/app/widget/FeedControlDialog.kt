/*
 * A bottom-anchored dialog hosting two PTZ control pads. Only one pad is visible, chosen by
 * isUniversalPtz, and both send touches to the same supplied listener. onCreate sets the layout,
 * places the window full-width at the bottom, sets its touch flags and configures both pads.
 * setSendPTZCmd passes its flag to both pads. The pads are looked up lazily, so it should be
 * called only after onCreate has set the content view.
 */
package com.tg.app.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.StyleRes
import com.zaldefen.view.PtzView
import com.ixdevex.icam.core.widget.dialog.AppDialog
import com.tg.app.R
import com.tg.appcommon.android.TGLog

class FeedControlDialog(
    context: Context,
    @StyleRes themeResId: Int = 0,
    private val isUniversalPtz: Boolean,
    private val ptzControlTouchListener: PtzView.OnPtzControlTouchListener
) : AppDialog(context, themeResId) {

    private val bottomSheetPtzControl by lazy { findViewById<PtzView>(R.id.bottom_sheet_ptz_control) }

    private val feedPtzControl by lazy { findViewById<PtzView>(R.id.feed_ptz_control) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_feed)
        gravity = Gravity.BOTTOM
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.apply {
            setGravity(Gravity.BOTTOM)
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind
                // it. FLAG_WATCH_OUTSIDE_TOUCH still reports those touches to the dialog as
                // outside events.
                flags = flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            }
            addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        }

        findViewById<View>(R.id.close).setOnClickListener {
            dismiss()
        }
        bottomSheetPtzControl.apply {
            // Exactly one pad is shown. Universal PTZ uses feedPtzControl, and otherwise this pad
            // is shown with its background image.
            visibility = if (isUniversalPtz) View.GONE else View.VISIBLE
            isClickable = true
            setOnPtzControlTouchListener(ptzControlTouchListener)
            setImageView(com.welveto.custom.R.mipmap.ptz_control_bg_new)
        }
        feedPtzControl.apply {
            visibility = if (isUniversalPtz) View.VISIBLE else View.GONE
            isClickable = true
            setOnPtzControlTouchListener(ptzControlTouchListener)
        }
        TGLog.i(
            "PTZ_ENTRY",
            "ptzDialogStyle, universalPtz=$isUniversalPtz, style=${if (isUniversalPtz) "UNIVERSAL_PORTRAIT" else "NORMAL_PORTRAIT"}"
        )
    }

    fun setSendPTZCmd(isSend: Boolean){
        feedPtzControl.setSendPTZCmd(isSend)
        bottomSheetPtzControl.setSendPTZCmd(isSend)
    }
}
