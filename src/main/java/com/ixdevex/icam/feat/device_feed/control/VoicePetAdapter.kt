package com.ixdevex.icam.feat.device_feed.control

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdevex.icam.feat.device_feed.R

/**
 * The pet sounds of the feeder's sound popup: icon and name per sound, the picked one shown
 * selected. A tap reports the row's position.
 */
internal class VoicePetAdapter(
    private val items: List<VoicePetItem>,
    private val onItemClick: (Int) -> Unit,
) : RecyclerView.Adapter<VoicePetAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.voicePetIcon)
        val name: TextView = view.findViewById(R.id.voicePetName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_voice_pet, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.iconResId)
        holder.name.text = item.name ?: item.description
        holder.itemView.isSelected = item.isSelected
        holder.itemView.setOnClickListener {
            val clicked = holder.bindingAdapterPosition
            if (clicked != RecyclerView.NO_POSITION) onItemClick(clicked)
        }
    }
}
