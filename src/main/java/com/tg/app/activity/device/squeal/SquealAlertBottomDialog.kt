/*
 * Shows a bottom sheet dialog built from a fixed alert layout, whose one button simply closes the
 * sheet.
 */
package com.tg.app.activity.device.squeal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdevex.icam.core.widget.dialog.BottomDialogFragment
import com.tg.app.R

class SquealAlertBottomDialog : BottomDialogFragment() {

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_dialog_squeal_alert_bottom, container, false).apply {
            // The layout must hold a view with this id, or the call on the missing view throws
            // here.
            findViewById<View>(R.id.gotIt).setOnClickListener { dismiss() }
        }
    }

}
