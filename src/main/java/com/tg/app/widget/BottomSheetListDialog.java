package com.tg.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.data.http.entity.DeviceBellBean;
import com.zaldefen.view.TGBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing rows with an optional icon and a check mark on the selected row. Tapping a
 * row closes the sheet and reports that row's action, text and position. Opened from the solar
 * video settings, rows also carry a description.
 */
public class BottomSheetListDialog extends TGBottomSheetDialog {

    public BottomSheetAdapter adapter;
    public BottomSheetClickListener clickListener;

    public BottomSheetListDialog(@NonNull Context context) {
        super(context);
    }

    public BottomSheetListDialog(@NonNull Context context, String from) {
        super(context, from);
    }

    @Override
    public int getContentView() {
        return R.layout.layout_bottom_sheet;
    }

    @Override
    public void initView(@NonNull View view) {
        RecyclerView rcy = view.findViewById(R.id.bottom_sheet);
        rcy.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new BottomSheetAdapter();
        rcy.setAdapter(adapter);
        View exit = view.findViewById(R.id.bottom_sheet_exit);
        if (exit != null) {
            exit.setOnClickListener(v -> dismiss());
        }
    }

    public void setData(@NonNull List<BottomSheetItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /** Lamp sounds, one row each; a row's action is its position in the list. */
    public void setLampData(@NonNull List<DeviceBellBean> list) {
        List<BottomSheetItem> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            items.add(new BottomSheetItem(i, 0, list.get(i).getName()));
        }
        setData(items);
    }

    public void setNoneSelected() {
        setSelectedIndex(-1);
    }

    public void setSelectedIndex(int index) {
        adapter.setSelectedIndex(index);
        adapter.notifyDataSetChanged();
    }

    public void setClickListener(@NonNull BottomSheetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface BottomSheetClickListener {
        void onClick(int action, String text, int index);
    }

    public static class BottomSheetItem {
        public int action;
        /** Drawable shown before the text; 0 for none. */
        public int icon;
        public String text;
        public String desc;
        public boolean showMark = true;
        public boolean selected;

        public BottomSheetItem(int action, int icon, String text) {
            this.action = action;
            this.icon = icon;
            this.text = text;
        }

        public BottomSheetItem(int action, int icon, String text, boolean showMark, boolean selected) {
            this(action, icon, text);
            this.showMark = showMark;
            this.selected = selected;
        }

        public BottomSheetItem(int action, int icon, String text, String desc, boolean selected) {
            this(action, icon, text);
            this.desc = desc;
            this.selected = selected;
        }
    }

    public static class BottomSheetViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final TextView descView;
        final ImageView iconView;
        final ImageView markView;
        final View splitLine;

        public BottomSheetViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bottom_sheet_title);
            descView = itemView.findViewById(R.id.bottom_sheet_desc_tv);
            iconView = itemView.findViewById(R.id.bottom_sheet_icon);
            markView = itemView.findViewById(R.id.bottom_sheet_mark);
            splitLine = itemView.findViewById(R.id.split_line);
        }
    }

    public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetViewHolder> {
        public List<BottomSheetItem> items;
        /** Selected by position; -1 selects none, and then each item's own flag shows. */
        public int selectedIndex = -1;

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public void setItems(List<BottomSheetItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public BottomSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = FROM_SOLAR_VIDEO_MODE.equals(from)
                    ? R.layout.layout_bottom_sheet_solar_list_item : R.layout.layout_bottom_sheet_list_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new BottomSheetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BottomSheetViewHolder holder, int position) {
            final BottomSheetItem item = items.get(position);
            if (item == null) {
                return;
            }
            holder.textView.setText(item.text);
            if (holder.descView != null) {
                holder.descView.setText(item.desc);
                holder.descView.setVisibility(TextUtils.isEmpty(item.desc) ? View.GONE : View.VISIBLE);
            }
            if (holder.iconView != null) {
                if (item.icon != 0) {
                    holder.iconView.setImageResource(item.icon);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }
            boolean selected = selectedIndex == -1 ? item.selected : selectedIndex == position;
            if (holder.markView != null) {
                holder.markView.setVisibility(item.showMark && selected ? View.VISIBLE : View.INVISIBLE);
            }
            holder.textView.setSelected(selected);
            if (holder.splitLine != null) {
                holder.splitLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            }
            holder.itemView.setOnClickListener(v -> {
                bottomSheetDialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(item.action, item.text, holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
