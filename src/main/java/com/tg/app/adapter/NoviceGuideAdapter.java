/*
 * Shows NoviceGuideBean entries as image-and-title cards in a RecyclerView. Tapping a card opens
 * CloudServiceActivity with a video page URL for that guide, passed under the extra key_weburl.
 * The URL combines the backend host, the guide's tag and the app's current language.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.base.NoviceGuideBean;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.view.CustomRoundAngleImageView;
import com.tg.appcommon.android.LanguageUtils;

import java.util.List;

public class NoviceGuideAdapter extends RecyclerView.Adapter<NoviceGuideAdapter.NoviceGuideViewHolder> {

    public Context context;
    public List<NoviceGuideBean> guideInfos;

    public NoviceGuideAdapter(Context context, List<NoviceGuideBean> guideInfos) {
        this.context = context;
        this.guideInfos = guideInfos;
    }

    @Override
    public int getItemCount() {
        return guideInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull NoviceGuideViewHolder holder, int position) {
        NoviceGuideBean guideInfo = guideInfos.get(position);
        // A null entry is skipped, leaving whatever a recycled holder last displayed.
        if (guideInfo == null) {
            return;
        }
        holder.imageView.setImageResource(guideInfo.imgResId);
        holder.textView.setText(guideInfo.title);
        holder.relativeLayout.setClickable(true);
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at tap time, so it uses the language in effect then. A tag such as intro
                // requests videoName=intro_v2.mp4 from /video/play on TG_HOST.
                String url = String.format("%s%s?videoName=%s_v2.mp4&language=%s", CoreApiUrl.TG_HOST, "/video/play", guideInfo.tag, LanguageUtils.getLanguage(NoviceGuideAdapter.this.context));
                Intent intent = new Intent();
                intent.putExtra("key_weburl", url);
                intent.setClass(NoviceGuideAdapter.this.context, CloudServiceActivity.class);
                NoviceGuideAdapter.this.context.startActivity(intent);
            }
        });

    }

    @NonNull
    @Override
    public NoviceGuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout params are not taken from the
        // RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.novice_guide_item, null);
        return new NoviceGuideViewHolder(itemView);
    }

    public class NoviceGuideViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        CustomRoundAngleImageView imageView;
        TextView textView;

        public NoviceGuideViewHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.rl_novice_guide);
            imageView = itemView.findViewById(R.id.iv_novice_gudie_item_img);
            textView = itemView.findViewById(R.id.tv_novice_gudie_item_name);
        }
    }
}
