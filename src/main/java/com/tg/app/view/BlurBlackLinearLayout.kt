/*
 * A LinearLayout that draws a dark translucent backdrop behind its children, clipped to rounded
 * corners. onSizeChanged rebuilds the rounded-rect path. onDraw then clips to that path, draws the
 * backdrop and lets the children draw on top. The backdrop comes from running a RenderScript blur
 * over an offscreen bitmap filled with semi-transparent black. If any step throws, a darker solid
 * fill is drawn instead.
 */
package com.tg.app.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.RequiresApi

class BlurBlackLinearLayout : LinearLayout {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x99000000.toInt()
    }
    private val path = Path()
    /**
     * 20dp scaled by screen density; for example, it becomes 60px at density 3.0.
     */
    private var cornerRadius = dpToPx(20f).toFloat()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false) // 确保onDraw被调用
        background = null
    }

    private fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun drawBlurEffect(canvas: Canvas) {
        try {
            // 创建离屏Bitmap
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val osCanvas = Canvas(bitmap)
            osCanvas.drawColor(0x99000000.toInt())

            // 创建RenderScript实例
            val rs = RenderScript.create(context)
            val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)

            // 设置模糊半径并执行模糊
            blurScript.setRadius(40f)
            blurScript.setInput(input)
            blurScript.forEach(output)

            // 复制结果到Bitmap并绘制
            output.copyTo(bitmap)
            canvas.drawBitmap(bitmap, 0f, 0f, paint)

            // 清理资源
            rs.destroy()
        } catch (e: Exception) {
            canvas.drawColor(0xCC000000.toInt())
        }
    }

    override fun onDraw(canvas: Canvas) {
        // 将绘制限制在圆角区域内
        canvas.clipPath(path)
        drawBlurEffect(canvas) // 绘制模糊背景
        super.onDraw(canvas)   // 绘制子View内容
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 更新圆角路径
        path.reset()
        // The path spans the whole new size with a fixed radius, so the clip in onDraw always
        // matches the current bounds.
        path.addRoundRect(
            0f,
            0f,
            w.toFloat(),
            h.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }
}
