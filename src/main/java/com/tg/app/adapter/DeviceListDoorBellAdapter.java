/*
 * Shows a device's doorbell event messages as a RecyclerView list of preview rows, with a
 * placeholder row when there is no data and an optional trailing end row. getItemCount and
 * getItemViewType together decide which of the three row kinds each position gets, and
 * onCreateViewHolder picks card or plain layouts from the orientation value. Each event row loads
 * its preview through Glide and splits the start time into a clock time and a relative or short
 * date label. The orientation must be set before holders are created, and the context is captured
 * from the parent at creation time.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.FontUtil;
import com.tg.data.http.entity.MessageDataBean;

import java.util.List;

public class DeviceListDoorBellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds: event, empty placeholder and end marker; getItemViewType returns the same numbers
     * as literals.
     */
    protected static final int DEVICE_ITEM_TYPE_DOORBELL = 1;       // doorbell
    protected static final int DEVICE_ITEM_TYPE_DOORBELL_EMPTY = 2;
    protected static final int DEVICE_ITEM_TYPE_DOORBELL_END = 3;

    protected List<MessageDataBean.ItemsBean> mData;
    protected Context mContext;
    protected DeviceAdapter.OnItemClickListener onItemClickListener;
    /**
     * A value of 1 selects the card layouts. It is read only when holders are created, so a change
     * reaches only holders created afterwards.
     */
    protected int mOrientation;

    /**
     * When true, one extra end row follows the events.
     */
    protected boolean isEnd;
    protected int mRotation = 0;
    /**
     * Paging state kept for callers; the adapter itself only stores and returns it.
     */
    public boolean loadMore;
    public int page;


    public DeviceListDoorBellAdapter(List<MessageDataBean.ItemsBean> data) {
        mData = data;
    }

    /**
     * An empty URL cancels any pending load for the view and clears its image. A failed load
     * shows the placeholder. The thumbnail(0.5F) call
     * requests a half-size preview alongside the full image.
     */
    private void loadImage(ImageView view, String url) {
        if (StringUtils.isEmpty(url)) {
            Glide.with(mContext).clear(view);
            view.setImageDrawable(null);
            return;
        }
        // Placeholder shown while the image loads and when the load fails; RESOURCE caches only
        // the decoded result on disk, and dontAnimate skips the cross-fade.
        int rs = com.tg.app.R.mipmap.doorbell_event_bg;
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .placeholder(rs);
        Glide.with(mContext).load(url).thumbnail(0.5F).apply(options).into(view);
    }

    public List<MessageDataBean.ItemsBean> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        // Example: 5 events with isEnd true give 6 rows (positions 0–4 events, 5 the end row), and
        // with isEnd false give 5. A null list always gives 1 row, the placeholder, while an empty
        // non-null list gives 0 rows unless isEnd is true, when its single row is also the
        // placeholder.
        if (isEnd) {
            if (mData == null) {
                return 1;
            }
            return mData.size() + 1;
        } else {
            if (mData == null) {
                return 1;
            }
            return mData.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no events every position maps to the placeholder; otherwise positions past the last
        // event are the end row.
        if (mData != null && mData.size() > 0) {
            if (position < mData.size()) {
                return 1;
            }
            return 3;
        } else {
            return 2;
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getPage() {
        return page;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The bounds check skips the placeholder and end rows, which have nothing to bind.
        if (mData != null && position < mData.size()) {
            final MessageDataBean.ItemsBean item = mData.get(position);
            if (holder instanceof DoorBellViewHolder) {
                DoorBellViewHolder viewHolder = (DoorBellViewHolder) holder;
                loadImage(viewHolder.previewImage, item.getImage_path());
                viewHolder.tagView.setText(item.getTagMsg());
                // start_time must begin with a date in characters 0–9 and hold hour and minute in
                // characters 11–15, a yyyy-MM-dd HH:mm layout; a shorter string makes substring
                // throw.
                String time = item.getStart_time().substring(11, 16);
                viewHolder.timeView.setText(time);
                viewHolder.timeView.setTypeface(FontUtil.getMedium());
                String date = item.getStart_time().substring(0, 10);
                // Dates equal to DateUtil's today or yesterday strings become localized words; any
                // other date drops the year and has its dashes turned into dots, so MM-dd becomes
                // MM.dd.
                if (TextUtils.equals(date, DateUtil.getTodayDate())) {
                    date = mContext.getResources().getString(com.welveto.custom.R.string.doorbell_today);
                } else if (TextUtils.equals(date, DateUtil.getYesterdayDate())) {
                    date = mContext.getResources().getString(com.welveto.custom.R.string.doorbell_yesterday);
                } else {
                    date = date.substring(5).replace("-", ".");
                }
                viewHolder.dateView.setText(date);
                // Reports the position given to this bind, together with the event row type, to
                // the shared DeviceAdapter listener.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position, DEVICE_ITEM_TYPE_DOORBELL);
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // The context is cached here for loadImage, the date strings and the end holder's
        // constructor, so binding relies on at least one holder having been created first.
        mContext = parent.getContext();
        if (viewType == DEVICE_ITEM_TYPE_DOORBELL) {
            int layoutId = mOrientation == 1 ? com.tg.app.R.layout.layout_device_list_doorbell_item_card : com.tg.app.R.layout.layout_device_list_doorbell_item;
            // Inflated with no parent, so the root's XML layout attributes are not applied; the
            // end holder sets its params explicitly.
            view = LayoutInflater.from(mContext).inflate(layoutId, null);
            viewHolder = new DoorBellViewHolder(view);
        } else if (viewType == DEVICE_ITEM_TYPE_DOORBELL_END) {
            int layoutId = mOrientation == 1 ? com.tg.app.R.layout.layout_device_list_doorbell_item_end_card : com.tg.app.R.layout.layout_device_list_doorbell_item_end;
            view = LayoutInflater.from(mContext).inflate(layoutId, null);
            viewHolder = new DoorBellEndViewHolder(view);
        } else {
            int layoutId = mOrientation == 1 ? com.tg.app.R.layout.layout_device_list_doorbell_item_empty_card : com.tg.app.R.layout.layout_device_list_doorbell_item_empty;
            view = LayoutInflater.from(mContext).inflate(layoutId, null);
           viewHolder = new DoorBellEmptyViewHolder(view);
        }
        return viewHolder;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setOnItemClickListener(DeviceAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOrientation(int orien) {
        mOrientation = orien;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    /**
     * Replaces the view's params with match-parent ConstraintLayout params, which drops any
     * margins or constraints it had.
     */
    public final void setMatchParentLayout(View cover) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        cover.setLayoutParams(params);
    }

    public class DoorBellViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public TextView tagView;
        public TextView timeView;
        public TextView dateView;

        public DoorBellViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(com.tg.app.R.id.doorbell_list_item_previewiv);
            tagView = itemView.findViewById(com.tg.app.R.id.doorbell_list_item_tag);
            timeView = itemView.findViewById(com.tg.app.R.id.doorbell_list_item_time);
            dateView = itemView.findViewById(com.tg.app.R.id.doorbell_list_item_date);
        }
    }

    public class DoorBellEmptyViewHolder extends RecyclerView.ViewHolder {

        public DoorBellEmptyViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    public class DoorBellEndViewHolder extends RecyclerView.ViewHolder {

        /**
         * Card orientation gives the end row full width and a fixed height from
         * doorbell_card_height; otherwise it fills its parent in both directions. It reads
         * mContext and mOrientation, both set in onCreateViewHolder just before this constructor
         * runs.
         */
        public DoorBellEndViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.MarginLayoutParams params;
            if (mOrientation == 1) {
                params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = (int) (mContext.getResources().getDimension(com.welveto.custom.R.dimen.doorbell_card_height));
            } else {
                params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            itemView.setLayoutParams(params);
        }
    }
}
