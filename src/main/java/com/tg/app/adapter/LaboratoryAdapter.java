/*
 * Shows each LaboratoryInfoBean as a switch row in a ListView and reports toggles to an optional
 * listener, keyed by the bean's value. The inflated layout's root is itself the
 * SettingItemSwitchViewEx, so recycled rows are cast and refilled directly, with no holder.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.module.commonui.R;
import com.tg.data.http.entity.LaboratoryInfoBean;

import java.util.ArrayList;

public class LaboratoryAdapter extends BaseAdapter {
    public ArrayList<LaboratoryInfoBean> items;
    public Context ctx;
    public OnSwitchCheckedChangeListener checkedChangeListener;

    public interface OnSwitchCheckedChangeListener {
        void onCheckedChanged(String key, boolean isChecked);
    }

    public LaboratoryAdapter(ArrayList<LaboratoryInfoBean> items, Context ctx) {
        this.items = items;
        this.ctx = ctx;
    }

    public void setOnCheckedChangeListener(final OnSwitchCheckedChangeListener checkedListener) {
        this.checkedChangeListener = checkedListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.layout_laboratory, null);
        }
        SettingItemSwitchViewEx selfView = (SettingItemSwitchViewEx) view;

        LaboratoryInfoBean item = items.get(i);
        selfView.setText(item.label);
        selfView.setMark(item.description);
        // The listener is detached before setChecked. Otherwise restoring a recycled row's state
        // would fire a change event for a toggle the user never made.
        selfView.setOnCheckedChangeListener(null);
        selfView.setChecked(item.status);
        // A fresh lambda captures this position's bean and replaces whatever bean a recycled row
        // was bound to before.
        selfView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dispatchCheckedChanged(item, buttonView, isChecked);
        });
        return view;
    }

    /**
     * Passes item.value, not the label, as the key. Does nothing when no listener has been set.
     */
    public final void dispatchCheckedChanged(LaboratoryInfoBean item, CompoundButton buttonView, boolean isChecked) {
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(item.value, isChecked);
        }
    }
}
