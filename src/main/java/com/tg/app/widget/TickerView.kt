/*
 * Draws one line of text inside the padded content area: centered when it fits, otherwise pinned
 * to the start edge and then, after a delay, scrolled in an endless loop. onMeasure sets the
 * content size, and measureTextAndDetermineInitialState compares the measured text width against
 * it to choose IDLE or INITIAL_STATIC_DISPLAY. In the static state, onDraw posts a delayed
 * runnable that switches to SCROLLING. From then on, onDraw paints two copies and requests the
 * next animation frame, while computeScroll, called during drawing, advances the offset. Layout
 * direction picks both the anchor edge and the scroll direction, and pending handler tasks are
 * dropped on re-measure, detach and hiding.
 */
package com.tg.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import com.tg.app.R

/**
 * [TickerView] 是一个自定义View，用于实现文本的跑马灯效果。
 * 它支持静态显示和滚动显示，并可通过XML属性或代码进行配置。
 * 滚动效果支持LTR和RTL布局方向的动态调整。
 */
class TickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 文本显示状态枚举。
     */
    enum class TickerState {
        IDLE,                            // 空闲状态，用于文本为空或不适合滚动时静态居中显示。
        INITIAL_STATIC_DISPLAY,          // 初始静态显示（左对齐/右对齐），用于文本过长需要滚动时的起始状态。
        SCROLLING                        // 实际滚动状态。
    }

    /**
     * 当前的文本显示状态。
     */
    private var currentState = TickerState.IDLE

    /**
     * 要显示的文本内容。
     */
    private var currentText: String = ""

    /**
     * 用于文本绘制的画笔。
     */
    private val textPaint: TextPaint

    /** 存储文本的边界矩形。 */
    private val textBounds = Rect()

    /**
     * 布局方向的覆盖值。
     * - True：强制从左到右的布局（例如，左对齐，向左滚动）。
     * - False：强制从右到左的布局（例如，右对齐，向右滚动）。
     * - Null：依赖于当前配置的布局方向。
     */
    private var isLtrContextOverride: Boolean? = null

    /**
     * 判断当前是否为从左到右（LTR）布局。
     * 优先使用 [isLtrContextOverride] 的值，如果无，则使用默认查询。
     */
    private val isLtr: Boolean
        get() = when (isLtrContextOverride) {
            // With no override, the direction comes from the resources configuration rather than
            // the view's own resolved layout direction, so a layoutDirection set on this view or
            // its parents does not change it.
            null -> resources.configuration.layoutDirection == android.util.LayoutDirection.LTR
            else -> isLtrContextOverride!!
        }

    /**
     * 标记文本内容是否能完全适应可用宽度而无需滚动。
     * 如果为true，文本将静态居中显示。
     */
    private var contentActuallyFits = true

    /**
     * 内容区域高度（view高度减去上下内边距）。
     */
    private var contentAreaHeight: Int = 0

    /**
     * 内容区域宽度（view宽度减去左右内边距）。
     */
    private var contentAreaWidth: Int = 0

    /**
     * 滚动速度因子。值越大，滚动速度越快。
     * 默认为1.0。
     */
    private var scrollSpeedFactor: Float = 1.0f

    /**
     * 当前的水平滚动偏移量（像素）。
     */
    private var currentScrollOffset: Float = 0f

    /**
     * 用于延迟启动滚动的Handler。
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 用于延迟启动滚动的任务。
     */
    private var scrollStartRunnable: Runnable? = null

    /**
     * 开始滚动前初始静态显示的持续时间（毫秒）。
     */
    private var initialDisplayDurationMs: Long = 1500L

    /**
     * 标记滚动是否应启用（即，文本是否过长）。
     */
    private var isScrollingEnabled = false

    /**
     * 初始化画笔和解析自定义XML属性。
     */
    init {
        // The paint is built before attributes are read, so its 14sp and black defaults stay in
        // effect for any attribute the XML omits, because the getters below fall back to the
        // current paint values.
        textPaint = TextPaint().apply {
            isAntiAlias = true
            textSize = spToPx(14f) // 默认字体大小
            color = Color.BLACK     // 默认字体颜色
            textAlign = if (isLtr) Paint.Align.LEFT else Paint.Align.RIGHT // 根据布局方向设置初始对齐
        }
        Log.d(TAG, "Init constructor called. Is LTR: $isLtr")

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.TickerView, defStyleAttr, 0)
            Log.d(TAG, "Attrs found, parsing.")
            currentText = typedArray.getString(R.styleable.TickerView_tickerText) ?: ""
            textPaint.color = typedArray.getColor(R.styleable.TickerView_tickerTextColor, textPaint.color)
            textPaint.textSize =
                typedArray.getDimension(R.styleable.TickerView_tickerTextSize, textPaint.textSize)
            // A speed below 0.1, including zero or negative values, is raised to 0.1, so
            // computeScroll moves the text by at least 0.1px per frame.
            scrollSpeedFactor = typedArray.getFloat(R.styleable.TickerView_tickerScrollSpeed, 1.0f)
                .coerceAtLeast(0.1f) // 滚动速度不小于0.1
            typedArray.recycle()
        }
        // 应用从属性解析得到的初始对齐方式
        textPaint.textAlign = if (isLtr) Paint.Align.LEFT else Paint.Align.RIGHT
        // contentAreaWidth is still 0 here, so any non-empty text is treated as not fitting and
        // starts in INITIAL_STATIC_DISPLAY; the first onMeasure that changes the width re-runs
        // this check.
        measureTextAndDetermineInitialState() // 初始化时进行一次文本测量和状态判定
    }

    /**
     * Converts using the current display density; for example, 40dp at a density of 2.0 gives
     * 80px.
     */
    private fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    private fun spToPx(sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    /**
     * 根据LTR/RTL状态更改滚动逻辑，测量文本宽度，并确定初始显示状态。
     */
    private fun measureTextAndDetermineInitialState() {
        // Resets the whole cycle: the pending start runnable is cancelled and the offset returns
        // to 0, so every re-measure restarts the static pause before scrolling resumes.
        handler.removeCallbacksAndMessages(null) // 取消旧的延迟任务
        scrollStartRunnable = null
        currentScrollOffset = 0f // 滚动偏移量总是从0开始
        if (currentText.isEmpty()) {
            contentActuallyFits = true
            isScrollingEnabled = false
            currentState = TickerState.IDLE
            Log.d(TAG, "measureText: Text is empty. State: IDLE")
            return
        }
        // 获取文本宽度用于测量和判断是否需要滚动
        textPaint.getTextBounds(currentText, 0, currentText.length, textBounds)
        // The fit decision uses the advance width from measureText, not textBounds; onMeasure and
        // onDraw measure the same way, so all three agree.
        val textMeasuredWidth = textPaint.measureText(currentText)

        // 判断文本是否能完全放入可用宽度
        contentActuallyFits = contentAreaWidth > 0 && textMeasuredWidth <= contentAreaWidth
        isScrollingEnabled = !contentActuallyFits // 如果不能完全放入，则启用滚动

        // 根据当前布局方向设置文本对齐
        textPaint.textAlign = if (isLtr) Paint.Align.LEFT else Paint.Align.RIGHT

        if (isScrollingEnabled) {
            currentState = TickerState.INITIAL_STATIC_DISPLAY // 文本过长，设置为初始静态显示状态
            Log.d(
                TAG,
                "measureText: Text too long. State: INITIAL_STATIC_DISPLAY. TextWidth: $textMeasuredWidth, ContentAreaWidth: $contentAreaWidth, isLtr: $isLtr"
            )
        } else {
            currentState = TickerState.IDLE // 文本能完全放入，设置为空闲状态（保持居中）
            Log.d(
                TAG,
                "measureText: Text fits. State: IDLE. TextWidth: $textMeasuredWidth, ContentAreaWidth: $contentAreaWidth"
            )
        }
    }

    /**
     * 启动延迟的滚动任务，在指定时间后将状态切换到 [TickerState.SCROLLING]。
     */
    private fun startDelayedScroll() {
        // These checks prevent double posting. The method is reached from onDraw on each draw of
        // the static state, from onAttachedToWindow and from onVisibilityChanged, and a non-null
        // runnable means a post is already pending.
        if (currentState == TickerState.INITIAL_STATIC_DISPLAY && isScrollingEnabled && scrollStartRunnable == null) {
            Log.d(
                TAG,
                "startDelayedScroll: Posting runnable to transition to SCROLLING in ${initialDisplayDurationMs}ms"
            )
            scrollStartRunnable = Runnable {
                // The state is checked again on execution because text, size or layout may have
                // changed during the delay.
                if (isScrollingEnabled && currentState == TickerState.INITIAL_STATIC_DISPLAY) {
                    Log.d(TAG, "Runnable executed: Transitioning to SCROLLING state.")
                    currentState = TickerState.SCROLLING
                    currentScrollOffset = 0f // 每次开始滚动都从0开始，确保滚动方向正确
                    invalidate() // 触发重绘以开始滚动
                }
                // Cleared even when no transition happened, so a later call can post a fresh
                // runnable.
                scrollStartRunnable = null
            }
            handler.postDelayed(scrollStartRunnable!!, initialDisplayDurationMs)
        }
    }

    /**
     * [View] 的内置方法，用于计算滚动偏移量。
     * 在 [TickerState.SCROLLING] 状态下，根据布局方向更新 [currentScrollOffset]，实现滚动循环。
     */
    override fun computeScroll() {
        super.computeScroll()
        // Only SCROLLING advances the offset; in the other states it stays at the 0 set by
        // measureTextAndDetermineInitialState.
        if (currentState == TickerState.SCROLLING && isScrollingEnabled) {
            if (currentText.isEmpty() || contentAreaWidth <= 0) return // 文本为空或内容区域无效则不滚动

            // 每次computeScroll调用移动的像素量，乘以因子以调整速度
            val scrollAmount = 1.0f * scrollSpeedFactor
            // The cycle is recomputed each frame from the current paint. Example: 300px of text
            // plus a 40dp gap at density 2.0 (80px) gives a 380px cycle.
            val textActualWidth = textPaint.measureText(currentText)
            val gapWidth = dpToPx(DEFAULT_SCROLL_GAP_DP)

            // 完整循环的总滚动宽度（文本宽度 + 空白）
            val scrollCycleWidth = textActualWidth + gapWidth

            if (scrollCycleWidth <= 0f) return

            // LTR example with factor 1.5 and a 380px cycle: the offset goes 0, -1.5, -3 and so
            // on. Once it reaches -380 it moves back by 380. Because the second copy is drawn
            // exactly one cycle to the right, the frame looks the same across the wrap.
            if (isLtr) {
                // LTR布局：偏移量向左移动（减小），实现文本向左滚动
                currentScrollOffset -= scrollAmount

                // 偏移量超过一个完整循环宽度时，重置偏移量以实现循环效果
                if (currentScrollOffset <= -scrollCycleWidth) {
                    // Adding instead of resetting to 0 keeps any overshoot; for example, -380.5
                    // becomes -0.5.
                    currentScrollOffset += scrollCycleWidth
                }
            } else { // RTL布局
                // RTL布局：偏移量向右移动（增加），实现文本向右滚动
                currentScrollOffset += scrollAmount

                // 偏移量超过一个完整循环宽度时，重置偏移量以实现循环效果
                if (currentScrollOffset >= scrollCycleWidth) {
                    // Mirrors the LTR case: the offset grows from 0 toward the cycle width and
                    // wraps by subtracting it.
                    currentScrollOffset -= scrollCycleWidth
                }
            }
        }
    }

    /**
     * [View] 的生命周期方法，当View被附加到窗口时调用。
     * 在此处处理延迟滚动启动或动画重新开始。
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow. CurrentState: $currentState, isScrollingEnabled: $isScrollingEnabled")
        // Resumes what a previous detach interrupted; detaching cleared the pending runnable but
        // kept the state.
        if (currentState == TickerState.INITIAL_STATIC_DISPLAY && isScrollingEnabled) {
            startDelayedScroll()
        } else if (currentState == TickerState.SCROLLING && isScrollingEnabled) {
            invalidate() // 如果已经在滚动状态，重新触发一次invalidate以确保动画能正确启动或继续
        }
    }

    /**
     * [View] 的生命周期方法，当View从窗口中分离时调用。
     * 用于清除所有挂起的动画和回调，防止内存泄漏。
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d(TAG, "onDetachedFromWindow. Removing callbacks.")
        // The handler is a per-view field, so clearing all its callbacks and messages affects only
        // this view's pending scroll start.
        handler.removeCallbacksAndMessages(null) // 移除所有handler任务
        scrollStartRunnable = null
    }

    /**
     * 负责绘制文本内容。
     * @param canvas 绘制目标画布。
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (currentText.isEmpty()) return

        // 检查contentAreaWidth和contentAreaHeight是否有效
        if (contentAreaWidth <= 0 || contentAreaHeight <= 0) return

        // Centers the glyphs vertically. Ascent is negative and descent positive, so their mean is
        // the offset from the baseline to the middle of the text. Example: top 0, height 60,
        // ascent -28 and descent 8 give a baseline of 30 + 10 = 40.
        val baselineY =
            paddingTop.toFloat() + contentAreaHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f
        val textActualWidth = textPaint.measureText(currentText) // 每次draw时重新测量，以防textSize变化
        val gapWidth = dpToPx(DEFAULT_SCROLL_GAP_DP)

        // Clipping to the padded rectangle keeps overflowing text in the static and scrolling
        // states out of the padding.
        canvas.save() // 保存画布状态以进行裁剪

        // 裁剪绘制区域
        canvas.clipRect(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )

        when (currentState) {
            TickerState.IDLE -> {
                // 文本完全适应，居中绘制
                val originalAlign = textPaint.textAlign
                textPaint.textAlign = Paint.Align.CENTER // 临时设置为居中对齐
                // CENTER alignment makes x the middle of the text, so the text sits at the middle
                // of the content area.
                val centeredX = paddingLeft + contentAreaWidth / 2f
                canvas.drawText(currentText, centeredX, baselineY, textPaint)
                textPaint.textAlign = originalAlign // 恢复原始对齐
            }

            // With LEFT alignment x is the text's left edge, and with RIGHT alignment it is the
            // right edge. Either way, the start of the text is pinned to the start side and the
            // overflow is clipped at the far side.
            TickerState.INITIAL_STATIC_DISPLAY -> {
                // 初始静态显示，根据LTR/RTL方向确定X坐标
                val startX =
                    if (isLtr) paddingLeft.toFloat() else (paddingLeft + contentAreaWidth).toFloat()
                // drawText会遵循textPaint.textAlign
                canvas.drawText(currentText, startX, baselineY, textPaint)

                // 只有当runnable未设置且视图已附加到窗口且可见时，才启动延迟滚动
                // 这避免了在view不可见时重复启动runnable
                if (scrollStartRunnable == null && isAttachedToWindow && visibility == VISIBLE) {
                    // This is where the pause begins after measurement, since
                    // measureTextAndDetermineInitialState only sets the state and posts nothing.
                    startDelayedScroll()
                }
            }

            TickerState.SCROLLING -> {
                // 实际滚动状态，绘制两份文本以实现无缝滚动
                // 文本的起始绘制X坐标取决于布局方向和当前的滚动偏移
                val drawX = if (isLtr) {
                    // In LTR the first copy starts at the content's left edge plus a non-positive
                    // offset, so it slides left.
                    paddingLeft + currentScrollOffset // 第一份文本的绘制起始点
                } else {
                    (paddingLeft + contentAreaWidth) + currentScrollOffset
                }
                // 绘制第一份文本
                canvas.drawText(currentText, drawX, baselineY, textPaint)

                // 绘制第二份文本以实现无缝滚动
                val secondCopyX = if (isLtr) {
                    // The second copy trails one cycle (text plus gap) behind and fills the space
                    // the first copy leaves. For a 380px cycle and an offset of -100, the copies
                    // start at paddingLeft-100 and paddingLeft+280.
                    drawX + textActualWidth + gapWidth
                } else {
                    // In RTL the copies are right-aligned, so the second copy's right edge sits
                    // one cycle to the left of the first copy's.
                    drawX - (textActualWidth + gapWidth)
                }
                canvas.drawText(currentText, secondCopyX, baselineY, textPaint)

                // 只有在动画需要继续运行且view可见时才post invalidate
                if (visibility == VISIBLE && isAttachedToWindow) {
                    // Each scrolling frame schedules the next one. When the view is hidden or
                    // detached, no frame is requested and the loop stops until something
                    // invalidates again.
                    postInvalidateOnAnimation()
                }
            }
        }
        canvas.restore() // 恢复画布状态
    }

    /**
     * 测量View的尺寸。
     * @param widthMeasureSpec 宽度测量规格。
     * @param heightMeasureSpec 高度测量规格。
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Kept so that a change in content width during this pass can be detected below.
        val oldContentAreaWidth = contentAreaWidth

        // 计算文本内容的自然宽度（包括左右内边距）
        val desiredTextWidth = if (currentText.isNotEmpty()) kotlin.math.ceil(textPaint.measureText(currentText))
            .toInt() else 0
        // Example: 299.3px of text rounds up to 300, and 16px of padding on each side gives a
        // desired width of 332.
        val desiredViewWidth = desiredTextWidth + paddingLeft + paddingRight

        // 根据测量规格确定View的最终宽度
        when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize = widthSize // 填充父容器
            // With a 250px limit the view becomes 250px wide, leaving 218px of content for 300px
            // of text, which then scrolls.
            MeasureSpec.AT_MOST -> widthSize = desiredViewWidth.coerceAtMost(widthSize) // 不超过父容器且不超过期望宽度
            else -> widthSize = desiredViewWidth // 不约束，使用期望宽度 (等同于 UNSPECIFIED)
        }
        // 计算内容区域宽度
        contentAreaWidth = (widthSize - paddingLeft - paddingRight).coerceAtLeast(0)

        // 计算文本内容的自然高度（包括上下内边距）
        val textHeight = if (currentText.isEmpty()) 0 else textPaint.fontSpacing.toInt()
        // Height uses the font's line spacing and collapses to the padding alone when the text is
        // empty.
        val desiredViewHeight = textHeight + paddingTop + paddingBottom

        // 根据测量规格确定View的最终高度
        when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize = heightSize // 填充父容器
            MeasureSpec.AT_MOST -> heightSize = desiredViewHeight.coerceAtMost(heightSize) // 不超过父容器且不超过期望高度
            else -> heightSize = desiredViewHeight // 不约束 (等同于 UNSPECIFIED)
        }
        // 计算内容区域高度
        contentAreaHeight = (heightSize - paddingTop - paddingBottom).coerceAtLeast(0)

        setMeasuredDimension(widthSize, heightSize) // 设置View的测量尺寸
        Log.d(
            TAG,
            "onMeasure: Resolved W=$widthSize, H=$heightSize. Content W=$contentAreaWidth, H=$contentAreaHeight"
        )

        // 如果内容区域宽度发生变化，重新评估文本测量和状态
        if (oldContentAreaWidth != contentAreaWidth || (currentState == TickerState.IDLE && currentText.isNotEmpty() && contentAreaWidth == 0)) {
            // Re-evaluating resets the state and offset, so a pass that leaves the width unchanged
            // does not interrupt an ongoing scroll.
            Log.d(TAG, "onMeasure: ContentAreaWidth changed. Re-evaluating state.")
            measureTextAndDetermineInitialState()
        }
    }

    /**
     * 当View的可见性发生变化时调用。
     * @param changedView 发生可见性变化的View。
     * @param visibility 新的可见性状态。
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        Log.d(
            TAG,
            "onVisibilityChanged: New visibility = ${visibility}. CurrentState: $currentState"
        )
        // Also called when an ancestor's visibility changes; changedView identifies which view
        // changed.
        if (visibility == VISIBLE) {
            // 恢复可见时，如果需要滚动，则重新处理
            if (currentState == TickerState.INITIAL_STATIC_DISPLAY && isScrollingEnabled) {
                startDelayedScroll()
            } else if (currentState == TickerState.SCROLLING && isScrollingEnabled) {
                invalidate()
            }
        } else {
            // 变为不可见时，移除所有延迟任务，停止动画推送
            handler.removeCallbacksAndMessages(null)
            // Clearing the reference lets startDelayedScroll post a fresh runnable once the view
            // is visible again.
            scrollStartRunnable = null
        }
    }

    // --- 公共Setter方法 ---

    /**
     * 设置文本内容。
     * @param text 要显示的文本字符串。
     */
    fun setText(text: String?) {
        // Null is treated as empty text. The early return applies only while SCROLLING with
        // identical text; in IDLE or INITIAL_STATIC_DISPLAY the same text still re-measures and
        // restarts the pause.
        val newText = text ?: ""
        // 文本未变且已处于滚动状态时不重新处理
        if (this.currentText == newText && currentState != TickerState.IDLE && currentState != TickerState.INITIAL_STATIC_DISPLAY) return

        this.currentText = newText
        Log.d(TAG, "setText: '$newText'")
        measureTextAndDetermineInitialState() // 文本改变，重新测量并决定初始状态
        // Text width feeds the wrap-content size in onMeasure, which in turn sets the content
        // width that the fit check depends on.
        requestLayout() // 请求重新布局，因为文本改变可能会影响View大小
        invalidate() // 触发重绘
    }

    /**
     * 设置文本颜色。
     * @param color 文本颜色值。
     */
    fun setTickerTextColor(color: Int) {
        // Color does not affect width, so only a redraw is needed.
        if (textPaint.color == color) return // 颜色未改变则不处理
        textPaint.color = color
        invalidate() // 触发重绘
    }

    /**
     * 设置文本字体大小。
     * @param sp 字体大小，单位SP。
     */
    fun setTickerTextSpSize(sp: Float) {
        val pxSize = spToPx(sp)
        // Any different size changes the text width and therefore requires the full re-measure
        // below.
        if (textPaint.textSize == pxSize) return // 字体大小未改变则不处理
        textPaint.textSize = pxSize
        measureTextAndDetermineInitialState() // 字体大小改变，文本宽度可能变化，重新测量状态
        requestLayout() // 请求重新布局
        invalidate() // 触发重绘
    }

    /**
     * 设置滚动速度因子。
     * @param factor 速度因子，值越大速度越快，最小为0.1。
     */
    fun setScrollSpeedFactor(factor: Float) {
        // Takes effect on the next computeScroll frame.
        val newFactor = factor.coerceAtLeast(0.1f)
        if (scrollSpeedFactor == newFactor) return // 速度未改变则不处理
        scrollSpeedFactor = newFactor
        // 滚动逻辑在 computeScroll 中动态使用 scrollSpeedFactor，无需重置 currentScrollOffset
    }

    /**
     * 设置初始静态显示的持续时间。
     * @param durationMs 持续时间，单位毫秒，最小为0。
     */
    fun setInitialDisplayDuration(durationMs: Long) {
        // A duration of 0 starts scrolling on the next handler turn; a runnable that is already
        // posted keeps its old delay.
        initialDisplayDurationMs = durationMs.coerceAtLeast(0L)
    }

    /**
     * 伴生对象，用于存放常量。
     */
    companion object {
        /**
         * 调试用的TAG。
         */
        private const val TAG = "TickerView"

        /**
         * 文本滚动完整循环之间的间距（dp）。
         */
        private const val DEFAULT_SCROLL_GAP_DP = 40f
    }
}
