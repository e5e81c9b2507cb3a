/*
 * A full-width bottom dialog whose only wired control is a close button that dismisses it, with
 * the layout inflated through the view-binding base class.
 */
package com.ixdevex.icam.feat.device_setting.water

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import com.ixdevex.icam.feat.device_setting.databinding.DialogTdsBinding

class TdsDialog : BottomVBCompatDialogFragment<DialogTdsBinding>(isFullWidth = true) {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogTdsBinding =
        DialogTdsBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(viewBinding) {
            closeBtn.setOnClickListener {
                dismiss()
            }
        }
    }
}
