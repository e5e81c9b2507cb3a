/*
 * Shows filter options as multi-choice chips, where an item counts as selected when its event
 * string is in mSelectList. Binding builds a rounded background for each state and shows or hides
 * the mark by status. It sends taps through dispatchItemClick with the adapter's filter type, and
 * it posts a task that resizes the item's frame to fit the text. The adapter never changes
 * mSelectList itself; callers pass a new list through setSelectList and then refresh.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.base.MessageFilterBean;
import com.blankj.utilcode.util.SizeUtils;
import com.noober.background.drawable.DrawableCreator;
import com.tg.message.R;

import java.util.List;

public class MessageMultiFilter2Adapter extends RecyclerView.Adapter<MessageMultiFilter2Adapter.MessageDeviceFilterViewHolder> {
    protected Context context;
    public static final String TAG = "MessageMultiFilter2Adapter";
    /**
     * Checked against each item's event, not its name; a null or empty list means nothing is
     * selected.
     */
    protected List<String> mSelectList;
    protected List<MessageFilterBean> list;
    protected int mFilterType;
    protected OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, int filterType);
    }

    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public MessageMultiFilter2Adapter(List<MessageFilterBean> list) {
        this.list = list;
    }


    @Override
    public void onBindViewHolder(@NonNull MessageDeviceFilterViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MessageFilterBean deviceBean = list.get(position);
        holder.tvDeviceName.setText(deviceBean.name);
        // Each bind creates a new drawable with 10 dp corners converted to pixels, so selected and
        // unselected chips differ only in fill and text colour.
        if (mSelectList != null && mSelectList.size() > 0 && mSelectList.contains(deviceBean.event)) {
            Drawable witchBg = new DrawableCreator.Builder()
                    .setSolidColor(Color.parseColor("#3BBEFF"))
                    .setCornersRadius(SizeUtils.dp2px(10.0F))
                    .build();
            holder.tvDeviceName.setBackground(witchBg);
            holder.tvDeviceName.setTextColor(context.getResources().getColor(com.welveto.custom.R.color.white));
            // getWidth reports the last layout and is 0 for a view that has not been laid out yet.
            Log.d(TAG, "Selected tvDeviceName width: " + holder.tvDeviceName.getWidth());
        } else {
            Drawable witchBg = new DrawableCreator.Builder()
                    .setSolidColor(Color.parseColor("#D2E5F9"))
                    .setCornersRadius(SizeUtils.dp2px(10.0F))
                    .build();

            holder.tvDeviceName.setBackground(witchBg);
            holder.tvDeviceName.setTextColor(Color.parseColor("#171931"));
            Log.d(TAG, "Normal tvDeviceName width: " + holder.tvDeviceName.getWidth());
        }
        // The mark is visible for every status other than 1.
        holder.ivMultiSelected.setVisibility(deviceBean.status == 1 ? View.GONE : View.VISIBLE);
        holder.tvDeviceName.setOnClickListener(v -> {
            dispatchItemClick(position, v);
        });
// 在需要测量宽度的地方获取文本控件的实际宽度
        holder.tvDeviceName.post(() -> {
            // 获取文本控件的实际宽度
            int width = holder.tvDeviceName.getWidth();
            // These values are read when the posted task runs on the UI thread, after this bind
            // has returned.
            int left = holder.tvDeviceName.getPaddingStart();
            int end = holder.tvDeviceName.getPaddingEnd();
            // 获取文本字符串
            String text = deviceBean.name.toString();
            // 获取 Paint 对象来计算字符串的预估宽度
            Paint paint = holder.tvDeviceName.getPaint();
            // 计算字符串的预估宽度
            int estimatedWidth = (int) Math.ceil(paint.measureText(text));
            // Container width is start padding plus end padding plus the text width rounded up to int.
            // For example, 16 + 16 + 80.6 gives 113 px.
            ViewGroup.LayoutParams layoutParams = holder.frameLayout.getLayoutParams();
            // Gives the frame a fixed pixel width that replaces the width the layout declared;
            // setLayoutParams then requests a new layout.
            layoutParams.width = left + end + estimatedWidth;
            holder.frameLayout.setLayoutParams(layoutParams);
        });
    }

    /**
     * Does nothing when no listener is set.
     */
    private void dispatchItemClick(int position, View v) {
        if (clickListener != null) {
            clickListener.onItemClick(position, mFilterType);
        }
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
        FrameLayout frameLayout;

        public MessageDeviceFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_message_device_name);
            ivMultiSelected = itemView.findViewById(R.id.iv_message_multi_selected);
            // The layout must provide this frame because every bind resizes it.
            frameLayout = itemView.findViewById(R.id.frameLayout);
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

    public int getLayoutResID() {
        // Can be overridden; any replacement layout needs all three ids the holder reads.
        return R.layout.layout_message_event_filter_item;
    }

    public void setSelectList(List<String> selectList) {
        this.mSelectList = selectList;
    }

    public void setFilterType(int type) {
        mFilterType = type;
    }
}
