/*
 * Shows filter options as text items and highlights the one at mSelectIndex. Tapping an item sends
 * its position together with the adapter's filter type, so one listener can tell a device filter
 * from a message-type filter. The adapter does not change the highlight when tapped: the caller
 * sets the index and refreshes.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.base.MessageFilterBean;
import com.tg.app.R;

import java.util.List;

public class MessageFilterAdapter extends RecyclerView.Adapter<MessageFilterAdapter.MessageDeviceFilterViewHolder> {

    /**
     * The two filter types a caller can set with setFilterType. The chosen value is sent back
     * unchanged in each click.
     */
    public static final int FILTER_TYPE_DEVICE = 1;
    public static final int FILTER_TYPE_MESSAGE_TYPE = 2;


    /**
     * The highlighted position. As an int field it starts at 0, so the first item is highlighted
     * by default.
     */
    private int mSelectIndex;
    protected Context context;
    protected List<MessageFilterBean> list;
    protected List<String> mSelectList;
    protected OnItemClickListener clickListener;
    protected int mFilterType;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectList(List<String> selectList) {
        mSelectList = selectList;
    }

    public MessageFilterAdapter(List<MessageFilterBean> list) {
        this.list = list;
    }

    public void setFilterType(int filterType) {
        mFilterType = filterType;
    }


    /**
     * Stores the index without a refresh, so the caller must notify the adapter afterwards.
     */
    public void setSelectIndex(int index) {
        mSelectIndex = index;
    }

    public int getFilterType() {
        return mFilterType;
    }

    /**
     * Returns null when pos is not below the list size, or when there is no list.
     */
    public MessageFilterBean getItemById(int pos) {
        if (list != null && list.size() > pos) {
            return list.get(pos);
        }
        return null;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int filterType);
    }

    @Override
    public MessageDeviceFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept so binding can look up color resources.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.layout_message_device_filter_item, parent, false);
        MessageDeviceFilterViewHolder vh = new MessageDeviceFilterViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final MessageDeviceFilterViewHolder holder, final int position) {
        MessageFilterBean bean = list.get(position);
        holder.tvDeviceName.setText(bean.name);
        // The multi-select mark is hidden on every bind.
        holder.ivMultiSelected.setVisibility(View.GONE);
        //选中状态
        if (position == mSelectIndex) {
            holder.tvDeviceName.setBackgroundResource(R.drawable.main_10_rounded_bg);
            holder.tvDeviceName.setTextColor(context.getResources().getColor(R.color.global_customize_main_color));
        } else {
            holder.tvDeviceName.setBackgroundResource(R.drawable.dark_rounded_bg);
            holder.tvDeviceName.setTextColor(context.getResources().getColor(R.color.message_filter_item_text_normal_color));
        }
        // The listener is attached to the name text rather than the whole row. A tap only reports
        // the position and filter type, and leaves the highlight unchanged.
        holder.tvDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, mFilterType);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public class MessageDeviceFilterViewHolder extends RecyclerView.ViewHolder {
        TextView tvDeviceName;
        ImageView ivMultiSelected;

        public MessageDeviceFilterViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_message_device_name);
            ivMultiSelected = itemView.findViewById(R.id.iv_message_multi_selected);
        }
    }
}
