/*
 * Shows each LockBellUserBean as a ListView row with the username as the name and the user type as
 * a side mark. The inflated layout's root is the SettingItemTextViewEx itself, so recycled rows
 * are cast and refilled directly.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextViewEx;
import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.http.entity.LockBellUserBean;

import java.util.ArrayList;

public class LockBellUerAdapter extends BaseAdapter {
    public ArrayList<LockBellUserBean> list;
    public Context context;

    public LockBellUerAdapter(ArrayList<LockBellUserBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_lockbell_userinfo, null);
        }

        SettingItemTextViewEx selfView = (SettingItemTextViewEx) view;

        LockBellUserBean user = list.get(i);
        selfView.setName(user.getUsername());
        selfView.setMark(user.getUserType());
        // The mark view is hidden when the user type is empty. A recycled row therefore never
        // keeps showing a previous user's type.
        selfView.showMarkView(!StringUtils.isEmpty(user.getUserType()));
        return view;
    }
}
