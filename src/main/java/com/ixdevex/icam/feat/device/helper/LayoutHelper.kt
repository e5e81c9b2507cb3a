/*
 * Sizes and enables views on the device pages. setRecyclerViewHeight sets a RecyclerView's height
 * from its adapter: an empty adapter gets 400dp at once, while a non-empty one is sized inside a
 * posted runnable by inflating, binding and measuring every item off-screen against the
 * RecyclerView's width. setViewEnable pairs the enabled flag with a dimmed alpha.
 * updateAiSearchConstraint shows or hides a companion view and rewires a TextView's end constraint
 * and width to match.
 */
package com.ixdevex.icam.feat.device.helper

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

object LayoutHelper {
    /**
     * 根据Item数量设置 RecyclerView 的高度
     */
    fun setRecyclerViewHeight(recyclerView: RecyclerView, isHome: Boolean) {
        // 获取RecyclerView的适配器
        val adapter = recyclerView.adapter ?: return
        // Without an adapter the method returns and leaves the height unchanged. An empty adapter
        // gets 400dp directly, without posting.
        if (adapter.itemCount <= 0) {
            // 空数据状态
            val layoutParams = recyclerView.layoutParams
            layoutParams.height = SizeUtils.dp2px(400F)
            recyclerView.layoutParams = layoutParams
            return
        }
        // 当有数据时，根据itemCount动态计算高度
        recyclerView.post {
            // The item count is read again inside the runnable, so it can differ from the check
            // made before posting.
            val layoutParams = recyclerView.layoutParams
            if (adapter.itemCount < 4) {
                // 少于4条时，如果是主页就展开至500，否则按实际Item高度计算（最小300）
                if (isHome) {
                    // On the home page, one to three items get a fixed 500dp without any
                    // measuring.
                    layoutParams.height = SizeUtils.dp2px(500F)
                } else {
                    // 计算adapter.itemCount个Item的实际占用高度
                    var totalHeight = 0
                    // 逐个测量Item的高度
                    for (i in 0 until adapter.itemCount) {
                        // Each position gets a fresh ViewHolder that is bound but never attached,
                        // so the cost grows with the item count.
                        val itemView = adapter.createViewHolder(
                            recyclerView,
                            adapter.getItemViewType(i)
                        )
                        adapter.onBindViewHolder(itemView, i)
                        val specWidth = View.MeasureSpec.makeMeasureSpec(
                            recyclerView.width,
                            View.MeasureSpec.EXACTLY
                        )
                        val specHeight = View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED
                        )
                        // The width is fixed to the RecyclerView's width, and the unspecified
                        // height lets each item report its natural height.
                        itemView.itemView.measure(specWidth, specHeight)
                        totalHeight += itemView.itemView.measuredHeight
                    }
                    // 添加item_space高度 (adapter.itemCount-1个间距)
                    // 获取RecyclerView的item_space，考虑RecyclerView可能设置的item_space
                    if (recyclerView.layoutManager is LinearLayoutManager &&
                        recyclerView.itemDecorationCount > 0
                    ) {
                        // 这是近似值，实际上可能需要更精确的计算
                        // 如果设置了自定义ItemDecoration，这可能不准确
                        recyclerView.getItemDecorationAt(0)
                        // Adds a fixed 10dp for each of the itemCount-1 gaps; for example, 3 items
                        // add 20dp.
                        totalHeight += SizeUtils.dp2px(10F) * (adapter.itemCount - 1)
                    }
                    // 设置最小高度
                    val minHeight = SizeUtils.dp2px(300F)
                    // The result never drops below 300dp; for example, two 100dp items plus a 10dp
                    // gap come to 210dp and are raised to 300dp.
                    layoutParams.height = totalHeight.coerceAtLeast(minHeight)
                }
            } else {
                // 4条及以上时，根据itemCount计算实际高度
                // 计算adapter.itemCount个Item的实际占用高度
                var totalHeight = 0
                // 逐个测量Item的高度
                for (i in 0 until adapter.itemCount) {
                    val itemView = adapter.createViewHolder(
                        recyclerView,
                        adapter.getItemViewType(i)
                    )
                    adapter.onBindViewHolder(itemView, i)
                    val specWidth = View.MeasureSpec.makeMeasureSpec(
                        recyclerView.width,
                        View.MeasureSpec.EXACTLY
                    )
                    val specHeight = View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    itemView.itemView.measure(specWidth, specHeight)
                    totalHeight += itemView.itemView.measuredHeight
                }
                // 添加item_space高度 (adapter.itemCount-1个间距)
                // 获取RecyclerView的item_space，考虑RecyclerView可能设置的item_space
                if (recyclerView.layoutManager is LinearLayoutManager &&
                    recyclerView.itemDecorationCount > 0
                ) {
                    // 这是近似值，实际上可能需要更精确的计算
                    // 如果设置了自定义ItemDecoration，这可能不准确
                    recyclerView.getItemDecorationAt(0)
                    totalHeight += (SizeUtils.dp2px(10F) * (adapter.itemCount - 1))
                }
                // Only home pages with more than 4 items get the extra 550dp. Exactly 4 items on
                // home, or 4 or more elsewhere, get the measured total alone.
                if (adapter.itemCount > 4 && isHome) {
                    layoutParams.height = totalHeight + SizeUtils.dp2px(550F)
                } else {
                    layoutParams.height = totalHeight
                }
            }
            // Assigning layoutParams back triggers a new layout, which changing the height field
            // alone does not do.
            recyclerView.layoutParams = layoutParams
        }
    }

    /**
     * 设置View的可用性
     */
    fun setViewEnable(view: View, isEnabled: Boolean) {
        view.isEnabled = isEnabled
        // A disabled view is drawn at 40% opacity.
        view.alpha = if (isEnabled) 1.0f else 0.4f
    }

    /**
     * 更新 AI Search 布局约束
     * @param constraintLayout 需要修改的 ConstraintLayout
     * @param tvView 目标 TextView
     * @param includeView 关联的 AI 视图
     * @param isSufficient 是否显示 includeView
     */
    fun updateAiSearchConstraint(
        constraintLayout: ConstraintLayout,
        tvView: TextView,
        includeView: View,
        isSufficient: Boolean
    ) {
        // 1. 设置可见性
        includeView.visibility = if (isSufficient) View.VISIBLE else View.GONE
        // 2. 更新约束关系
        ConstraintSet().apply {
            // Copies the constraints of every child, so the only constraints that change are the
            // ones edited below.
            clone(constraintLayout)
            if (isSufficient) {
                // While includeView is shown, tvView's end is left unanchored and it wraps its
                // content.
                clear(tvView.id, ConstraintSet.END)
                // 设置 tvView 的宽度为 wrap_content
                constrainWidth(tvView.id, ConstraintSet.WRAP_CONTENT)
            } else {
                // While includeView is gone, tvView's end is tied to includeView's start, and its
                // 0dp width stretches to fill that span.
                connect(
                    tvView.id, ConstraintSet.END,
                    includeView.id, ConstraintSet.START
                )
                // 设置 tvView 的宽度为 match_constraint
                constrainWidth(tvView.id, ConstraintSet.MATCH_CONSTRAINT)
            }
            applyTo(constraintLayout)
        }
    }
}
