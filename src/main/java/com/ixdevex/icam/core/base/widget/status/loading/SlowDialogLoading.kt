/*
 * Adapts SlowDialog to the Loading interface: the dialog hosts a LoadingView as its content, and
 * showLoading and hideLoading pass their delay on to the dialog's delayed show and dismiss.
 */
package com.ixdevex.icam.core.base.widget.status.loading

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.ixdevex.icam.core.base.R
import com.ixdevex.icam.core.widget.dialog.SlowDialog

class SlowDialogLoading(context: Context): SlowDialog(context, R.style.LoadingDialogStyle), Loading {

    private val mLoadingView by lazy {
        LoadingView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taps outside do not dismiss the dialog, and it is centred in its window.
        setCanceledOnTouchOutside(false)
        window?.attributes?.gravity = Gravity.CENTER
        setContentView(mLoadingView)
    }

    override fun showLoading(message: String, delay: Long) {
        // The message is set before showing, so it is in place when the dialog appears.
        mLoadingView.setMessage(message)
        show(delay)
    }

    override fun hideLoading(delay: Long) {
        dismiss(delay)
    }

    override fun isLoadingShowing(): Boolean {
        return isShowing()
    }

}
