/*
 * Splits a device list into ViewPager pages of pageSize devices. Each page is a RecyclerView laid
 * out as a grid of columnCount columns. getCount computes and caches pageCount. getItem inflates a
 * page and gives it a SinglePlayAdapter set with that page's index, the page size and the cached
 * page count. A touch listener set on this adapter is relayed from every page without consuming
 * the event.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.app.view.lazy.LazyViewPagerAdapter;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.util.List;

/**
 * 分屏播放采用RecyclerView做个二级页面，一级是ViewPager，二级是嵌入到ViewPager中的RecyclerView。
 */
public class MultiPlayPagerAdapter extends LazyViewPagerAdapter {
    public static final String TAG = "MultiPlayerPagerAdapter";
    public List<DeviceItem> devices;

    public int pageSize = 4;
    public int columnCount = 2;
    /**
     * Cached by getCount and passed into each new SinglePlayAdapter. A page built before any
     * getCount call would receive 0.
     */
    public int pageCount;
    public Context context;
    public View.OnTouchListener touchListener;

    public int currentPage;

    public MultiPlayPagerAdapter(Context context, List<DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * @param container 容器
     * @param position 当前位置
     * @param object 待移除对象
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        RecyclerView rvRvgPager = container.findViewById(R.id.rv_rvg_pager);
        TGLog.d(TAG, "SplitScreenPlayer destroyItem id:" + position);
    }

    /**
     * 获取页面个数
     * @return int
     */
    @Override
    public int getCount() {
        if (devices != null) {
            // Ceiling division: 9 devices give 9 / 4 + 1 = 3 pages, and 8 give exactly 2. A null
            // list keeps the previously cached value.
            pageCount = (devices.size() % pageSize == 0) ? devices.size() / pageSize : (devices.size() / pageSize + 1);
        }
        return pageCount;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * 绑定页面数据
     * @param rvRvgPager RecyclerView
     * @param index Index
     */
    public final void bindPageAdapter(RecyclerView rvRvgPager, int index) {
        // A RecyclerView that already has an adapter is only refreshed. Its index, page size and
        // page count stay as they were when the adapter was created.
        RecyclerView.Adapter adapter = rvRvgPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SinglePlayAdapter(context, devices);
            ((SinglePlayAdapter) adapter).setIndex(index);
            ((SinglePlayAdapter) adapter).setPageSize(pageSize);
            ((SinglePlayAdapter) adapter).setPageCount(pageCount);
            rvRvgPager.setAdapter(adapter);
        }
    }

    @Override
    public View getItem(ViewGroup container, int position) {
        TGLog.d(TAG, "SplitScreenPlayer getItem id:" + position);

        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.widget_recycler_view_pager, null);
        RecyclerView rvRvgPager = v.findViewById(R.id.rv_rvg_pager);
        // Grid of columnCount columns, which is 2 by default.
        rvRvgPager.setLayoutManager(new GridLayoutManager(container.getContext(), columnCount));
        bindPageAdapter(rvRvgPager, position);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getTouchListener(MultiPlayPagerAdapter.this) != null) {
                    getTouchListener(MultiPlayPagerAdapter.this).onTouch(v, event);
                }
                // Returns false so the touch is not consumed and the page's children still receive
                // it.
                return false;
            }
        });

        return v;
    }

    /**
     * The page's touch handler calls this at event time, so a listener set after the page was
     * built still applies.
     */
    public static View.OnTouchListener getTouchListener(MultiPlayPagerAdapter multiPlayPagerAdapter) {
        return multiPlayPagerAdapter.touchListener;
    }
}
