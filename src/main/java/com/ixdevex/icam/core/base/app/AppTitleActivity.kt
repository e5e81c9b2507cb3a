/*
 * Extends the base activity with a TitleBar added on top of the content frame, and with an offset
 * rule that pushes the binding root below both the status bar and that bar. The base onCreate
 * already turns safe-zone mode on, but the bar is not yet in the content frame, so the override
 * returns early. setupAppTitleBar then adds the bar and sets the mode again, which applies the
 * full offset. The bar's left button finishes the activity.
 */
package com.ixdevex.icam.core.base.app

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.BarUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.ixdevex.icam.core.base.databinding.LayoutTitleBarBinding
import com.ixdevex.icam.core.base.ktx.getAndroidContentView

abstract class AppTitleActivity<VB : ViewBinding> : AppActivity<VB>(), OnTitleBarListener {

    /**
     * 自定义标题栏
     */
    val titleBar: TitleBar by lazy {
        // Inflated with the content frame as parent only to obtain margin layout params;
        // setupAppTitleBar attaches it later.
        LayoutTitleBarBinding.inflate(
            layoutInflater, getAndroidContentView(this), false
        ).root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupAppTitleBar()
    }

    open fun setupAppTitleBar() {
        // 默认标题栏安全区
        val titleBarLayoutParams = titleBar.layoutParams as? ViewGroup.MarginLayoutParams
            ?: throw IllegalStateException("Not MarginLayoutParams")
        // Places the bar below the status bar inside the content frame, where it overlaps the
        // binding root until the root is offset.
        titleBarLayoutParams.topMargin += BarUtils.getStatusBarHeight()
        titleBar.lineView.visibility = View.GONE
        titleBar.setOnTitleBarListener(this)

        getAndroidContentView(this).addView(titleBar)

        // 设置默认状态栏安全区颜色
        isSafeZoneMode = true
        statusBarColor = Color.WHITE
    }

    /**
     * [OnTitleBarListener]
     */
    override fun onLeftClick(titleBar: TitleBar?) = finish()

    override fun onSafeZoneModeChanged() {
        setupRootSafeZone()
    }

    private fun setupRootSafeZone() {

        val androidContentView = getAndroidContentView(this)
        // No offset is applied until the title bar has been added; the first call, from the base
        // onCreate, returns here.
        if (androidContentView.indexOfChild(titleBar) == -1) return

        val root = viewBindingRoot
        val viewBindingRootSafeZone = root.getTag(KEY_SAFE_ZONE) as? Boolean

        // 如果 SafeZoneMode 一样，则不处理
        if (isSafeZoneMode == viewBindingRootSafeZone) return

        // Example: a 72 px status bar and a title bar declared 144 px tall move the root's top
        // margin by 216 px.
        val safeZoneHeight = BarUtils.getStatusBarHeight() + titleBar.layoutParams.height

        if (isSafeZoneMode) {
            if (viewBindingRootSafeZone != true) {
                val marginLayoutParams = root.layoutParams as? ViewGroup.MarginLayoutParams
                    ?: throw IllegalStateException("Not MarginLayoutParams")
                marginLayoutParams.topMargin += safeZoneHeight
                root.setTag(KEY_SAFE_ZONE, true)
                root.requestLayout()
            }
        } else {
            if (viewBindingRootSafeZone == true) {
                val marginLayoutParams = root.layoutParams as? ViewGroup.MarginLayoutParams
                    ?: throw IllegalStateException("Not MarginLayoutParams")
                marginLayoutParams.topMargin -= safeZoneHeight
                root.setTag(KEY_SAFE_ZONE, false)
                root.requestLayout()
            }
        }
    }
}
