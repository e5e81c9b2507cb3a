/*
 * Renders a fixed set of 25 detection area cells, keeps their selected flags in a map keyed by
 * cell position, and can give each cell a fixed height. Tapping a cell flips its flag in that map,
 * binds the cell again, and then calls the optional click listener, so the caller reads the result
 * through getAreaList. setItemHeight stores the height and binds all cells again so existing
 * holders take it up.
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
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;

public class DetectionAreaVerticalAdapter extends RecyclerView.Adapter<DetectionAreaVerticalAdapter.DetectionHolder> {

    public static final String LOG_TAG = "DetectionAreaAdapter";

    public Context context;
    /**
     * Keys are cell positions 0 to 24, and a missing key counts as not selected. Taps change the
     * caller's map in place.
     */
    public HashMap<Integer, Boolean> areaMap;
    public View.OnClickListener onClickListener;

    /**
     * Cell height in pixels; 0 or less keeps the height from the inflated layout.
     */
    public int itemHeight = 0;

    public HashMap<Integer, Boolean> getAreaList() {
        return areaMap;
    }

    public DetectionAreaVerticalAdapter(HashMap<Integer, Boolean> areaList) {
        this.areaMap = areaList;
    }


    @Override
    public int getItemCount() {
        if (areaMap == null)
            return 0;
        // A null map shows no cells; otherwise there are always 25, whatever keys the map holds.
        return 25;
    }

    public void setItemHeight(int itemHeight) {
        TGLog.i(LOG_TAG, "setItemHeight: " + itemHeight);
        // The height is applied when a holder is created and again each time a holder is bound.
        this.itemHeight = itemHeight;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    @NonNull
    @Override
    public DetectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which uses it to resolve colors, so a holder must be created
        // before any binding.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(com.tg.app.R.layout.layout_detection_area_item_vertical, parent, false);
        if (this.itemHeight > 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = itemHeight;
            view.setLayoutParams(layoutParams);
            TGLog.i(LOG_TAG, "Set item layout height: " + itemHeight);
        }
        return new DetectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetectionHolder holder, int position) {
        if (this.itemHeight > 0) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Layout params are written only when the height differs, so a holder that already has
            // the right height does not ask for a new layout; a holder without params is left as
            // it is.
            if (layoutParams != null && layoutParams.height != itemHeight) {
                layoutParams.height = itemHeight;
                holder.itemView.setLayoutParams(layoutParams);
            }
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
        // The click handler keeps this bind-time state; the new bind that notifyItemChanged
        // triggers keeps the flipped value for the next tap.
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
