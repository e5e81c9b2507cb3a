/*
 * Shows a vertical list of similarity results, or a tip text in place of the list when there are
 * none. Construction inflates the layout into this LinearLayout and builds an adapter over
 * similarityList. setSimilarityList replaces that list and switches between tip and list. setName
 * then merges link values into entries whose names match, and pushes the list to the adapter
 * again. initViews must have run before any other method, since they all use adapter, recyclerView
 * or tipView.
 */
package com.tg.message.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.data.http.entity.SimilarityBean;
import com.tg.message.adapter.AISimilarityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AISimilarityView extends LinearLayout {

    public TextView inaccurateView;
    public RecyclerView recyclerView;
    public AISimilarityAdapter adapter;
    public TextView tipView;

    /**
     * Starts empty so the adapter built in initViews gets a non-null list; setSimilarityList later
     * swaps in the caller's list by reference.
     */
    public List<SimilarityBean> similarityList = new ArrayList<>();

    public AISimilarityView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Delegates with defStyleAttr 0, so initViews runs exactly once, through the three-argument
     * constructor.
     */
    public AISimilarityView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AISimilarityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    public TextView getInaccurate() {
        return inaccurateView;
    }

    /**
     * For each map entry, stores the value as the wikipedia link of the first bean whose name
     * equals the key ignoring case, e.g. {"Cat": u} sets u on a bean named "cat". Keys with no
     * match are skipped, and a null or empty map changes nothing.
     */
    public void setName(HashMap<String,String> model){
        if (model!=null && model.size()>0){
            for(Map.Entry<String,String> entry :model.entrySet()){
                if (entry!=null){
                    String key =entry.getKey();
                    String url =entry.getValue();
                    for (int i=0;i<similarityList.size() ; i++) {
                        if (StringUtils.equalsIgnoreCase(key,similarityList.get(i).getName())){
                            similarityList.get(i).setWikipedia(url);
                            // Only the first matching bean is updated; a later bean with the same
                            // name keeps its old link.
                            break;
                        }
                    }
                }
            }
            // One adapter refresh after all entries are merged, rather than one per match.
            adapter.setList(similarityList);
        }

    }
    public void setSimilarityList(List<SimilarityBean> list) {
        similarityList = list;
        adapter.setList(list);
        // list must be non-null because size() is called. An empty list shows the tip with a fixed
        // resource string and color and hides the list; any other size hides the tip and shows the
        // list.
        if (list.size()==0){
            setTipInfo(true,ResourcesUtil.getString(R.string.ai_recognize_on_result),ResourcesUtil.getResources().getColor(R.color.device_add_type_title_color));
        }else {
            showTip(false);
        }
    }
    public void setTip(String tip){
        if (tipView !=null){
            tipView.setText(tip);
        }
    }
    public void setTipColor(@ColorInt int color){
        if (tipView !=null){
            tipView.setTextColor(color);
        }
    }

    public void setTipInfo(boolean isShowTip,String msg,@ColorInt int color){

        showTip(isShowTip);
        setTip(msg);
        setTipColor(color);
    }
    /**
     * Tip and list are exclusive: one is VISIBLE and the other GONE. Only tipView is null-checked.
     */
    public void showTip (boolean isShowTip){
        if (tipView !=null){
            tipView.setVisibility(isShowTip?View.VISIBLE: View.GONE);
        }
        recyclerView.setVisibility(isShowTip?View.GONE: View.VISIBLE);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated children directly to this view, so rootView is this
        // layout.
        View rootView = inflater.inflate(com.tg.message.R.layout.ai_similarity, this, true);

        inaccurateView = rootView.findViewById(com.tg.message.R.id.setting_ai_inaccurate);
        recyclerView = rootView.findViewById(com.tg.message.R.id.recycler_view);
        adapter = new AISimilarityAdapter(similarityList, context);
        tipView= rootView.findViewById(com.tg.message.R.id.ai_inaccurate_tip);


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
