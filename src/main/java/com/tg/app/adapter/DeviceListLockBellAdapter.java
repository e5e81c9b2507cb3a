/*
 * Shows the message list for a lock-bell device in a RecyclerView, using the data, context,
 * rotation, orientation and click listener inherited from DeviceListDoorBellAdapter. getItemCount
 * and getItemViewType decide how many rows exist and whether each is a message item (type 1), a
 * trailing end tile (type 3) or an empty placeholder (type 2). onCreateViewHolder turns that type
 * into a holder whose size is fixed in code for portrait or landscape, and onBindViewHolder fills
 * it. Preview images load through Glide and are rotated by the inherited rotation before display.
 * Each holder reads the orientation only once, in its constructor, so existing holders keep the
 * size they were created with.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.MessageDataBean;

import java.util.List;

/**
 * 门铃消息列表适配器
 */
public class DeviceListLockBellAdapter extends DeviceListDoorBellAdapter {


    /**
     * Hands the message list to the parent adapter; getItemCount treats a null list as a single
     * row.
     */
    public DeviceListLockBellAdapter(List<MessageDataBean.ItemsBean> mData) {
        super(mData);
    }

    /**
     * An empty path cancels any earlier request for the view and shows the placeholder without
     * starting a new one.
     */
    private void loadImage(final ImageView imageView, String imagePath) {
        // Clearing first stops a request started earlier for this recycled view from later
        // replacing the placeholder.
        if (StringUtils.isEmpty(imagePath)) {
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.mipmap.doorbell_event_bg);
            return;
        }
        // RESOURCE caches the decoded result on disk, dontAnimate drops the default transition,
        // and the placeholder shows until a load finishes.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .placeholder(R.mipmap.doorbell_event_bg);

        // thumbnail(0.5f) also requests the same image at half size, so a lower-resolution frame
        // can appear before the full one; both results go through the custom target below.
        Glide.with(mContext)
                .load(imagePath)
                .thumbnail(0.5f)
                .apply(options)
                .into(new DrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                                @Nullable Transition<? super Drawable> transition) {
                        // With no rotation the drawable is shown as delivered; otherwise only
                        // BitmapDrawable results can be rotated, and any other drawable type is
                        // shown unrotated.
                        if (mRotation == 0) imageView.setImageDrawable(resource);
                        else {
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ImageUtils.adjustPhotoRotation(((BitmapDrawable) resource).getBitmap(), mRotation);
                                // A quarter turn swaps width and height, so for 90 and 270 the
                                // rotated bitmap is passed through ImageUtils.ImageCrop; 180 keeps
                                // its shape and skips the crop.
                                if (mRotation == 90 || mRotation == 270)
                                    bitmap = ImageUtils.ImageCrop(bitmap, false);
                                // If the final bitmap is null, the unrotated drawable is shown so
                                // the view is not left on the placeholder.
                                if (bitmap != null)
                                    imageView.setImageBitmap(bitmap);
                                else
                                    imageView.setImageDrawable(resource);
                            } else {
                                imageView.setImageDrawable(resource);
                            }
                        }
                    }

                    // A failed load leaves the view showing the placeholder.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Portrait shows at most two rows: with a list present the count is fixed at 2 whatever
        // its size, so 5 messages show positions 0 and 1 as items, and 1 message shows one item
        // plus the end tile. Landscape shows every message plus one end tile, so 5 messages give 6
        // rows. A null list gives one row, which getItemViewType maps to the empty placeholder.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mData != null) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if (mData != null) {
                return mData.size() + 1;
            } else {
                return 1;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last message becomes the end tile, and type 2 is used only when
        // there are no messages at all. For example, with 1 message, position 0 is type 1 and
        // position 1 is type 3.
        if (getData() != null && getData().size() > 0) {
            if (position < getData().size()) {
                return 1;
            } else {
                return 3;
            }
        } else {
            return 2;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {
        // item stays null for the end tile and the empty row, so only holders backed by a real
        // message get content bound.
        MessageDataBean.ItemsBean item = null;
        if (getData() != null && position < getData().size()) {
            item = getData().get(position);
        }

        // Empty rows get neither content nor a click listener; end tiles get only the click
        // listener.
        if (holder instanceof ItemViewHolder || holder instanceof EndViewHolder) {
            if (holder instanceof ItemViewHolder && item != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                loadImage(itemViewHolder.previewImage, item.getImage_path());
                // Only the portrait card layout binds tag, time and date; in landscape only the
                // preview image is set. The null checks let a layout leave out any of these text
                // views, since findViewById returned null for them.
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (itemViewHolder.tagView != null)
                        itemViewHolder.tagView.setText(item.getTagMsg());

                    if (itemViewHolder.timeView != null) {
                        // start_time is sliced by fixed index: characters 11 to 15 give the time
                        // and 0 to 9 give the date. A value shorter than 16 characters throws
                        // StringIndexOutOfBoundsException.
                        String time = item.getStart_time().substring(11, 16);
                        itemViewHolder.timeView.setText(time);
                        itemViewHolder.timeView.setTypeface(FontUtil.getMedium());
                    }

                    if (itemViewHolder.dateView != null) {
                        String date = item.getStart_time().substring(0, 10);
                        // Today and yesterday become localized labels; any other date drops its
                        // first five characters and swaps dashes for dots, so a yyyy-MM-dd value
                        // shows as MM.dd.
                        if (TextUtils.equals(date, DateUtil.getTodayDate())) {
                            date = mContext.getResources().getString(com.welveto.custom.R.string.doorbell_today);
                        } else if (TextUtils.equals(date, DateUtil.getYesterdayDate())) {
                            date = mContext.getResources().getString(com.welveto.custom.R.string.doorbell_yesterday);
                        } else {
                            date = date.substring(5).replace("-", ".");
                        }
                        itemViewHolder.dateView.setText(date);
                    }
                }
            }
            // The listener captures the bind-time position. In portrait it fires only for
            // positions inside the list, so the end tile there does nothing; in landscape every
            // item and the end tile report their position, always with type 1.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (position < getData().size()) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(position, 1);
                            }
                        }

                    } else {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position, 1);
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // mContext is refreshed from the parent each time a holder is created; binding then uses
        // it for Glide and for string lookups.
        mContext = viewGroup.getContext();
        // Portrait uses the card layouts and landscape the plain ones. Inflating with a null root
        // drops the layout's own root parameters, which is why each holder sets its size in code.
        if (type == 1) {
            int wh = R.layout.layout_device_list_lockbell_item;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                wh = R.layout.layout_device_list_lockbell_item_card;
            }
            ItemViewHolder holder = new ItemViewHolder(mOrientation
                    , LayoutInflater.from(mContext).inflate(wh, null));
            return holder;
        } else if (type == 3) {
            int endWh = R.layout.layout_device_list_lockbell_item_end;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                endWh = R.layout.layout_device_list_lockbell_item_end_card;
            }
            EndViewHolder holder = new EndViewHolder(mOrientation,
                    LayoutInflater.from(mContext).inflate(endWh, null));
            return holder;
        } else {
            // Type 2, and any other unknown type, gets the shared doorbell empty layout.
            EmptyViewHolder holder = new EmptyViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_device_list_doorbell_item_empty, null));
            return holder;
        }
    }

    /**
     * 底部
     */
    public static class EndViewHolder extends RecyclerView.ViewHolder {

        public int orientation;

        public EndViewHolder(int orientation, @NonNull View itemView) {
            super(itemView);

            this.orientation = orientation;
            // Portrait end tile: height is IMAGE_HEIGHT plus 1 dp and width is the screen width
            // minus 70 dp, the same size as a portrait item card.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int height = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(),
                        DeviceListAdapter.IMAGE_HEIGHT + 1);
                int width = TGApplicationBase.getApplication().getResources()
                        .getDisplayMetrics().widthPixels - DimenUtil
                        .dp2px(TGApplicationBase.getApplicationContext(), 70);

                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = height;
                params.width = width;
                itemView.setLayoutParams(params);
            } else {
                //横屏
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Landscape end tile is a square with IMAGE_WIDTH dp on each side, the same as a
                // landscape item.
                int wh = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), DeviceListAdapter.IMAGE_WIDTH);
                params.width = wh;
                params.height = wh;
                itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * Holds only the placeholder view, with no bound fields and no click handling.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 门铃列表每一项的ViewHolder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;//预览图
        public TextView tagView;//标签
        public TextView timeView;// 时间
        public TextView dateView;// 年月日

        /**
         * Set once here to choose the sizing branch below; nothing shown updates it afterwards.
         */
        public int orientation;

        public ItemViewHolder(int orientation, @NonNull View itemView) {
            super(itemView);
            this.orientation = orientation;
            // Any of these may be null if the inflated layout lacks the id; onBindViewHolder
            // checks the three text views but not previewImage.
            previewImage = itemView.findViewById(R.id.doorbell_list_item_previewiv);
            tagView = itemView.findViewById(R.id.doorbell_list_item_tag);
            timeView = itemView.findViewById(R.id.doorbell_list_item_time);
            dateView = itemView.findViewById(R.id.doorbell_list_item_date);

            if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Card height is IMAGE_HEIGHT plus 1 dp. Width is the screen width minus 70 dp,
                // read from the application's display metrics and not from the parent's width.
                int height = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(),
                        DeviceListAdapter.IMAGE_HEIGHT + 1);
                int width = TGApplicationBase.getApplication().getResources()
                        .getDisplayMetrics().widthPixels - DimenUtil
                        .dp2px(TGApplicationBase.getApplicationContext(), 70);

                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = height;
                params.width = width;
                itemView.setLayoutParams(params);

                TGLog.d("h = " + params.height + "w = " + params.width);

                // The preview is forced square, with sides equal to the card height; LinearLayout
                // params require the preview's parent to be a LinearLayout.
                LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imgViewParams.height = height;// item 的高
                imgViewParams.width = height; // 与 item 的高相同
                previewImage.setLayoutParams(imgViewParams);

            } else {
                //横屏
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Landscape items are squares with IMAGE_WIDTH dp on each side and no change to
                // the preview's own size.
                int wh = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), DeviceListAdapter.IMAGE_WIDTH);
                params.width = wh;
                params.height = wh;
                itemView.setLayoutParams(params);
            }
        }
    }

}
