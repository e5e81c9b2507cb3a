/*
 * Builds an alert dialog with an optional title, message and two buttons from plain fields that
 * callers set before showing it. onCreate installs the content view and click handlers once.
 * onStart copies every field into the views each time the dialog starts, so a change made after
 * that shows only on the next start.
 */
package com.ixdevex.icam.core.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import androidx.annotation.StyleRes
import androidx.core.view.isVisible
import com.ixdevex.icam.core.widget.databinding.DialogAppAlertBinding

open class AppAlertDialog @JvmOverloads constructor(
    context: Context,
    @StyleRes
    styleRes: Int = 0,
) : AppDialog(context, styleRes) {

    /**
     * Inflated on first use, which is setContentView in onCreate; onStart writes into these same
     * views.
     */
    private val mViewBinding by lazy { DialogAppAlertBinding.inflate(layoutInflater) }

    var title: String? = ""
    var titleGravity: Int = Gravity.START
    var message: String? = ""
    var messageGravity: Int = Gravity.START
    var positiveButtonText: String? = ""
    var positionListener: AppAlertDialogListener? = null
    var negativeButtonText: String? = ""
    var negativeListener: AppAlertDialogListener? = null

    // Callers also set these in the setter's form.
    @JvmName("setTitleBlock")
    fun setTitle(value: String?) {
        title = value
    }

    /**
     * Each explicit setter gets a JVM name of its own because the property already compiles to a
     * setter with the same name and parameter type, and the two would clash.
     */
    @JvmName("setTitleGravityBlock")
    fun setTitleGravity(value: Int) {
        titleGravity = value
    }

    @JvmName("setMessageBlock")
    fun setMessage(value: String?) {
        message = value
    }

    @JvmName("setMessageGravityBlock")
    fun setMessageGravity(value: Int) {
        messageGravity = value
    }

    @JvmName("setPositiveButtonTextBlock")
    fun setPositiveButtonText(value: String?) {
        positiveButtonText = value
    }

    @JvmName("setPositionListenerBlock")
    fun setPositionListener(value: AppAlertDialogListener?) {
        positionListener = value
    }

    @JvmName("setNegativeButtonTextBlock")
    fun setNegativeButtonText(value: String?) {
        negativeButtonText = value
    }

    @JvmName("setNegativeListenerBlock")
    fun setNegativeListener(value: AppAlertDialogListener?) {
        negativeListener = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)

        mViewBinding.apply {
            // The listener is looked up when the click happens, so one set after onCreate still
            // fires. Nothing here dismisses the dialog; the listener receives the dialog and can
            // do so.
            positiveButton.setOnClickListener {
                positionListener?.onButtonClick(this@AppAlertDialog)
            }
            negativeButton.setOnClickListener {
                negativeListener?.onButtonClick(this@AppAlertDialog)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // update before show
        mViewBinding.apply {
            title.text = this@AppAlertDialog.title
            // Null, empty or whitespace-only text hides the view, so the default empty string
            // shows no title.
            title.isVisible = !this@AppAlertDialog.title.isNullOrBlank()
            title.gravity = this@AppAlertDialog.titleGravity

            message.text = this@AppAlertDialog.message
            message.isVisible = !this@AppAlertDialog.message.isNullOrBlank()
            message.gravity = this@AppAlertDialog.messageGravity

            positiveButton.text = positiveButtonText
            // Both text and listener are needed: text "OK" with a null positionListener leaves the
            // button hidden.
            positiveButton.isVisible =
                !positiveButtonText.isNullOrBlank() && positionListener != null

            negativeButton.text = negativeButtonText
            negativeButton.isVisible =
                !negativeButtonText.isNullOrBlank() && negativeListener != null
        }
    }
}
