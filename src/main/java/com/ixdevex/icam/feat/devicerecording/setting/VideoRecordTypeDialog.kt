/*
 * Bottom sheet dialog that lists recording type options and passes the tapped row's position to
 * the callback given by the caller, while the cancel button dismisses it. The adapter is built
 * lazily, on its first use in onViewCreated, and is then given the options.
 */
package com.ixdevex.icam.feat.devicerecording.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdevex.icam.core.widget.dialog.ViewBindingBottomDialogFragment
import com.ixdevex.icam.feat.devicerecording.databinding.DialogVideoRecordTypeBinding

class VideoRecordTypeDialog(
    private val options: List<VideoRecordTypeItem>,
    private val listener: (Int) -> Unit
) :
    ViewBindingBottomDialogFragment<DialogVideoRecordTypeBinding>() {
    /**
     * The framework can recreate the fragment through this no-argument constructor; a recreated
     * dialog shows an empty list and ignores clicks.
     */
    constructor() : this(emptyList(), {})

    private val mOptionsAdapter by lazy {
        VideoRecordTypeOptionsAdapter().apply {
            setOnItemClickListener { _, _, position ->
                listener(position)
            }
        }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogVideoRecordTypeBinding =
        DialogVideoRecordTypeBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding.options.apply {
            adapter = mOptionsAdapter
            setHasFixedSize(true)
        }
        viewBinding.cancel.setOnClickListener { dismiss() }
        mOptionsAdapter.submitList(options)
    }
}
