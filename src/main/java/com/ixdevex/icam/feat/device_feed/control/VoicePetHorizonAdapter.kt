package com.ixdevex.icam.feat.device_feed.control

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdevex.icam.feat.device_feed.R

/**
 * The pet sounds in a horizontal row over the landscape live view: each shows its icon and name,
 * the picked one is marked, and a tap picks it and hands its position to onItemClick.
 */
class VoicePetHorizonAdapter(
    private val items: List<VoicePetItem>,
    private val onItemClick: (Int) -> Unit,
) : RecyclerView.Adapter<VoicePetHorizonAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.voiceItemIcon)
        val text: TextView = view.findViewById(R.id.voiceItemText)
        val overlay: View = view.findViewById(R.id.voiceItemOverlay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_voice_pet_horizon, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        if (item.iconResId != 0) {
            holder.icon.setImageResource(item.iconResId)
        } else {
            holder.icon.setImageDrawable(null)
        }
        holder.text.text = item.name ?: item.description
        holder.overlay.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            items.forEachIndexed { i, voicePetItem -> voicePetItem.isSelected = i == index }
            notifyDataSetChanged()
            onItemClick(index)
        }
    }
}
