package com.tg.car.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tg.car.R
import com.tg.car.activity.DriveRecordDetailActivity
import com.tg.data.http.entity.DriveRecord

/**
 * A car's trips: date, start and end time and address of each. A tap opens the trip's details.
 */
class MapDriveRecordAdapter(
    private val records: List<DriveRecord>,
    private val activity: Activity,
) : RecyclerView.Adapter<MapDriveRecordAdapter.RecordHolder>() {

    class RecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val datetime: TextView = view.findViewById(R.id.drive_record_item_datetime)
        val startTime: TextView = view.findViewById(R.id.drive_record_item_start_time)
        val endTime: TextView = view.findViewById(R.id.drive_record_item_end_time)
        val startAddress: TextView = view.findViewById(R.id.drive_record_item_start_address)
        val endAddress: TextView = view.findViewById(R.id.drive_record_item_end_address)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder =
        RecordHolder(LayoutInflater.from(parent.context).inflate(R.layout.map_drive_record_item, parent, false))

    override fun getItemCount(): Int = records.size

    override fun onBindViewHolder(holder: RecordHolder, position: Int) {
        val record = records[position]
        // Times come as "yyyy-MM-dd HH:mm:ss": the date heads the row, HH:mm stands at each end.
        val start = record.startTimeUnix.orEmpty()
        val end = record.endTimeUnix.orEmpty()
        holder.datetime.text = start.take(10)
        holder.startTime.text = if (start.length >= 16) start.substring(11, 16) else start
        holder.endTime.text = if (end.length >= 16) end.substring(11, 16) else end
        holder.startAddress.text = record.startAddress
        holder.endAddress.text = record.endAddress
        holder.itemView.setOnClickListener {
            val intent = Intent(activity, DriveRecordDetailActivity::class.java)
            intent.putExtra(DriveRecordDetailActivity.EXT_RECORD, record)
            activity.startActivity(intent)
        }
    }
}
