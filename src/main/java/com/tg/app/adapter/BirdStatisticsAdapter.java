/*
 * Fills a list with SimilarityBean entries, one recycled row per bean, showing its name and
 * frequency plus a link text that is visible only when the bean has a Wikipedia address. getView
 * binds each row from the list and hands link taps to openWikipedia, which builds an ACTION_VIEW
 * intent and starts it through the stored context.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.http.entity.SimilarityBean;

import java.util.ArrayList;

public class BirdStatisticsAdapter extends BaseAdapter {

    /**
     * getCount, getItem and getView read this list directly, so changes to it appear only after
     * the list is told the data changed.
     */
    public ArrayList<SimilarityBean> similarityList;
    public Context mContext;


    public BirdStatisticsAdapter(ArrayList<SimilarityBean> similarityList, Context context) {
        this.similarityList = similarityList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return similarityList.size();
    }

    @Override
    public Object getItem(int position) {
        return similarityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every field below is set again on each bind; this keeps a recycled
        // row from showing the previous bean's text, link visibility or click target.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_lockbell_user, null);
        }
        SettingItemTextView itemTextView = (SettingItemTextView) convertView;
        SimilarityBean bean = similarityList.get(position);
        itemTextView.setName(bean.getName());
        itemTextView.getRightArrow().setVisibility(View.GONE);
        itemTextView.showUrlTextView(!StringUtils.isEmpty(bean.getWikipedia()));
        itemTextView.setContent(String.valueOf(bean.getFrequency()));
        itemTextView.getUrlTextView().setOnClickListener(v -> {
            openWikipedia(bean,v);
        });
        return itemTextView;
    }

    public final void openWikipedia(SimilarityBean similarityBean, View view) {
        // An empty address starts nothing; otherwise the text is parsed as a Uri and passed to
        // whatever activity handles ACTION_VIEW for it.
        if (!StringUtils.isEmpty(similarityBean.getWikipedia())) {
            Uri uri = Uri.parse(similarityBean.getWikipedia());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }

    }
}
