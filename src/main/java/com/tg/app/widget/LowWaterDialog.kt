/*
 * Plain dialog that inflates the low-water layout when created, turns off the background dim, and
 * closes itself when the layout's button is tapped; it holds no state.
 */
package com.tg.app.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StyleRes
import com.ixdevex.icam.core.widget.dialog.AppDialog
import com.tg.app.R

class LowWaterDialog @JvmOverloads constructor(context: Context,@StyleRes themeResId: Int=0):AppDialog(context,themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_low_water)
        dimBehind = false
        findViewById<View>(R.id.button).setOnClickListener { dismiss() }
    }

}
