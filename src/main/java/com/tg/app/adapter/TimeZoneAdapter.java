/*
 * Shows TimeZoneBean entries in a RecyclerView as rows with zone and time text and a marker on the
 * selected row, and reports row clicks by position to an optional listener. Selection is read from
 * each bean on bind and never changed here, so the caller updates the beans and notifies the
 * adapter.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.data.http.entity.TimeZoneBean;

import java.util.List;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> {

    Context mContext;
    List<TimeZoneBean> mData;
    OnItemClickListener mOnItemClickListener;


    public TimeZoneAdapter(Context context, List<TimeZoneBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull TimeZoneViewHolder holder, final int position) {
        TimeZoneBean timeZoneBean = mData.get(position);
        holder.zoneText.setText(timeZoneBean.getZone());
        holder.timeText.setText(timeZoneBean.getTime());
        // Only a selected value of exactly 1 shows the marker; GONE on other rows leaves no blank
        // space.
        if (timeZoneBean.getSelected() == 1) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // A fresh listener is set on each bind and reports the position as it was at bind time;
        // clicks are ignored while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public TimeZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_timezone, null);
        return new TimeZoneViewHolder(view);
    }

    public class TimeZoneViewHolder extends RecyclerView.ViewHolder {

        public TextView zoneText;
        public TextView timeText;
        public ImageView selectedIcon;

        public TimeZoneViewHolder(View itemView) {
            super(itemView);
            zoneText = itemView.findViewById(R.id.zonetv);
            timeText = itemView.findViewById(R.id.timetv);
            selectedIcon = itemView.findViewById(R.id.choseiv);
        }
    }


    /**
     * Receives the adapter position of the clicked row.
     */
    public interface OnItemClickListener {
         void onClick(int position);
    }

}
