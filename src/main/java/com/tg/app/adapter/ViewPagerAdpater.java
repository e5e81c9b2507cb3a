/*
 * Splits a device list into pages: each outer item is one page holding its own inner RecyclerView
 * laid out as a grid of columnCount columns. getItemCount derives pageCount from the list size and
 * pageSize. bindSinglePlayAdapter gives each inner list a SinglePlayAdapter holding the whole
 * device list plus the page index, pageSize and that pageCount. Touches on any inner grid are
 * forwarded to one optional listener set through setOnTouchListener. The attach, detach and
 * recycle callbacks only log.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class ViewPagerAdpater extends RecyclerView.Adapter<ViewPagerAdpater.ViewPagerHolder> {

    public Context context;
    public int columnCount = 2;//列数
    /**
     * With the default 2 columns, a page of 4 items fills 4 / 2 = 2 rows.
     */
    public int pageSize = 4; //每页播放的item numbers
    /**
     * Cached result of getItemCount; it stays 0 until that method runs with a non-null list. It is
     * the value copied into each newly created SinglePlayAdapter.
     */
    public int pageCount = 0; //page numbers
    public List<DeviceItem> devices;
    public static final String TAG = "ViewPagerAdapter";


    public View.OnTouchListener touchListener;

    public ViewPagerAdpater(Context context, List<DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public class ViewPagerHolder extends RecyclerView.ViewHolder {

        RecyclerView rvPager;

        public ViewPagerHolder(@NonNull View itemView) {
            super(itemView);
            rvPager = itemView.findViewById(R.id.rv_rvg_pager);

        }
    }


    @Override
    @NonNull
    public ViewPagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewPagerHolder viewHolder = new ViewPagerHolder(LayoutInflater.from(context).inflate(R.layout.widget_recycler_view_pager, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewPagerHolder holder, final int position) {
        if (holder != null) {
            // A new GridLayoutManager is set on every bind, so a change to columnCount takes
            // effect the next time a page is bound.
            holder.rvPager.setLayoutManager(new GridLayoutManager(context, columnCount));
            // With a cache size of 0, inner views that leave the screen go straight to the
            // recycled pool and are rebound when they return.
            holder.rvPager.setItemViewCacheSize(0);
            bindSinglePlayAdapter(holder.rvPager, position);
            // A fresh wrapper is attached on each bind and reads touchListener at touch time, so a
            // listener set after binding is still used.
            holder.rvPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (ViewPagerAdpater.this.touchListener != null) {
                        ViewPagerAdpater.this.touchListener.onTouch(v, event);
                    }
                    // Returning false leaves the event unconsumed, so the inner RecyclerView still
                    // handles it whatever the outer listener returns.
                    return false;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        if (devices != null) {
            // Ceiling division: 9 devices with pageSize 4 gives 9 % 4 = 1, so 9 / 4 + 1 = 3 pages;
            // 8 devices gives exactly 2, and an empty list gives 0. When devices is null, the
            // previous pageCount is returned unchanged.
            pageCount = devices.size() % pageSize == 0 ? devices.size() / pageSize : devices.size() / pageSize + 1;
        }
        return pageCount;
    }


    @Override
    public void onViewAttachedToWindow(@NonNull ViewPagerHolder holder) {
        super.onViewAttachedToWindow(holder);
        TGLog.d(TAG, "SplitScreenPlayer  ViewPagerAdpater  onViewAttachedToWindow ");
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewPagerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        TGLog.d(TAG, "SplitScreenPlayer  ViewPagerAdpater  onViewDetachedFromWindow ");


    }

    @Override
    public void onViewRecycled(@NonNull ViewPagerHolder holder) {
        super.onViewRecycled(holder);
        TGLog.d(TAG, "SplitScreenPlayer  ViewPagerAdpater  onViewRecycled ");

    }

    /**
     * Attaches or refreshes the inner list's adapter for page index. The first bind of an inner
     * RecyclerView creates the SinglePlayAdapter, and later binds of that same view reuse it.
     */
    public final void bindSinglePlayAdapter(RecyclerView recyclerView, int index) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A recycled page keeps its first adapter and is only refreshed here. The index follows the
        // new position; pageSize and pageCount given at creation are not updated.
        if (adapter != null) {
            if (adapter instanceof SinglePlayAdapter) {
                ((SinglePlayAdapter) adapter).setIndex(index);
            }
            // Any existing adapter is refreshed, even one that is not a SinglePlayAdapter, so the
            // inner grid redraws for the new index.
            adapter.notifyDataSetChanged();
        } else {
            SinglePlayAdapter playerAdapter = new SinglePlayAdapter(context, devices);
            playerAdapter.setIndex(index);
            playerAdapter.setPageSize(pageSize);
            playerAdapter.setPageCount(pageCount);
            recyclerView.setAdapter(playerAdapter);
        }
    }
}
