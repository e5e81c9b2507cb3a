/*
 * Implements a vertical wheel of string labels on a RecyclerView whose LinearSnapHelper snaps a
 * row into the middle, and tracks that row as the selection. When scrolling comes to rest, the
 * snapped child's adapter position becomes selectedIndex. The adapter then restyles the old and
 * new rows, and onValueChangedListener receives the index and its label. setItems replaces the
 * list and moves to a requested index in two posted steps, because the snap view can only be found
 * after layout. selectedIndex is -1 while nothing is selected, and selectedValue is then empty.
 */
package com.module.commonui.widget.timePicker

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.module.commonui.R

class WheelPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView
    private val adapter = WheelAdapter()
    private val snapHelper = LinearSnapHelper()
    
    var selectedIndex = -1
        private set
        
    val selectedValue: String
        get() = if (selectedIndex >= 0) adapter.getItem(selectedIndex) ?: "" else ""

    // 选中监听
    var onValueChangedListener: ((Int, String) -> Unit)? = null

    // Item高度
    private val itemHeight = resources.getDimensionPixelSize(R.dimen.wheel_picker_item_height)

    init {
        // 初始化 RecyclerView
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            overScrollMode = View.OVER_SCROLL_NEVER
            adapter = this@WheelPickerView.adapter
            // 顶部和底部各留出一个 item 高度的空间
            setPadding(0, itemHeight, 0, itemHeight)
            // Rows may draw inside the item-height padding, so the first and last items can sit
            // away from the edges, where the snap helper can bring them to the middle.
            clipToPadding = false
        }
        
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        
        snapHelper.attachToRecyclerView(recyclerView)
        
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the resting state triggers selection, so rows passing by mid-fling never
                // fire the listener.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateSelectionFromCenter()
                }
            }
        })
    }

    fun setItems(items: List<String>, index: Int = 0) {
        adapter.submitItems(items)
        // An empty list clears the selection and still notifies the listener, with index 0 and an
        // empty label.
        if (items.isEmpty()) {
            selectedIndex = -1
            onValueChangedListener?.invoke(0, "")
            return
        }
        // 延迟定位
        recyclerView.post {
            // The index is clamped against the new list, so asking for 99 among 60 items selects
            // 59 and a negative index selects 0.
            val targetIndex = index.coerceIn(0, items.lastIndex)
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return@post
            // The outer post waits for the new items to be laid out, and this scroll places the
            // target row at the start edge just inside the top padding.
            layoutManager.scrollToPositionWithOffset(targetIndex, 0)
            // 再次微调以对齐中心
            recyclerView.post {
                val view = snapHelper.findSnapView(layoutManager)
                if (view != null) {
                    val out = snapHelper.calculateDistanceToFinalSnap(layoutManager, view)
                    if (out != null && (out[0] != 0 || out[1] != 0)) {
                        recyclerView.scrollBy(out[0], out[1])
                        recyclerView.post {
                            updateSelectionFromCenter()
                        }
                    } else {
                        updateSelection(targetIndex, false)
                    }
                } else {
                   updateSelection(targetIndex, false)
                }
            }
        }
    }

    private fun updateSelection(newIndex: Int, notify: Boolean) {
        // No selection, a repeat of the current index and an index past the adapter's end are all
        // ignored, so the listener fires only on a real change.
        if (newIndex == -1 || newIndex == selectedIndex) return
        if (newIndex >= adapter.itemCount) return

        val oldIndex = selectedIndex
        selectedIndex = newIndex
        adapter.selectedIndex = newIndex
        
        // 刷新选中状态样式
        if (oldIndex != -1) {
            // Both the old and the new rows are rebound so that their text colors swap.
            adapter.notifyItemChanged(oldIndex)
        }
        adapter.notifyItemChanged(newIndex)
        
        if (notify) {
            onValueChangedListener?.invoke(selectedIndex, adapter.getItem(selectedIndex) ?: "")
        }
    }

    private fun updateSelectionFromCenter() {
        // findSnapView returns the child nearest the center, or null when there is none, in which
        // case nothing changes.
        val view = snapHelper.findSnapView(recyclerView.layoutManager) ?: return
        val position = recyclerView.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION) {
            updateSelection(position, true)
        }
    }

    // --- Adapter ---

    class WheelAdapter : RecyclerView.Adapter<WheelViewHolder>() {
        private val items = mutableListOf<String>()
        /**
         * This starts at 0, so row 0 is drawn highlighted until the view first sets a selection.
         */
        var selectedIndex = 0

        /**
         * Out-of-range indices, including -1, return null instead of throwing.
         */
        fun getItem(index: Int): String? {
            return if (index >= 0 && index < items.size) items[index] else null
        }
        
        fun submitItems(newItems: List<String>) {
            items.clear()
            items.addAll(newItems)
            // The highlighted index is kept but clamped to the new list, or set to -1 when the
            // list is empty.
            selectedIndex = if (items.isEmpty()) -1 else selectedIndex.coerceIn(0, items.lastIndex)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WheelViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wheel_picker, parent, false)
            return WheelViewHolder(view)
        }

        override fun onBindViewHolder(holder: WheelViewHolder, position: Int) {
            val isSelected = position == selectedIndex
            holder.bind(items[position], isSelected)
        }
    }

    class WheelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast is nullable, so a row layout whose root is not an AppCompatTextView binds
         * nothing.
         */
        private val textView = itemView as? AppCompatTextView

        fun bind(text: String, isSelected: Boolean) {
            textView?.text = text
            // Only the text color differs between the two states, since both use a text size of
            // 18.
            if (isSelected) {
                textView?.setTextColor(Color.parseColor("#FF0E1012"))
                textView?.textSize = 18f
            } else {
                textView?.setTextColor(Color.parseColor("#80A6B0BD"))
                textView?.textSize = 18f
            }
        }
    }
}
