/*
 * Shows each BindingDeviceGroup as a BasicMenu row with its name, an optional description and an
 * optional icon, and calls the group's launch when the row is clicked. The row background depends
 * on position, so that rows in sequence join into one card with rounded outer corners. Rows that
 * stand alone get fully rounded corners and a 10dp bottom gap.
 */
package com.brirolin.feature.device.binding.group

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.image.load.load
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicMenu
import com.brirolin.feature.device.binding.R

/**
 * dataSet is read by position and its size is the item count, so any change to the list must be
 * reported to the adapter.
 */
internal class DeviceGroupAdapter(
    private val dataSet: List<BindingDeviceGroup>,
    private val independentBackground: Boolean
) :
    RecyclerView.Adapter<DeviceGroupAdapter.ViewHolder>() {

    class ViewHolder(val menu: BasicMenu) : RecyclerView.ViewHolder(menu)

    private fun drawable(context: Context, id: Int) =
        ContextCompat.getDrawable(context, id)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        /**
         * The BasicMenu is built in code and not inflated from a layout, so it may have no
         * layoutParams yet when it is bound.
         */
        return ViewHolder(BasicMenu(context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val group = dataSet[position]
        holder.menu.name.text = group.name
        // Both branches set visibility because holders are recycled; without gone() a row with no
        // description would keep the previous row's text.
        if (!TextUtils.isEmpty(group.desc)) {
            holder.menu.desc.visible()
            holder.menu.desc.text = group.desc
        } else {
            holder.menu.desc.gone()
        }
        if (!TextUtils.isEmpty(group.icon)) {
            holder.menu.icon.visible()
            holder.menu.icon.load(group.icon)
        } else {
            holder.menu.icon.gone()
        }
        val context = holder.itemView.context
        // A lone item (or independent backgrounds) gets fully rounded corners and a bottom gap
        val standalone = independentBackground || itemCount == 1
        holder.itemView.background = when {
            standalone -> drawable(context, R.drawable.basic_white_round_background)
            // Standalone is tested first, so a single item never gets top-only corners. With three
            // items, position 0 gets top corners, 1 gets square corners and 2 gets bottom corners.
            position == 0 -> drawable(context, R.drawable.basic_white_top_round_background)
            position == itemCount - 1 -> drawable(
                context,
                R.drawable.basic_white_bottom_round_background
            )
            else -> drawable(context, R.drawable.basic_white_background)
        }

        (holder.itemView.layoutParams as RecyclerView.LayoutParams?
            ?: RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )).let {
            // Joined rows set the margin back to 0 so that a recycled standalone view loses its
            // gap; a missing layoutParams is replaced by a WRAP_CONTENT one.
            it.bottomMargin = (if (standalone) DimenUtil.dp2px(context, 10F) else 0)
            holder.itemView.layoutParams = it
        }

        // The listener is rebound on every bind so it uses this position's group.
        holder.itemView.onClicked {
            group.launch(context)
        }
    }

    override fun getItemCount() = dataSet.size
}
