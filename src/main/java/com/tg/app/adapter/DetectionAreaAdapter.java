/*
 * Renders a grid of detection area cells, columnCount by rowCount (5 by 5 by default), and keeps
 * each cell's selected flag in a map keyed by cell position. Tapping a cell flips its flag in that
 * shared map, binds the cell again, and then calls the optional click listener, so the caller
 * reads the result through getAreaList. setAreaHeight spreads a total height across the rows.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;

import java.util.HashMap;

public class DetectionAreaAdapter extends RecyclerView.Adapter<DetectionAreaAdapter.DetectionHolder> {

    public Context context;
    /**
     * Keys are cell positions from 0 to columnCount * rowCount - 1, and a missing key counts as
     * not selected. Taps change the caller's map in place.
     */
    public HashMap<Integer, Boolean> areaMap;
    public View.OnClickListener onClickListener;

    public final int columnCount;
    public final int rowCount;
    public int areaHeight;

    public HashMap<Integer, Boolean> getAreaList() {
        return areaMap;
    }

    public DetectionAreaAdapter(HashMap<Integer, Boolean> areaList) {
        this(areaList, 5, 5);
    }

    public DetectionAreaAdapter(HashMap<Integer, Boolean> areaMap, int columnCount, int rowCount) {
        this.areaMap = areaMap;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    @Override
    public int getItemCount() {
        if (areaMap == null)
            return 0;
        // A null map shows no cells; otherwise the count depends only on the grid size, whatever
        // keys the map holds.
        return columnCount * rowCount;
    }

    public void setAreaHeight(int height) {
        // Heights of zero or less, and unchanged heights, are ignored, so calling again with the
        // same height does not bind every cell again.
        if (height > 0 && this.areaHeight != height) {
            this.areaHeight = height;
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    @NonNull
    @Override
    public DetectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken from the parent here and used in onBindViewHolder for colors, so
        // binding depends on a holder having been created first.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(com.tg.app.R.layout.layout_detection_area_item, parent, false);
        return new DetectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetectionHolder holder, int position) {
        if (areaHeight > 0) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            int currentRow = position / columnCount;
            // Each row gets the gap between its integer-divided boundaries minus 1, which spreads
            // the remainder across rows; a height of 503 over 5 rows gives 99, 100, 99, 100, 100.
            // The minimum of 1 keeps a row from shrinking to 0.
            layoutParams.height = Math.max(1, (currentRow + 1) * areaHeight / rowCount - currentRow * areaHeight / rowCount - 1);
            holder.itemView.setLayoutParams(layoutParams);
        }
        boolean selected = false;
        if (areaMap.containsKey(position)) {
            selected = areaMap.get(position);
        }
        if (selected) {
            holder.textView.setBackgroundColor(context.getResources().getColor(R.color.detecton_area_color));
        } else {
            holder.textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        // The click handler keeps the state from bind time; notifyItemChanged binds the cell
        // again, so the next tap works from the flipped value.
        boolean number = selected;
        holder.textView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                areaMap.put(position, !number);
                notifyItemChanged(position);
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    public class DetectionHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public DetectionHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(com.tg.app.R.id.tv_detection_area_item);
        }
    }
}
