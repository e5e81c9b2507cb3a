/*
 * Bottom sheet that lists playback speed labels and remembers the chosen row for each tag in
 * SharedPreferences. newInstance puts the labels and tag in the fragment arguments, and onCreate
 * reads them back. onViewCreated then loads the stored index so the adapter can highlight that
 * row. Tapping a row saves its position, sends the matching speed multiplier to the listener and
 * dismisses the dialog.
 */
package com.tg.app.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import com.tg.app.R
import com.tg.app.databinding.DialogSpeedBinding
import com.tg.app.databinding.ItemSpeedBinding
import com.tg.icam.appcommon.android.TGLog

class SpeedDialog :
    BottomVBCompatDialogFragment<DialogSpeedBinding>(null, 0, false, false, true) {

    /**
     * Receives the speed multiplier parsed from the tapped label (1, 2, 4 or 8), not the row
     * position.
     */
    interface DialogSpeedListener {
        fun speedChange(index: Int)
    }

    private var selectIndex = 0
    private var speedListener: DialogSpeedListener? = null
    private var speedList: List<String> = emptyList()
    /**
     * Chooses the preferences file, so each tag keeps its own saved index; it is empty when no tag
     * argument was given.
     */
    private var tag = ""

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogSpeedBinding
        get() = DialogSpeedBinding::inflate

    companion object {
        private const val ARG_SPEED_LIST = "speed_list"
        private const val ARG_TAG = "tag"

        @JvmStatic
        fun newInstance(
            speedListener: DialogSpeedListener,
            speedList: List<String>,
            tag: String,
        ): SpeedDialog {
            val fragment = SpeedDialog()
            fragment.speedListener = speedListener
            val args = Bundle().apply {
                putStringArrayList(ARG_SPEED_LIST, ArrayList(speedList))
                putString(ARG_TAG, tag)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Writes the index under SELECT_INDEX_KEY in a private file named SpeedDialogPrefs
         * followed by the tag, so tag "cam" gives SpeedDialogPrefscam. A null context writes
         * nothing, and apply() saves in the background.
         */
        @JvmStatic
        fun saveIndex(context: Context?, selectIndex: Int,tag:String) {
            TGLog.i("SpeedDialog","tag=$tag,selectIndex=$selectIndex")
            val prefs = context?.getSharedPreferences("SpeedDialogPrefs${tag}", Context.MODE_PRIVATE)
            prefs?.edit()?.apply {
                putInt("SELECT_INDEX_KEY", selectIndex)
                apply()
            }
        }
    }

    /**
     * 从 SharedPreferences 中获取保存的速度索引
     */
    fun getSpeedIndex(){
        val prefs = context?.getSharedPreferences("SpeedDialogPrefs${tag}", Context.MODE_PRIVATE)
        // Falls back to 0, the first row, when no index is stored or the dialog has no context.
        selectIndex = prefs?.getInt("SELECT_INDEX_KEY", 0) ?: 0
        TGLog.i("speedDialog","index =$selectIndex")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            speedList = it.getStringArrayList(ARG_SPEED_LIST) ?: emptyList()
            tag = it.getString(ARG_TAG) ?: ""
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveIndex(context,selectIndex,tag)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the adapter is built, because the adapter copies selectIndex once, when
        // it is constructed.
        getSpeedIndex()

        viewBinding.speedRecyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = SpeedAdapter(speedList, selectIndex)
        viewBinding.speedRecyclerView.adapter = adapter

        // 设置关闭按钮点击事件
        viewBinding.closeBtn.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Keeps its own selectedIndex, so taps change the highlight here but not the dialog's
     * selectIndex.
     */
    inner class SpeedAdapter(
        private val speedList: List<String>,
        private var selectedIndex: Int
    ) : RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_speed, parent, false)
            return SpeedViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: SpeedViewHolder, position: Int) {
            val speedText = speedList[position]
            holder.binding.speedText.text = speedText
            // The selected row gets the highlight color and every other row gets the second color.
            holder.binding.speedText.setTextColor(
                Color.parseColor(if (position == selectedIndex) "#FF3BBEFF" else "#000000")
            )
            holder.itemView.setOnClickListener {
                // The row position, not the multiplier, is what gets saved and later highlighted.
                selectedIndex = position
                //保存下已选择
                saveIndex(context,selectedIndex,tag)
                // Maps the label to a multiplier, so "4X" gives 4; any label other than 1X, 2X, 4X
                // or 8X gives 1.
                val speed = when {
                    speedList[position] == "1X" -> 1
                    speedList[position] == "2X" -> 2
                    speedList[position] == "4X" -> 4
                    speedList[position] == "8X" -> 8
                    else -> 1
                }
                speedListener?.speedChange(speed)
                dismiss()
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return speedList.size
        }

        inner class SpeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val binding = ItemSpeedBinding.bind(itemView)
        }
    }
}
