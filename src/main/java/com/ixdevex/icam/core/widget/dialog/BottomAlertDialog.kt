/*
 * Shows a bottom-anchored alert with a title, a message, up to two buttons and a "not prompt"
 * toggle, all configured through the nested Builder. In onViewCreated the dialog copies every
 * builder value into its own fields. It then turns on each view only when the values that view
 * needs are present, so an unset part keeps whatever the layout gives it. Button clicks pass the
 * dialog itself to their listener. Each toggle click flips the stored flag, swaps the radio
 * drawable and reports the new value.
 */
package com.ixdevex.icam.core.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible

import com.welveto.custom.R
import com.ixdevex.icam.core.widget.databinding.DialogAlertBottomBinding

/**
 * Created through Builder.build(); the no-arg constructor is used when the system recreates the
 * fragment and starts from an empty builder. The builder is kept and read again on every onViewCreated,
 * so a recreated view gets the builder's values and any not-prompt toggling is reset.
 */
class BottomAlertDialog private constructor(val builder: Builder) :
    AppBottomDialogFragment<DialogAlertBottomBinding>() {

    constructor() : this(Builder())

    /**
     * Working copies of the builder's settings; onViewCreated overwrites them all before any view
     * reads them, so these initial values never reach the screen.
     */
    private var titleGravity = Gravity.LEFT
    private var title: String? = null
    private var message: String? = null

    private var positiveButtonText: String? = null
    private var positiveButtonDialogClickListener: OnDialogClickListener? = null
    private var negativeButtonText: String? = null
    private var negativeButtonDialogClickListener: OnDialogClickListener? = null
    /**
     * Null means no toggle is shown; after the first click this holds the current toggle state
     * rather than the builder's value.
     */
    private var showAgainButtonChecked: Boolean? = null
    private var showAgainButtonCheckedListener: OnCheckedListener? = null

    /**
     * Refers to the generated binding's three-argument inflate, which matches the declared
     * function type.
     */
    override val bindingInflater: (layoutInflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) -> DialogAlertBottomBinding
        get() = DialogAlertBottomBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = builder.getTitle()
        message = builder.getMessage()
        titleGravity = builder.getTitleGravity()
        positiveButtonText = builder.getPositiveButtonText()
        positiveButtonDialogClickListener = builder.getPositiveButtonDialogClickListener()
        negativeButtonText = builder.getNegativeButtonText()
        negativeButtonDialogClickListener = builder.getNegativeButtonDialogClickListener()
        showAgainButtonChecked = builder.getShowAgainButtonChecked()
        showAgainButtonCheckedListener = builder.getShowAgainButtonCheckedListener()
        // Inside this block, bare title and message resolve to the binding's views, so the
        // dialog's own fields need the this@BottomAlertDialog qualifier.
        with(viewBinding) {
            this@BottomAlertDialog.title?.let {
                this.title.isVisible = true
                this.title.text = it
            }
            // Gravity is applied even when no title was set.
            this.title.gravity = titleGravity
            this@BottomAlertDialog.message?.let {
                this.message.isVisible = true
                this.message.text = it
            }
            // The button needs both non-blank text and a listener; for example, text " " with a
            // listener leaves the button as the layout has it.
            if (!positiveButtonText.isNullOrBlank() && positiveButtonDialogClickListener != null) {
                positiveButton.isVisible = true
                positiveButton.text = positiveButtonText
                positiveButton.setOnClickListener {
                    // The listener is read from the field at click time, and that field changes
                    // only in onViewCreated.
                    positiveButtonDialogClickListener.let { listener ->
                        listener?.onClick(
                            this@BottomAlertDialog
                        )
                    }
                }
            }
            if (!negativeButtonText.isNullOrBlank() && negativeButtonDialogClickListener != null) {
                negativeButton.isVisible = true
                negativeButton.text = negativeButtonText
                negativeButton.setOnClickListener {
                    negativeButtonDialogClickListener.let { listener ->
                        listener?.onClick(
                            this@BottomAlertDialog
                        )
                    }
                }
            }
            // setNotPromptButton always sets the flag and the listener together, so in practice
            // both are present or both are null.
            if (showAgainButtonChecked != null && showAgainButtonCheckedListener != null) {
                notPrompt.isVisible = true
                setShowAgainChecked(showAgainButtonChecked!!)
                notPrompt.setOnClickListener {
                    // Example: starting from true, the first click stores false, shows the "no"
                    // drawable and reports false; the next click reverses all three.
                    showAgainButtonChecked = !showAgainButtonChecked!!
                    setShowAgainChecked(showAgainButtonChecked!!)
                    showAgainButtonCheckedListener?.onCheckChanged(showAgainButtonChecked!!)

                }
            }
        }
    }

    /**
     * Places the radio drawable at the relative start, so it follows layout direction; the zeros
     * leave the top, end and bottom slots empty.
     */
    private fun setShowAgainChecked(checked: Boolean) {
        viewBinding.notPrompt.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (checked) R.drawable.ic_brirolin_global_icon_radio_btn_yes else R.drawable.ic_brirolin_global_icon_radio_btn_no,
            0,
            0,
            0
        )
    }

    /**
     * Collects the settings through chained setters. build hands over this same instance, so any
     * change made to the builder after build but before onViewCreated still reaches the dialog.
     */
    class Builder {
        private var titleGravity = Gravity.LEFT
        private var title: String? = null
        private var message: String? = null
        private var positiveButtonText: String? = null
        private var positiveButtonDialogClickListener: OnDialogClickListener? = null
        private var negativeButtonText: String? = null
        private var negativeButtonDialogClickListener: OnDialogClickListener? = null
        private var showAgainButtonChecked: Boolean? = null
        private var showAgainButtonCheckedListener: OnCheckedListener? = null

        /**
         * The getters are what onViewCreated reads; all except getTitleGravity return null until
         * the matching setter has run.
         */
        fun getTitle(): String? {
            return this.title
        }

        fun getTitleGravity(): Int {
            return this.titleGravity
        }

        fun getMessage(): String? {
            return this.message
        }

        fun getPositiveButtonText(): String? {
            return this.positiveButtonText
        }

        fun getPositiveButtonDialogClickListener(): OnDialogClickListener? {
            return this.positiveButtonDialogClickListener
        }

        fun getNegativeButtonText(): String? {
            return this.negativeButtonText
        }

        fun getNegativeButtonDialogClickListener(): OnDialogClickListener? {
            return this.negativeButtonDialogClickListener
        }

        fun getShowAgainButtonChecked(): Boolean? {
            return this.showAgainButtonChecked
        }

        fun getShowAgainButtonCheckedListener(): OnCheckedListener? {
            return this.showAgainButtonCheckedListener
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitleGravity(titleGravity: Int): Builder {
            this.titleGravity = titleGravity
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * The text and the listener are always set as a pair; the button appears only if the text
         * isn't blank.
         */
        fun setPositiveButton(text: String, listener: OnDialogClickListener): Builder {
            this.positiveButtonText = text
            this.positiveButtonDialogClickListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: OnDialogClickListener): Builder {
            this.negativeButtonText = text
            this.negativeButtonDialogClickListener = listener
            return this
        }

        /**
         * checked is the toggle's starting state for each new view; clicks change the dialog's
         * copy, not the builder's.
         */
        fun setNotPromptButton(checked: Boolean, listener: OnCheckedListener): Builder {
            this.showAgainButtonChecked = checked
            this.showAgainButtonCheckedListener = listener
            return this
        }

        fun build(): BottomAlertDialog {
            return BottomAlertDialog(this)
        }
    }
}
