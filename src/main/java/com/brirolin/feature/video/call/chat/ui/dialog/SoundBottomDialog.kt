/*
 * Shows a bottom dialog of voice options that back presses and outside taps cannot close, and
 * routes all three buttons to the single click listener passed in, which must tell them apart by
 * view id.
 */
package com.brirolin.feature.video.call.chat.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import com.zaldefen.view.TGBottomFullDialog
import com.brirolin.module.device.call.R

class SoundBottomDialog(private val clickListener: View.OnClickListener) {
    private var bottomFullDialog: TGBottomFullDialog? = null

    // 声音是否不变
    var isOriginalVoice = true

    fun dismiss() {
        bottomFullDialog?.dismiss()
    }

    fun showTipDialog(activity: Activity) {
        // A dialog that is already showing is kept, so repeated calls don't stack; a dismissed one
        // is replaced by a new instance.
        if (bottomFullDialog?.isShowing == true) {
            return
        }
        //加载布局文件
        val view: View = LayoutInflater.from(activity).inflate(
            R.layout.activity_sound_dialog,
            null
        )
        bottomFullDialog = TGBottomFullDialog(activity, view)
        // With cancelling disabled, closing the dialog relies on dismiss().
        bottomFullDialog?.setCancelable(false)
        bottomFullDialog?.setCanceledOnTouchOutside(false)
        bottomFullDialog?.show()

        view.findViewById<View>(R.id.voice_cancel).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.original_voice).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.male_voice).setOnClickListener(clickListener)
    }
}
