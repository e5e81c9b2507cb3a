/*
 * Serves a fixed list of ready-made views as ViewPager pages, adding a view to the container when
 * its page is created and removing it when the page is destroyed.
 */
package com.tg.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.tg.icam.appcommon.android.TGLog;

import java.util.ArrayList;

public class TGViewPagerAdapter extends PagerAdapter {
    public static final String TAG = "TGViewPagerAdapter";
    public final ArrayList<View> views;

    public TGViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages
        // where they are.
        return super.getItemPosition(object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        if (null == views) return 0;
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by the View itself, since instantiateItem returns the view it added.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The position is taken modulo the count; e.g. with three views, position 4 maps to
        // views.get(1).
        View v = views.get(position%getCount());
        TGLog.d(TAG, "position: " + position + " getCount: " + getCount() + " v = " + v + ", count " + container.getChildCount());
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
