/*
 * Shows a horizontal row of service status entries, using the same two-list collapse scheme as
 * HorizontalServiceStatusList, but with a plain text view for the message and a default layout
 * that gets the rounded background. setData sets the shown list and clears the hidden one,
 * collapsedData builds the hidden list from entries not flagged collapsed, and changeCollapsedMode
 * swaps the lists and resubmits. Binding and taps read both lists, so a non-empty hidden list
 * means collapse mode is on.
 */
package com.tg.app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getDpf
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.noober.background.drawable.DrawableCreator
import com.tg.app.R

/**
 * 服务状态横向列表
 */
class LastHorizontalServiceStatusList @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
) : RecyclerView(context, attributeSet) {

    /**
     * Called on each tap with the position and a last-entry flag; left null, taps are ignored.
     */
    var onServiceStatusClickListener: OnServiceStatusClickListener? = null
    /**
     * This default matches the check in onBindViewHolder, so entries get a 10dp rounded background
     * filled with bgColor unless another layout is set before holders are created.
     */
    var layoutResId = R.layout.item_horizontal_service_status

    /**
     * 列表适配器
     */
    private val mAdapter by lazy {
        object : BaseQuickAdapter<ServiceStatusItem, QuickViewHolder>() {
            override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ServiceStatusItem?) {
                if (item != null) {
                    if (layoutResId == R.layout.item_horizontal_service_status) {
                        val bgDrawable = DrawableCreator.Builder()
                            .setSolidColor(item.bgColor)
                            .setCornersRadius(getDpf(10))
                            .build()
                        holder.itemView.background = bgDrawable
                    }
                    val imageView = holder.getView<ImageView>(R.id.leftIcon)
                    Glide.with(imageView).load(item.leftIconUrl).into(imageView)
                    val tickerView = holder.getView<TextView>(R.id.message)
                    holder.setGone(R.id.rightArrow, !item.arrowsShowing)
                    val badge = item.badge
                    // Only arrow entries in collapse mode reach this branch; they hide icon and
                    // message. A shorter hidden list means the full list is shown, so the arrow
                    // points left, else right. Example: six entries with one flagged collapsed
                    // give a hidden list of five, so left; after a swap five are shown and six
                    // hidden, so right.
                    if (item.arrowsShowing && !collapsedServiceStatusData.isEmpty()) {
                        if (collapsedServiceStatusData.size < serviceStatusData.size) {
                            holder.getView<ImageView>(R.id.rightArrow)
                                .setImageResource(com.welveto.custom.R.drawable.ic_home_arraw_to_left)
                        } else {
                            holder.getView<ImageView>(R.id.rightArrow)
                                .setImageResource(com.welveto.custom.R.drawable.ic_home_arraw_to_right)
                        }
                        holder.setGone(R.id.leftIcon, true)
                        holder.setGone(R.id.message, true)
                    }else{
                        holder.setGone(R.id.leftIcon, false)
                        holder.setGone(R.id.message, false)
                    }
                    tickerView.visibility = if (item.msg.isNotBlank()) View.VISIBLE else View.GONE
                    tickerView.setText(item.msg)
                    tickerView.setTextColor(item.msgColor)
                    holder.setGone(R.id.tvDesc, badge == null)
                    if (badge != null) {
                        val tvDesc = holder.getView<TextView>(R.id.tvDesc)
                        tvDesc.text = badge.text
                        // Badge colors are strings; Color.parseColor throws
                        // IllegalArgumentException on one it cannot read.
                        val textColor = Color.parseColor(badge.textColor)
                        tvDesc.setTextColor(textColor)
                        val bgColor = Color.parseColor(badge.bgColor)
                        tvDesc.setBackgroundColor(bgColor)
                        tvDesc.visibility = View.VISIBLE
                        // mutate keeps the recolor to this view's copy of the drawable; the cast
                        // throws if the resource is absent or not a GradientDrawable.
                        val myGrad = ContextCompat.getDrawable(
                            this@LastHorizontalServiceStatusList.context,
                            com.welveto.custom.R.drawable.text_service_btn_background_r6
                        )?.mutate() as GradientDrawable
                        myGrad.setColors(intArrayOf(bgColor, bgColor))
                        tvDesc.background = myGrad
                    }
                }
            }

            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int,
            ): QuickViewHolder {
                return QuickViewHolder(layoutResId, parent)
            }
        }.apply {
            this.setOnItemClickListener { adapter, view, position ->
                val isLastOne = if (collapsedServiceStatusData.isEmpty()) {
                    false
                } else {
                    // Outside collapse mode this is always false; inside it, only the last shown
                    // index counts: three shown, position 2 gives 2 >= 2.
                    position >= serviceStatusData.size - 1
                }
                onServiceStatusClickListener?.onClick(position, isLastOne)
            }
        }
    }

    /**
     * The lists declared below are initialized after this block; the adapter built here reads them
     * only during binding and taps.
     */
    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        overScrollMode = OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
        adapter = mAdapter
        addItemDecoration(
            DividerItemColorDecoration(
                context,
                getDp(4),
                orientation = DividerItemDecoration.HORIZONTAL
            )
        )
    }

    /**
     * Empty means collapse mode is off.
     */
    private var collapsedServiceStatusData: MutableList<ServiceStatusItem> = arrayListOf()

    var serviceStatusData: MutableList<ServiceStatusItem> = arrayListOf()
        set(value) {
            field = value
            mAdapter.submitList(serviceStatusData)
        }

    /**
     * An empty hidden list here leaves the row empty and stores the full list as hidden.
     */
    fun changeCollapsedMode() {
        val temp = serviceStatusData
        serviceStatusData = collapsedServiceStatusData
        collapsedServiceStatusData = temp
        mAdapter.submitList(serviceStatusData)
    }

    /**
     * Keeps only items whose collapsed flag is false. While collapsed the hidden list is the longer
     * one passed to setData, and the shown one is already its filter: both are kept as they are.
     */
    fun collapsedData() {
        // Nothing is submitted here; the rebuilt list is shown after changeCollapsedMode. If all
        // entries are flagged collapsed, the hidden list stays empty and the mode stays off.
        if (collapsedServiceStatusData.size > serviceStatusData.size) return
        collapsedServiceStatusData.clear()
        serviceStatusData.forEach {
            if (!it.collapsed) {
                collapsedServiceStatusData.add(it)
            }
        }
    }

    /**
     * Stores the caller's list object itself as the shown list.
     */
    fun setData(list: MutableList<ServiceStatusItem>) {
        // Resetting to a new empty list turns collapse mode off until collapsedData runs again.
        collapsedServiceStatusData = arrayListOf()
        serviceStatusData = list
        mAdapter.submitList(serviceStatusData)
    }

}
