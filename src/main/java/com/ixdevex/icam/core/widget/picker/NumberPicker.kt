/*
 * Bottom dialog that lets the user pick an integer from min to max on a wheel. Callers set the
 * public fields before showing. onViewCreated then validates selected, builds the string list, and
 * wires up the title, wheel and buttons. Wheel changes and confirm taps are reported as parsed
 * Ints through the two callbacks.
 */
package com.ixdevex.icam.core.widget.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.ixdevex.icam.core.widget.databinding.LayoutNumberPickerBinding
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment

class NumberPicker : BottomVBCompatDialogFragment<LayoutNumberPickerBinding>() {

    var title = ""
    var min = 0
    var max = 0
    var selected = 0
    var isLoop = false

    var onAffirmCallback: ((Int) -> Unit)? = null
    var onSelectedChangedCallback: ((Int) -> Unit)? = null

    // Callers also set these in the setter's form.
    @JvmName("setTitleBlock")
    fun setTitle(value: String) {
        title = value
    }

    @JvmName("setMinBlock")
    fun setMin(value: Int) {
        min = value
    }

    @JvmName("setMaxBlock")
    fun setMax(value: Int) {
        max = value
    }

    @JvmName("setSelectedBlock")
    fun setSelected(value: Int) {
        selected = value
    }

    @JvmName("setOnAffirmCallbackBlock")
    fun setOnAffirmCallback(value: ((Int) -> Unit)?) {
        onAffirmCallback = value
    }

    private var numberList = listOf<String>()
    private var selectedIndex = -1

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> LayoutNumberPickerBinding =
        LayoutNumberPickerBinding::inflate

    /**
     * Throws RuntimeException unless min <= selected <= max. This also rejects min greater than
     * max, since no value can fit.
     */
    private fun checkSelected(selected: Int, min: Int, max: Int) {
        if ((min <= selected) && (selected <= max)) {
        } else throw RuntimeException("selected is not between min and max.")
    }

    /**
     * Builds one string per value and finds selected among them. For example, min 3, max 5 and
     * selected 4 give ["3","4","5"] with index 1.
     */
    private fun initData() {
        val list = mutableListOf<String>()
        for (index in min..max) {
            list.add("$index")
        }
        numberList = list
        selectedIndex = numberList.indexOf("$selected")
    }

    private fun setupListener() {
        with(viewBinding) {
            cancel.apply {
                setOnClickListener {
                    dismiss()
                }
            }
            confirm.apply {
                setOnClickListener {
                    // The dialog stays shown after confirm. The callback gets the wheel's current
                    // item parsed back to Int.
                    onAffirmCallback?.invoke(numberOptions.selectedItem.toInt())
                }
            }
        }
    }

    private fun setupOptionsView() {
        with(viewBinding.numberOptions) {
            setIsLoop(isLoop)
            setItems(numberList, selectedIndex)
            setOnItemSelectedListener { _, item ->
                onSelectedChangedCallback?.invoke(item.toInt())
            }
        }
    }

    private fun setupTitle() {
        viewBinding.title.apply {
            // A blank or whitespace-only title hides the title view.
            isVisible = title.isNotBlank()
            text = title
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Validation runs first, so an out-of-range selected throws before any view is set up.
        checkSelected(selected, min, max)
        initData()
        setupTitle()
        setupOptionsView()
        setupListener()
    }

}
