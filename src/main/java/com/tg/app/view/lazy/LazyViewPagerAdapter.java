package com.tg.app.view.lazy;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A ViewPager adapter whose pages are views built by getItem only when the pager needs them, and
 * dropped when it lets them go.
 */
public abstract class LazyViewPagerAdapter extends PagerAdapter {
    private final SparseArray<View> items = new SparseArray<>();

    /** Builds the page at position. */
    public abstract View getItem(ViewGroup container, int position);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = items.get(position);
        if (view == null) {
            view = getItem(container, position);
            items.put(position, view);
        }
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        items.remove(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
