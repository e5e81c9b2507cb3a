/*
 * Bottom dialog prompting a storage upgrade. Callers set title, message and previewUrl before it
 * is shown. onViewCreated then fills the views, loads the preview with rounded corners and sends
 * the upgrade tap to the constructor callback.
 */
package com.tg.app.activity.device.ui.cameraview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixdevex.icam.core.widget.dialog.ViewBindingBottomDialogFragment
import com.tg.app.databinding.DialogStoragePurchaseGuidanceBinding

class StoragePurchaseGuidanceDialog(
    private val upgradeClickListener: () -> Unit,
) : ViewBindingBottomDialogFragment<DialogStoragePurchaseGuidanceBinding>() {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogStoragePurchaseGuidanceBinding
        get() = DialogStoragePurchaseGuidanceBinding::inflate

    /**
     * These fields are read only in onViewCreated, so values set after the view exists never reach
     * the screen.
     */
    var title: String = ""
    var message: String = ""
    var previewUrl: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding.titleView.apply {
            // A blank string hides the view instead of leaving empty space.
            visibility = if (title.isNotBlank()) View.VISIBLE else View.GONE
            text = title
        }
        viewBinding.messageView.apply {
            visibility = if (message.isNotBlank()) View.VISIBLE else View.GONE
            text = message
        }

        // RoundedCorners(15) rounds by pixels, applied as the default options of this Glide
        // request manager.
        Glide.with(this)
            .applyDefaultRequestOptions(RequestOptions().transform(RoundedCorners(15)))
            .load(previewUrl)
            .into(viewBinding.preview)

        viewBinding.upgrade.setOnClickListener {
            upgradeClickListener()
        }
        viewBinding.close.setOnClickListener {
            dismiss()
        }
    }
}
