/*
 * Shows a bottom sheet with a title, an exit button and a vertical list of radio-style rows.
 * initView must have run before setData, setSelectedIndex or setNoneSelected, because it creates
 * the adapter those calls use; setTitle checks for its view instead. Each row shows its text, a
 * selected or unselected radio image chosen by the adapter's selectedIndex, and a divider except
 * on the last row. Tapping a row dismisses the sheet, then passes the row's action and text to the
 * click listener if one is set.
 */
package com.tg.app.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.TGBottomSheetDialog;
import com.tg.app.R;

import java.util.List;

public class BottomRadioButtonSheetListDialog extends TGBottomSheetDialog {
    public BottomRadioButtonSheetListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getContentView() {
        return R.layout.layout_bottom_radio_sheet;
    }

    public BottomSheetAdapter adapter;
    public TextView descTextView;

    @Override
    public void initView(@NonNull View view) {
        descTextView = view.findViewById(R.id.bottom_sheet_desc_tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView rcy = view.findViewById(R.id.bottom_sheet);
        rcy.setLayoutManager(layoutManager);

        adapter = new BottomSheetAdapter();
        rcy.setAdapter(adapter);

        // Clears the background of the Material bottom sheet container, so the container draws
        // nothing behind the inflated layout.
        View outerView = bottomSheetDialog.getWindow()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet);
        outerView.setBackgroundResource(android.R.color.transparent);
        view.findViewById(R.id.bottom_sheet_exit).setOnClickListener(this::onExitClicked);
    }

    public void setTitle(String title) {
        if (descTextView != null) {
            descTextView.setText(title);
        }
    }

    public final void onExitClicked(View v) {
        dismiss();
    }

    public void setData(@NonNull List<BottomSheetItem> items) {
        adapter.setItems(items);
        // The list reference is kept, not copied, so later changes to it show after the next
        // notify.
        adapter.notifyDataSetChanged();
    }

    public void setNoneSelected() {
        // -1 matches no row, so every radio shows as unselected.
        setSelectedIndex(-1);
    }

    public void setSelectedIndex(int index) {
        // All rows are rebound because the previously selected row is not tracked separately.
        adapter.setSelectedIndex(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Set on the inner bottomSheetDialog, so the listener fires when that dialog closes.
        bottomSheetDialog.setOnDismissListener(listener);
    }

    /**
     * Null until setClickListener is called; tapping a row still dismisses the sheet without one.
     */
    public BottomSheetClickListener clickListener;

    public void setClickListener(@NonNull BottomSheetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class BottomSheetViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;
        View splitLine;

        public BottomSheetViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bottom_sheet_title);
            imageView = itemView.findViewById(R.id.bottom_sheet_icon);
            splitLine = itemView.findViewById(R.id.split_line);
        }
    }

    public interface BottomSheetClickListener {
        void onClick(int action, String text);
    }

    public static class BottomSheetItem {

        public int action;
        public String text;

        public BottomSheetItem(int action, String text) {
            this.action = action;
            this.text = text;
        }
    }

    /**
     * An inner class, so row taps can reach the enclosing dialog's bottomSheetDialog and
     * clickListener.
     */
    public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetViewHolder> {

        public Context context;
        public List<BottomSheetItem> items;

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
            // context stays null until the first holder is created.
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_radio_sheet_list_item, parent, false);
            return new BottomSheetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BottomSheetViewHolder holder, int position) {
            final BottomSheetItem item = items.get(position);

            // A null entry leaves the holder's views as they were last bound.
            if (item == null) return;

            holder.textView.setText(item.text);
            if (selectedIndex == position) {
                holder.imageView.setBackgroundResource(R.drawable.tg_radio_button_seleteted);
            } else {
                holder.imageView.setBackgroundResource(R.drawable.tg_radio_button_not_seleteted);
            }

            if (position == getItemCount() - 1) {
                holder.splitLine.setVisibility(View.GONE);
            } else {
                holder.splitLine.setVisibility(View.VISIBLE);
            }

            // Each bind sets a new listener that captures the item at this position.
            holder.itemView.setOnClickListener((v) -> onItemClick(item, v));
        }

        public final void onItemClick(BottomSheetItem item, View view) {
            // Dismisses first, then notifies, so the listener runs after the sheet has been told
            // to close.
            bottomSheetDialog.dismiss();
            if (clickListener != null) {
                clickListener.onClick(item.action, item.text);
            }
        }

        @Override
        public int getItemCount() {
            // Before setData, items is null and the list shows no rows.
            return items == null ? 0 : items.size();
        }
    }
}
