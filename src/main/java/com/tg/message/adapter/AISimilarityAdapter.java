/*
 * Shows a list of similarity results, one row per SimilarityBean, each with a name, a read-only
 * bar from 0 to 100 and a percentage label. setList swaps in a new list and redraws every row.
 * onBindViewHolder reads the bean at each position and sets the row's click to call openWikipedia,
 * which opens the bean's link with an ACTION_VIEW intent started on the stored context.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.http.entity.SimilarityBean;
import com.widget.RangeSeekBar;

import java.math.BigDecimal;
import java.util.List;

public class AISimilarityAdapter extends RecyclerView.Adapter<AISimilarityAdapter.ViewHolder> {

    public final Context context;
    /**
     * Kept by reference and not copied; getItemCount treats null as an empty list.
     */
    public List<SimilarityBean> similarities;

    public AISimilarityAdapter(List<SimilarityBean> similarities, Context context) {
        this.context = context;
        this.similarities = similarities;
    }

    @Override
    public int getItemCount() {
        return similarities == null ? 0 : similarities.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setList(List<SimilarityBean> similarityBeans) {
        this.similarities = similarityBeans;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when StringUtils.isEmpty reports the link as empty, so rows without a link
     * ignore clicks.
     */
    public final void openWikipedia(SimilarityBean messageSimilarityBean, View v) {
        if (!StringUtils.isEmpty(messageSimilarityBean.getWikipedia())) {
            Uri uri = Uri.parse(messageSimilarityBean.getWikipedia());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SimilarityBean messageSimilarityBean = similarities.get(position);
        holder.item.setName(messageSimilarityBean.getName());

        // The bar is disabled so it only displays the value and cannot be dragged.
        holder.rangeSeekBar.setRange(0, 100);
        holder.rangeSeekBar.setEnabled(false);
        // Progress is treated as a fraction and scaled by 100 for both the bar and the label. For
        // example, 0.5 becomes 50.0, which fills half of the 0–100 bar and shows as "50.0%".
        BigDecimal progress = new BigDecimal(messageSimilarityBean.getProgress());
        BigDecimal hundred = new BigDecimal(100);
        holder.rangeSeekBar.setProgress(progress.multiply(hundred).floatValue());

        holder.item.setContent(progress.multiply(hundred).floatValue() + "%");

        // The name drawable appears only when a link exists, which matches the rows whose click
        // opens a page.
        holder.item.showNameDrawable(!StringUtils.isEmpty(messageSimilarityBean.getWikipedia()));
        holder.itemView.setOnClickListener(v -> openWikipedia(messageSimilarityBean, v));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seekbar, parent, false);
        return new ViewHolder(view);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public SettingItemTextView item;
        public RangeSeekBar rangeSeekBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.setting_text);
            // The text item comes from the shared UI module's ids and the bar from this module's
            // ids.
            rangeSeekBar = itemView.findViewById(com.tg.message.R.id.sb_single);
        }
    }
}
