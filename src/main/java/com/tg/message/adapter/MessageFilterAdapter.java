/*
 * Shows filter options as single-choice chips: the item at selectIndex gets the highlighted
 * background and main-colour text, and every other item gets the plain style. A tap passes the
 * position and the adapter's filter type to the OnItemClickListener. The adapter does not change
 * the selection on a click; the listener has to update selectIndex and refresh. context is stored
 * in onCreateViewHolder and read during binding.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.base.MessageFilterBean;
import com.tg.message.R;

import java.util.List;

public class MessageFilterAdapter extends RecyclerView.Adapter<MessageFilterAdapter.MessageDeviceFilterViewHolder> {

    /**
     * Values a caller can pass to setFilterType, so that one listener can tell which adapter a
     * click came from.
     */
    public static final int FILTER_TYPE_DEVICE = 1;
    public static final int FILTER_TYPE_MESSAGE_TYPE = 2;
    protected Context context;
    /**
     * Stored by setSelectList; in this class the highlight depends only on selectIndex.
     */
    protected List<String> mSelectList;
    protected List<MessageFilterBean> list;
    protected int mFilterType;
    /**
     * Starts at 0, so the first item is highlighted by default.
     */
    public int selectIndex;
    protected OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, int filterType);
    }

    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public MessageFilterAdapter(List<MessageFilterBean> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageDeviceFilterViewHolder holder, @SuppressLint("RecyclerView") int position) {

        MessageFilterBean deviceBean = list.get(position);
        holder.tvDeviceName.setText(deviceBean.name);
        // The multi-select mark is hidden on every item because this adapter selects only one.
        holder.ivMultiSelected.setVisibility(View.GONE);
        if (position == selectIndex) {
            holder.tvDeviceName.setBackgroundResource(R.drawable.main_10_rounded_bg);
            holder.tvDeviceName.setTextColor(context.getResources().getColor(com.welveto.custom.R.color.global_customize_main_color));
        } else {
            holder.tvDeviceName.setBackgroundResource(R.drawable.dark_rounded_bg);
            holder.tvDeviceName.setTextColor(context.getResources().getColor(com.welveto.custom.R.color.message_filter_item_text_normal_color));
        }
        holder.tvDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // mFilterType is read when the click happens, so a later setFilterType changes
                    // what already-bound rows report.
                    clickListener.onItemClick(position, mFilterType);
                }
            }
        });
    }

    /**
     * There is no notify call; the caller must refresh the list for the highlight to move.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * Returns null when the list is missing or id is at or past its end, for example id 3 on a
     * three-item list; otherwise returns the item at that index.
     */
    public MessageFilterBean getItemById(int id) {
        if (list == null || list.size() <= id) {
            return null;
        }
        return list.get(id);
    }

    public class MessageDeviceFilterViewHolder extends RecyclerView.ViewHolder {
        TextView tvDeviceName;
        ImageView ivMultiSelected;

        public MessageDeviceFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_message_device_name);
            ivMultiSelected = itemView.findViewById(R.id.iv_message_multi_selected);
        }
    }

    @NonNull
    @Override
    public MessageDeviceFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(getLayoutResID(), parent, false);
        MessageDeviceFilterViewHolder vh = new MessageDeviceFilterViewHolder(view);
        return vh;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The method is not final, so a subclass can return another item layout; that layout must
     * still contain both ids the holder reads.
     */
    public int getLayoutResID() {
        return R.layout.layout_message_device_filter_item;
    }

    public void setSelectList(List<String> selectList) {
        this.mSelectList = selectList;
    }

    public void setFilterType(int type) {
        mFilterType = type;
    }

    public int getFilterType() {
        return mFilterType;
    }
}
