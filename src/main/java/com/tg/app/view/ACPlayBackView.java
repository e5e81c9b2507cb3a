/*
 * Drives a playback control panel made of a time ruler, an event list in one of two styles, and an
 * error panel that replaces the ruler when recordings cannot be shown. Time comes in from the
 * ruler's OnTimeChangedListener, from the setCurrentTime methods and from
 * syncEventSelectionForPlaybackProgress. scrollEventTime matches that time against eventList,
 * moves eventIndex, highlights and scrolls whichever list isListMode selects, and reports the
 * result through OnEventListener. Event clicks and a settled list scroll work the other way,
 * scrolling the ruler to the chosen event's start. Ruler touches, list touches and list scroll
 * callbacks share touchState, which keeps playback progress from moving the selector during a user
 * gesture.
 */
package com.tg.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.QuickAdapterHelper;
import com.chad.library.adapter.base.viewholder.QuickViewHolder;
import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.ui.cameraview.PlaybackViewListener;
import com.tg.app.adapter.PlaybackEventAdapter;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.util.LogUtils;
import com.tg.app.widget.ACLinearLayoutManager;
import com.tg.app.widget.ACRecyclerView;
import com.tg.app.widget.RecycleViewDivider;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.message.helper.WebViewItemHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频回放播放控制
 */
public class ACPlayBackView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "ACPlayBackView";

    /**
     * 时间片段
     */
    public List<TimeRuleView.TimePart> timeParts = new ArrayList<>();

    /**
     * The callback returns false, so messages fall through to handleMessage. Within this class the
     * handler is only cleared, in itemListener.onClick, which drops every pending callback and
     * message before an event jump.
     */
    public final Handler handler = new Handler(msg -> false);
    /**
     * Built in initView over eventList itself rather than a copy, so clearing or refilling
     * eventList changes what it shows once it is notified.
     */
    public PlaybackEventAdapter eventAdapter;

    /**
     * Both callbacks fire from dispatchTouchEvent for any touch inside this view, before child
     * views see it.
     */
    public interface OnPlayBackViewEventListener {
        void onDown();
        void onUp();
    }

    public OnPlayBackViewEventListener viewEventListener;

    public void setOnPlayBackViewEventListener(OnPlayBackViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

    public TimeRuleView timeRuleView;
    public TextView ruleTimeText, timeView,eventTextView;
    public ACCameraShowErrorView cloudServiceErrorView;
    public RelativeLayout indicatorLayout;
    /**
     * Backing list for the old-style adapter; final, so setEventList clears and refills it instead
     * of replacing it. eventIndex and listSelectedIndex index into it, while positions in
     * eventRecyclerView are shifted by the header count.
     */
    public final List<EventMessageBean> eventList = new ArrayList<>();
    public Context context;
    public ACLinearLayoutManager layoutManager;
    public ACRecyclerView eventRecyclerView;
    public View horizontalLine;
    /**
     * Null until updateEventFooter first runs. After that the same view is only resized and never
     * added again.
     */
    @Nullable
    public LinearLayout footerView;
    /**
     * -1 means no footer height has been applied yet; pendingFooterHeight of -1 means no
     * updateEventFooter post is waiting.
     */
    public int footerHeight = -1;
    public int pendingFooterHeight = -1;
    /**
     * Shared gesture state: written by the ruler and list touch listeners and by
     * cancelPlaybackSelectorInteraction, read by scroll callbacks, scrollEventTime and
     * onTimeChanged.
     */
    public final PlaybackTouchState touchState = new PlaybackTouchState();

    /**
     * 0 until setPlayType runs; with 0, onTimeChanged never scrolls the event list and the ruler
     * touch listener ignores touches.
     */
    public int playType = 0;
    /**
     * 1 is set by show; 2 is set by hide and by onConfigurationChanged(2), where it also switches
     * the adapter to landscape. Several scrolling branches are skipped when it is 2.
     */
    public int visibleState = 1;
    /**
     * Index into eventList of the event treated as current, or -1 when there is none. It is also
     * used as a raw RecyclerView position in some scroll calls.
     */
    public int eventIndex = -1;
    /**
     * Set by setCurrentTimeJump. The next non-click scrollEventTime consumes it in step 3 or the
     * follow branch, and event clicks or a settled list scroll clear it.
     */
    public boolean jumpPending;
    /**
     * Set by scrollStop and cleared by setEventList. While true, scrollEventTime's old-style
     * branches stop before scrolling.
     */
    public boolean isScrollStopped = false;
    /**
     * Last position and offset applied by the follow branch of scrollEventTime. An identical
     * request is not re-issued; cancelPlaybackSelectorInteraction resets both so the next follow
     * always scrolls.
     */
    public int followPosition = -1;
    public int followOffset = Integer.MIN_VALUE;
    public boolean isEventForward = false;
    /**
     * Set by an event click and sent as the third argument of onPlayTime on the next accepted time
     * change, then cleared. Only that one callback sees true.
     */
    public boolean isEventForwarding = false; // 标记是否正在执行事件触发的转发
    /**
     * Stores a display mode per playType; isListMode reads the value for the current playType.
     */
    public final ACPlayBackViewConfig config = new ACPlayBackViewConfig();

    public OnPlaybackListener playbackListener; // 视频回放播放回调
    public OnEventListener eventListener; // 当前事件变化的监听器
    public boolean isLocal; //是否本地回放
    public PlaybackViewListener viewListener;
    public DeviceUIHelper uiHelper;
    public DeviceItem deviceItem;

    @Nullable
    public PlaybackEventLockStateProvider lockStateProvider;

    public RecyclerView listEventView;
    /**
     * Adapter position of the highlighted row in the new-style list; kept apart from
     * eventAdapter's selection.
     */
    public int listSelectedIndex = RecyclerView.NO_POSITION;

    /**
     * New-style row binder: lock badge, highlight colour, start time, name and an optional
     * thumbnail for each event.
     */
    public final BaseQuickAdapter<EventMessageBean, QuickViewHolder> listAdapter = new BaseQuickAdapter<EventMessageBean, QuickViewHolder>() {
        @Override
        public void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable EventMessageBean item) {
            if (item == null) return;
            View iv_record_event_lock = holder.getView(R.id.iv_record_event_lock);
            iv_record_event_lock.setVisibility(isEventLocked(item) ? VISIBLE : GONE);
            // The holder's binding position is compared with listSelectedIndex; when it is
            // NO_POSITION the background is left as it was.
            int holderPosition = holder.getBindingAdapterPosition();
            if (holderPosition != RecyclerView.NO_POSITION) {
                holder.itemView.setBackgroundColor(holderPosition == listSelectedIndex ? Color.parseColor("#F3F9FF") : Color.parseColor("#DDEDFE"));
            }
            holder.setText(R.id.eventTime, DateUtil.formatTimeHHmm(item.getStartTimeSec()));
            Log.d("EventMessageBean", item.toString());
            // Tagged events prefer tag_name, then tag_msg, then the unknown-event text. Untagged
            // events show an empty name.
            if (!TextUtils.isEmpty(item.getTag())) {
                String text = "";
                if (!TextUtils.isEmpty(item.getTag_name())) {
                    text = item.getTag_name();
                } else if (!TextUtils.isEmpty(item.getTag_msg())) {
                    text = item.getTag_msg();
                } else {
                    text = StringUtils.getString(com.welveto.custom.R.string.message_event_unknown);
                }
                holder.setText(R.id.eventName, text);
            } else {
                holder.setText(R.id.eventName, "");
            }
            ImageView eventImage = holder.getView(R.id.eventImg);
            // The thumbnail shows when playType is 2 or when DeviceItemHelper.isSupportNewApp
            // allows it; otherwise the image view is GONE but still loaded below.
            boolean hasPic = (playType == 2) || DeviceItemHelper.isSupportNewApp(deviceItem, true);
            eventImage.setVisibility(hasPic ? VISIBLE : GONE);
            // 加载事件图片
            String imgPath = item.getImage_path();
            // The previous Glide target is kept in the view tag. It is cleared before the new load
            // so a recycled row does not get an older row's image.
            Object oldTarget = eventImage.getTag();
            if (oldTarget instanceof CustomTarget) {
                Glide.with(ACPlayBackView.this.context).clear((CustomTarget<?>) oldTarget);
                eventImage.setTag(null);
            }
            if (TextUtils.isEmpty(imgPath)) {
                eventImage.setImageResource(R.drawable.ic_event_def);
            } else {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_event_def)//默认图片
                        .error(R.drawable.ic_event_def);//加载错误图片
                // A half-size copy of the same path is requested as a thumbnail and shown while
                // the full image loads.
                RequestOptions optionsSize = new RequestOptions()
                        .sizeMultiplier(0.5f);
                RequestBuilder<Drawable> thumbnailRequestBuilder= Glide.with(ACPlayBackView.this.context).load(imgPath).apply(optionsSize);
                // Rotation is read once per bind and captured by the target below.
                int rotation = DeviceHelper.getRotation(deviceItem);

                // The load goes into a CustomTarget instead of straight into the view, so the
                // bitmap can be rotated or cropped before display; RoundedCorners(15) applies
                // first.
                CustomTarget<Drawable> target = Glide.with(ACPlayBackView.this.context).load(imgPath).thumbnail(thumbnailRequestBuilder).apply(options).transform(new RoundedCorners(15)).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (resource instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            Bitmap newBitmap = null;
                            // Vertical devices: a bitmap that is not taller than it is wide is
                            // rescaled to swapped dimensions (1920x1080 becomes 1080x1920). This
                            // is a resize, not a rotation, and it is followed by the 16:9 crop
                            // helper.
                            if (DeviceItemHelper.isVerticalDevice(deviceItem) && bitmap != null) {
                                if (bitmap.getHeight() <= bitmap.getWidth()) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getHeight(), bitmap.getWidth(), true);
                                }
                                newBitmap = ImageUtils.ImageCropByW(bitmap, false, 16, 9);
                            } else {
                                // Non-vertical devices with rotation 0 show the drawable as
                                // loaded, skipping the bitmap path.
                                if (rotation == 0) {
                                    eventImage.setImageDrawable(resource);
                                    return;
                                }
                                // Any other rotation rotates the bitmap, and 90 or 270 also passes
                                // it through the 5:3 rotation crop.
                                newBitmap = ImageUtils.adjustPhotoRotation(bitmap, rotation);
                                //处理旋转
                                if (rotation == 90 || rotation == 270) {
                                    newBitmap = ImageUtils.ImageCropFromRotation(newBitmap, false, 5, 3);
                                }
                            }

                            // Falls back to the original drawable when no new bitmap came out, for
                            // example on a vertical device whose bitmap was null.
                            if (newBitmap != null) {
                                eventImage.setImageBitmap(newBitmap);
                            } else {
                                eventImage.setImageDrawable(resource);
                            }

                        } else {
                            eventImage.setImageDrawable(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    //图片加载失败回调
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        eventImage.setImageResource(R.drawable.ic_event_def);
                    }
                });
                // Saves the target so the next bind of this holder can clear it.
                eventImage.setTag(target);


            }
        }

        @NonNull
        @Override
        public QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            return new QuickViewHolder(R.layout.item_record_video_event_list, parent);
        }
    };
    /**
     * Pixel height of an old-style event row: the playback_event_view_height dimension in
     * portrait, 140dp in landscape. It drives the offsets used in scrollEventTime and
     * scrollToRedLine.
     */
    public int eventItemHeight;

    // Footer 适配器 (复用 EventMessageBean)
    public final BaseQuickAdapter<EventMessageBean, QuickViewHolder> footerAdapter = new BaseQuickAdapter<EventMessageBean, QuickViewHolder>() {
        @Override
        public void onBindViewHolder(@NonNull QuickViewHolder quickViewHolder, int position, @Nullable EventMessageBean item) {
            // 无需绑定数据
        }

        @NonNull
        @Override
        public QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            return new QuickViewHolder(R.layout.item_record_video_event_list, parent);
        }

        @Override
        public int getItemCount(@NonNull List<? extends EventMessageBean> items) {
            // Reports one item whatever the list holds, so QuickAdapterHelper appends a single
            // unbound blank row after the new-style events.
            return 1;
        }
    };

    /**
     * Each constructor finishes with initView, which runs after field initializers, so
     * webViewHelper, listAdapter and footerAdapter already exist.
     */
    public ACPlayBackView(Context context) {
        super(context);
        initView(context);
    }

    public ACPlayBackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ACPlayBackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Order matters: the adapter must exist before setupTimeRuleListener, which registers
     * itemListener on it, and the ruler must be looked up before its listeners are attached.
     */
    public final void initView(Context context) {
        this.context = context;

        // Inflated without a parent, so the root's layout params from XML are dropped and
        // MATCH_PARENT params are set explicitly after addView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_playback_view, null);
        addView(contentView);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // 时间尺子
        timeRuleView = contentView.findViewById(R.id.playback_view_trvtime);

        // 点击尺子
        timeRuleView.setOnTouchListener((v, event) -> onTimeRuleTouch(v, event));

        // 尺子对应的时间
        ruleTimeText = contentView.findViewById(R.id.tv_playback_view_rule_time);
        timeView = contentView.findViewById(R.id.tv_playback_view_time);
        eventTextView=contentView.findViewById(R.id.tv_playback_view_event_text);
        // 云录像服务错误显示
        cloudServiceErrorView = contentView.findViewById(R.id.ll_playback_view_cloud_service_none);
        indicatorLayout = contentView.findViewById(R.id.ll_playback_view_indicator);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);

        //事件列表
        eventRecyclerView = contentView.findViewById(R.id.rv_playback_view_event_list);
        horizontalLine = contentView.findViewById(R.id.horizontal_line);
        // 初始化列表布局管理器
        layoutManager = new ACLinearLayoutManager(context) {
            // Every smooth scroll through this manager uses a scroller whose vertical snap
            // preference is -1 (LinearSmoothScroller.SNAP_TO_START), so the target row lands at
            // the top edge.
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, int position, int offset) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    public int getVerticalSnapPreference() {
                        return -1;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        eventRecyclerView.setLayoutManager(layoutManager);
        eventRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size lets adapter changes skip a full relayout of the RecyclerView itself.
        eventRecyclerView.setHasFixedSize(true);

        // 初始化适配器
        eventAdapter = new PlaybackEventAdapter(context, eventList, webViewHelper);
        // A click reported by the web view helper removes the web item from the old-style list on
        // the UI thread.
        webViewHelper.setOnWebViewClickListener(() -> closeWebView());
        eventRecyclerView.setAdapter(eventAdapter);

        // 事件列表每个时间的高度
        eventItemHeight = getResources().getDimensionPixelOffset(com.welveto.custom.R.dimen.playback_event_view_height);

        // 设置时间标尺滚动监听
        setupTimeRuleListener();

        // 设置尺子对应时间的点击事件
        ruleTimeText.setOnClickListener(this);

        // Tracks user scrolling of the old-style list: pauses playback while dragging, and moves
        // the ruler to the top event once scrolling settles.
        eventRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only user drags count; programmatic scrolls from scrollEventTime leave
                // touchState unmarked and so never pause playback here.
                if (!touchState.isEventMove()) {
                    return;
                }
                // playType 1 is not paused while the list is dragged.
                if (viewListener != null && playType != 1) {
                    viewListener.onPlaybackPause();
                }
                ensureIndicatorVisible();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // touchState decides whether a settled list may drive the ruler, given whether
                    // the ruler is still flinging.
                    if (touchState.isFlingSyncAllowed(timeRuleView.isFlinging())) {
                        if (!eventList.isEmpty()) {
                            // Subtracting 1 removes the header row at adapter position 0. A first
                            // fully visible position of 3 maps to eventIndex 2; -1 (nothing fully
                            // visible) gives 0, and positions past the end clamp to the last
                            // event.
                            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition() - 1;
                            if (firstIndex < 0) {
                                eventIndex = 0;
                            } else if (firstIndex >= eventList.size()) {
                                eventIndex = eventList.size() - 1;
                            } else {
                                eventIndex = firstIndex;
                            }
                            // The ruler scroll is marked manual and any pending jump is dropped,
                            // so the next progress update does not snap the list back.
                            int eventStartTimeSec = eventList.get(eventIndex).getStartTimeSec();
                            isEventForward = true;
                            TGLog.d(TAG, " onScrollStateChanged :" + DateUtil.formatTimeHHmmss(eventStartTimeSec));
                            timeRuleView.setCurTimeFrom("time_set_from_manual");
                            timeRuleView.scrolltoTime(normalizeTimeSec(eventStartTimeSec));
                            jumpPending = false;
                        }
                    }
                    TGLog.d(TAG, "onScrollStateChanged SCROLL_STATE_IDLE");
                }
            }
        });
        // New-style list; it shares eventList contents but keeps its own copy through submitList.
        listEventView=contentView.findViewById(R.id.rv_event_list);
        // 初始化新样式列表适配器
        QuickAdapterHelper helper = new QuickAdapterHelper.Builder(listAdapter)
                .build()
                .addAfterAdapter(footerAdapter);
        // The concatenated adapter puts footerAdapter's blank row after the events.
        listEventView.setAdapter(helper.getAdapter());
        // 提高滚动流畅度
        listEventView.setHasFixedSize(true);
        //事件列表holder的点击事件
        listAdapter.setOnItemClickListener(this::onListItemClick);
        // The divider line shows only for the old-style list; show and changeEventDisplayMode
        // update it later.
        horizontalLine.setVisibility(isListMode() ? GONE : VISIBLE);

    }

    /**
     * 处理时间标尺视图的触摸事件
     * 在回放或云服务模式下记录触摸状态，不消费事件
     *
     * @param v     被触摸的视图
     * @param event 触摸事件
     * @return 始终返回 false
     */
    public final boolean onTimeRuleTouch(View v, MotionEvent event) {
        // Touches are tracked only for playType 1 and 2. The method returns false in all cases, so
        // the ruler still handles the gesture itself.
        if (playType != 2 && playType != 1) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the ruler stops any list fling so the list cannot fight the ruler.
                touchState.markTimeRuleTouch();
                eventRecyclerView.stopScroll();
                // 点击尺子时，暂停云录像视频
                if (viewListener != null && playType == 2) {
                    viewListener.onPlaybackPause();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchState.markTimeRuleTouch();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end the ruler gesture in touchState.
                touchState.markTimeRuleUp();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Freezes the old-style list until the next setEventList, which re-enables scrolling and
     * clears isScrollStopped.
     */
    public void scrollStop() {
        isScrollStopped = true;
        cancelPlaybackSelectorInteraction("scrollStop");
        layoutManager.setScrollEnabled(false);
    }

    /**
     * Called from every onMeasure, so it drops repeats: a non-positive height, a height already
     * applied to an existing footer, or a height already queued. For example a measured height of
     * 800 with a 100px top margin queues 700 once.
     */
    public final void scheduleFooterHeight(int recyclerHeight) {
        if (recyclerHeight <= 0) {
            return;
        }
        if (footerView != null && footerHeight == recyclerHeight) {
            return;
        }
        if (pendingFooterHeight == recyclerHeight) {
            return;
        }
        pendingFooterHeight = recyclerHeight;
        // The change runs in a later message, outside the measure pass that requested it.
        eventRecyclerView.post(this::updateEventFooter);
    }

    public final void updateEventFooter() {
        // The pending value is consumed first so a later schedule of the same height can post
        // again.
        int targetHeight = pendingFooterHeight;
        pendingFooterHeight = -1;
        if (targetHeight <= 0) {
            return;
        }
        if (footerView != null && footerHeight == targetHeight) {
            return;
        }
        // The first call adds the footer and rebinds the whole adapter; later calls only resize
        // it.
        if (footerView == null) {
            footerView = createFooterView(targetHeight);
            eventRecyclerView.addFooterView(footerView);
            // 通知适配器 Footer 变化
            eventAdapter.notifyDataSetChanged();
        } else {
            ViewGroup.LayoutParams params = footerView.getLayoutParams();
            params.height = targetHeight;
            footerView.setLayoutParams(params);
            footerView.requestLayout();
        }
        // footerHeight records what was applied, and scheduleFooterHeight compares against it.
        if (targetHeight != footerHeight) {
            footerHeight = targetHeight;
            eventRecyclerView.requestLayout();
            TGLog.d(TAG, "[event-footer] height=" + footerHeight
                    + ", eventCount=" + eventList.size());
        }
    }

    /**
     * Builds a transparent spacer; setupEventListView also uses it for the header of top-margin
     * height.
     */
    public final LinearLayout createFooterView(int height) {
        LinearLayout footerView = new LinearLayout(getContext());
        footerView.setBackgroundColor(Color.TRANSPARENT);
        footerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height));
        return footerView;
    }

    /**
     * 获取当前云录像是否有服务
     */
    public boolean haveServiceReminder() {
        // True whenever the error panel is not VISIBLE, whether it is GONE or INVISIBLE.
        return cloudServiceErrorView.getVisibility() != VISIBLE;
    }

    /**
     * 设置是否本地
     *
     * @param isLocal 是否本地回放
     */
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }
    /**
     * 设置播放类型
     */
    public void setPlayType(int type) {
        // playType 1 gets fast fling and adaptive drag with normal fling off; every other type
        // gets normal fling only.
        playType = type;
        if (timeRuleView != null) {
            timeRuleView.setFlingEnabled(type != 1);
            timeRuleView.setFastFlingEnabled(type == 1);
            timeRuleView.setAdaptiveDragEnabled(type == 1);
        }
        if (eventAdapter != null) {
            eventAdapter.setType(type);
        }
    }
    /**
     * 设置设备回调
     */
    public void setDeviceUIHelper(DeviceUIHelper uiHelper) {
        this.uiHelper = uiHelper;
    }

    /**
     * Forwarded to eventAdapter as well. Call this before setEventList, since setupEventListView
     * checks the device type.
     */
    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        if (eventAdapter != null) {
            eventAdapter.setDeviceItem(deviceItem);
        }
    }

    /**
     * 设置视图监听器
     */
    public void setPlaybackViewListener(PlaybackViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * 显示回放视频上的日期控件
     */
    public void show() {
        // Restores the arrow and the click handler that hide removed, then shows the list style
        // isListMode selects.
        visibleState = 1;
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.playback_view_indicator_arrow);
        ruleTimeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        ruleTimeText.setOnClickListener(this);
        TGLog.d(TAG, "事件模式"+isListMode() + "");
        if (isListMode()) {
            listEventView.setVisibility(VISIBLE);
            horizontalLine.setVisibility(GONE);
        } else {
            horizontalLine.setVisibility(VISIBLE);
            updateEventListVisibility();
        }
    }



    /**
     * 隐藏回放视频上的日期控件
     */
    public void hide() {
        TGLog.d(TAG, "hide == " + 1);
        // Removes the arrow and the click handler, so tapping the ruler time does nothing while
        // hidden.
        visibleState = 2;
        ruleTimeText.setCompoundDrawables(null, null, null, null);
        ruleTimeText.setOnClickListener(null);
        TGLog.d(TAG, "事件模式"+isListMode() + "");
        if (isListMode()){
            listEventView.setVisibility(GONE);
        }
    }

    public void hideSdCardNoneUpgrade() {
        resetCloudState();
    }

    /**
     * 横竖屏切换事件
     */
    public void onConfigurationChanged(int visibleState) {
        // 2 switches to landscape layout and 1 to portrait; the value also lands in visibleState.
        this.visibleState = visibleState;
        if (visibleState == 2) {

            eventRecyclerView.setVisibility(VISIBLE);

        }

        // The adapter binds rows differently in landscape, so every row is rebound.
        if (eventAdapter != null) {
            eventAdapter.setLandscape(visibleState == 2);
            eventAdapter.notifyDataSetChanged();
        }
        ViewGroup.LayoutParams layoutParams = eventRecyclerView.getLayoutParams();
        if (visibleState == 2) {
            // Landscape width is 0dp for playType 1 and 130dp otherwise. Portrait is 280dp wide,
            // and the list is hidden for playType 1.
            eventItemHeight = DimenUtil.dp2px(context, 140);
            if (playType == 1) {
                layoutParams.width = DimenUtil.dp2px(context, 0);
            } else {
                layoutParams.width = DimenUtil.dp2px(context, 130);
            }
        } else {
            eventItemHeight = getResources().getDimensionPixelOffset(com.welveto.custom.R.dimen.playback_event_view_height);
            layoutParams.width = DimenUtil.dp2px(context, 280);
            if (playType == 1) {
                eventRecyclerView.setVisibility(GONE);

            } else {
                eventRecyclerView.setVisibility(VISIBLE);

            }

        }
        eventRecyclerView.setLayoutParams(layoutParams);
        timeRuleView.onConfigurationChanged(visibleState);


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The available list height is the measured height minus the top time margin;
        // scheduleFooterHeight drops repeats.
        int viewHeight = getMeasuredHeight();
        int dimenHei = getResources().getDimensionPixelOffset(com.welveto.custom.R.dimen.playback_time_margin_top);
        scheduleFooterHeight(viewHeight - dimenHei);
    }

    /**
     * 同步尺子选择之后的事件状态，不要求命中当前时间点
     */
    public void syncEventSelectionForDisplayMode() {
        // An out-of-range eventIndex becomes NO_POSITION, so switching modes clears the highlight
        // instead of indexing past the list.
        int selectedIndex = (eventIndex >= 0 && eventIndex < eventList.size()) ? eventIndex : RecyclerView.NO_POSITION;
        if (isListMode()) {
            setNewStyleEventAdapterSelected(selectedIndex);
        } else {
            setEventSelectedIndex(selectedIndex);
        }
        TGLog.d(TAG, "[display-mode] sync selection, listMode=" + isListMode()
                + ", selectedIndex=" + selectedIndex);
    }

    /**
     * 同步播放进度时的事件选择：按当前时间严格匹配事件
     */
    public void syncEventSelectionForPlaybackProgress(int time) {
        // With no events there is nothing to match; otherwise progress goes through
        // scrollEventTime as a non-click, non-ruler update.
        if (eventList == null || eventList.isEmpty()) {
            return;
        }
        scrollEventTime(time, false, false);
    }

    /**
     * 滚动事件的时间
     *
     * @param time              时间，单位是s
     * @param isClick           是否点击的
     * @param isFromTimeChanged 是否从onTimeChanged回调过来的
     */
    public void scrollEventTime(int time, boolean isClick, boolean isFromTimeChanged) {
        // Central time-to-event step. Progress calls (neither click nor ruler change) match events
        // strictly and may take the follow branch; other calls fall through steps 2 to 5. For
        // playType 1, non-click updates during a ruler touch or fling are dropped.
        if (playType == 1 && !isClick && (touchState.isTimeRuleTouching() || timeRuleView.isFlinging())) {
            return;
        }
        String timeStr = DateUtil.formatTimeHHmmss(time);
        TGLog.d(TAG, "[scrollEventTime] 开始 | time=" + timeStr + ", isClick=" + isClick + ", isFromTimeChanged=" + isFromTimeChanged);
        if (eventList == null || eventList.isEmpty()) {
            TGLog.d(TAG, "[scrollEventTime] 事件列表为空，退出");
            return;
        }
        // 在 UI 线程更新事件文字
        TGThreadPool.executeOnUiThread(() -> updateEventTextNow(time));

        // The entry index is kept so step 1 can detect a change and apply the preload window to
        // the previous event.
        int oldEventIndex = eventIndex;
        // Prevents a second onEventChanged call at the end once step 1 has already reported -1.
        boolean eventChangeNotified = false; // 标记是否已经回调过事件变化

        // ==========================================
        // 1. 非点击、非时间回调时，按播放进度严格匹配事件
        // ==========================================
        if (!isClick && !isFromTimeChanged) {
            int exactEventIndex = isEventEndTimeOut(time);
            // When no event contains the time, the previously selected event stays selected in the
            // 10 seconds before it starts. With a start at 100, time 92 keeps it and time 89
            // clears it.
            if (exactEventIndex == -1 && oldEventIndex >= 0 && oldEventIndex < eventList.size()) {
                EventMessageBean oldEvent = eventList.get(oldEventIndex);

                int eventStart = oldEvent.getStartTimeSec();
                // 事件开始前 10 秒内保持选中
                if (time >= eventStart - 10 && time < eventStart) {
                    TGLog.d(TAG, "[scrollEventTime] 保持手动事件预加载选中 | eventIndex=" + oldEventIndex
                            + ", time=" + timeStr + ", eventStart=" + DateUtil.formatTimeHHmmss(eventStart));
                    exactEventIndex = oldEventIndex;
                }
            }
            eventIndex = exactEventIndex;
            if (eventIndex != oldEventIndex) {
                TGLog.d(TAG, "[scrollEventTime] 播放进度严格匹配事件 | oldEvent=" + oldEventIndex
                        + ", newEvent=" + eventIndex + ", time=" + timeStr);
                // Clearing affects both list styles and sends a single -1 callback.
                if (eventIndex == -1) {
                    setEventSelectedIndex(RecyclerView.NO_POSITION);
                    setNewStyleEventAdapterSelected(RecyclerView.NO_POSITION);
                    if (eventListener != null) {
                        eventListener.onEventChanged(-1);
                        eventChangeNotified = true;
                    }
                }
            }
        }

        // ==========================================
        // 判断滚动命令状态
        // ==========================================
        boolean shouldSnap = !isClick && !isFromTimeChanged;
        // Follow branch: progress updates on the old-style list for playType 2 with useNewView, in
        // portrait, while the list is visible and not stopped, pin the list to the timeline
        // position and return.
        if (shouldSnap && !isListMode() && playType == 2 && DeviceHelper.useNewView(deviceItem)
                && visibleState != 2 && !isScrollStopped && eventRecyclerView.getVisibility() == VISIBLE) {

            int headerCount = eventRecyclerView.getHeaderViewsCount();
            // A matched event maps to its row after the headers; with no match the row is the
            // header count plus the number of events starting after the time.
            int recyclerPos = resolvePlaybackFollowPosition(time, eventIndex, eventList, headerCount);

            int topOffset = getResources().getDimensionPixelOffset(com.welveto.custom.R.dimen.playback_time_margin_top);
            // An event row is placed a third of a row above the red-line offset; a gap between
            // events sits half a divider below it. With a 200px offset and 90px rows the event
            // offset is 170.
            int targetOffset = eventIndex >= 0
                    ? topOffset - (eventItemHeight / 3)
                    : topOffset + (dividerHeight / 2);

            // Identical repeats are skipped, which avoids restarting the same scroll on every
            // progress tick.
            if (recyclerPos != followPosition || targetOffset != followOffset) {
                eventRecyclerView.stopScroll();
                layoutManager.scrollToPositionWithOffset(recyclerPos, targetOffset);
                followPosition = recyclerPos;
                followOffset = targetOffset;
            }

            ruleTimeText.setText(timeStr);
            setEventSelectedIndex(eventIndex);

            if (eventListener != null && !eventChangeNotified) {
                eventListener.onEventChanged(eventIndex);
            }

            // The follow branch handles selection and callback itself, so pending jumps are
            // dropped and steps 2 to 5 are skipped.
            jumpPending = false;
            return;
        }

        // ==========================================
        // 2. 按时间计算事件索引
        // ==========================================
        int index = getIndexEvent(time, eventAdapter.getSelectedIndex());
        // For a click with no current event, the event is looked up near the computed index, from
        // index-1 to index+1 clamped to the list.
        if (!isFromTimeChanged && eventIndex == -1 && index >= 0 && index <= eventList.size() - 1) {
            eventIndex = isEventEndTimeOutEx(time, index, index + 1);
        }

        TGLog.d(TAG, "[scrollEventTime] 状态 | isFromJump=" + jumpPending + ", index=" + index + ", eventIndex=" + eventIndex + ", selectedIndex=" + eventAdapter.getSelectedIndex());

        // For old-style lists on useNewView devices, an eventIndex whose event contains the time
        // overrides the count-based index.
        if (!isListMode() && isEventActiveAt(time, eventIndex)) {
            index = eventIndex;
            TGLog.d(TAG, "[scrollEventTime] 新链路按当前事件修正index=" + index);
        }

        // ==========================================
        // 3. 处理 Jump 状态
        // ==========================================
        if (!isListMode() && jumpPending && !isClick) {
            // Step 3: after setCurrentTimeJump, a non-click update snaps the containing event to
            // the red line, selects it and reports it. The flag is cleared whether or not an event
            // matched.
            int latestEventIndex = isEventEndTimeOut(time);
            TGLog.d(TAG, "[scrollEventTime] Jump模式 | 查找事件索引=" + latestEventIndex);
            if (latestEventIndex >= 0) {
                eventIndex = latestEventIndex;
                scrollToRedLine(latestEventIndex);
                setEventSelectedIndex(latestEventIndex);
                if (eventListener != null) {
                    eventListener.onEventChanged(latestEventIndex);
                }
                jumpPending = false;
                return;
            }
            jumpPending = false;
        }

        // ==========================================
        // 4. 判断是否需要更新
        // ==========================================
        if (eventAdapter.getSelectedIndex() == index && eventAdapter.getSelectedIndex() == eventIndex) {
            // Reached when the old-style adapter already selects both index and eventIndex, so the
            // selection and scroll would not change.
            TGLog.d(TAG, "[scrollEventTime] 无需更新 | 当前选中=" + eventAdapter.getSelectedIndex());
            return;
        }

        // ==========================================
        // 5. 执行滚动命令
        // ==========================================
        if (isListMode() && visibleState != 2) {
            // Step 5, new-style list: nothing happens while it is GONE. eventIndex is kept only if
            // the time lies between 10 seconds before the event's start and its end, otherwise it
            // becomes -1.
            if (listEventView.getVisibility() == View.GONE && visibleState != 2) {
                return;
            }
            if (eventIndex >= 0) {
                EventMessageBean listEvent = eventIndex < eventList.size() ? eventList.get(eventIndex) : null;
                if (listEvent != null && time + 10 >= normalizeTimeSec(listEvent.getStartTimeSec())
                        && isTimeWithinEvent(listEvent, time)) {
                    index = eventIndex;
                    TGLog.d(TAG, "[scrollEventTime] ListMode修正index=" + index);
                } else {
                    eventIndex = -1;
                }
            }
            // The new-style highlight follows the corrected index, or is cleared when no event is
            // current.
            setNewStyleEventAdapterSelected(eventIndex == -1 ? RecyclerView.NO_POSITION : index);
        } else {
            // Old-style list: scrollStop or a hidden list blocks scrolling and also skips the
            // selection update and the final callback.
            if (isScrollStopped || eventRecyclerView.getVisibility() == View.GONE) {
                TGLog.d(TAG, "[scrollEventTime] 滚动被阻止 | isStopScroll=" + isScrollStopped);
                return;
            }

            ruleTimeText.setText(DateUtil.formatTimeHHmmss(time));
            // Negated row height; the offsets handed to smoothScrollToPositionWithOffset below are
            // half of it or derived from dividerHeight.
            int itemHeight = -eventItemHeight;
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            TGLog.d(TAG, "[scrollEventTime] 滚动参数 | visibleRange=[" + firstVisible + "-" + lastVisible + "], targetIndex=" + index + ", eventIndex=" + eventIndex + ", listSize=" + eventList.size());

            // With no event and an index at or outside either end, the list jumps to a boundary.
            // With 5 events, index 5 becomes 6, past the last row once the header is counted.
            if (eventIndex == -1 && (index <= 0 || index >= eventList.size())) {
                if (index >= eventList.size()) {
                    index++;
                }
                scrollToBoundary(index);
                return;
            }

            // More than 5 rows from the first visible row (first visible 2, index 10) jumps
            // instantly, then smooth-adjusts 100ms later once the rows are laid out.
            int indexDistance = index - firstVisible;
            if (Math.abs(indexDistance) > 5) {
                // Without an event, index counts events and is shifted by the header count; with
                // one, index is used as a position directly.
                int scrollToPosition = eventIndex == -1 ? getRecyclerPosition(index) : index;
                TGLog.d(TAG, "[scrollEventTime] 大跨度滚动 | 目标index=" + index + ", recyclerPosition=" + scrollToPosition + ", 距离=" + Math.abs(indexDistance));
                eventRecyclerView.scrollToPosition(scrollToPosition);
                TGThreadPool.executeOnUiThreadDelayed(() -> scrollToEventPosition(scrollToPosition, itemHeight), 100L);
            } else if (isClick) {
                // Clicks smooth-scroll to eventIndex with half a row of offset.
                layoutManager.smoothScrollToPositionWithOffset(eventRecyclerView, eventIndex, -1, itemHeight / 2);
            } else if (eventRecyclerView.getVisibility() == RecyclerView.VISIBLE) {
                // Past the last event with none current, the list settles on the last visible row.
                if (index >= eventList.size() && eventIndex == -1) {
                    layoutManager.smoothScrollToPositionWithOffset(eventRecyclerView, lastVisible, -1, 0);
                } else {
                    boolean hasEvent;
                    // The current event is kept while the time is between 10 seconds before its
                    // start and its end; otherwise the containing event, if any, replaces it.
                    if (eventIndex >= 0) {
                        EventMessageBean positionedEvent = eventIndex < eventList.size() ? eventList.get(eventIndex) : null;
                        boolean positionedEventIsNear = positionedEvent != null
                                && time + 10 >= normalizeTimeSec(positionedEvent.getStartTimeSec())
                                && isTimeWithinEvent(positionedEvent, time);
                        if (positionedEventIsNear) {
                            hasEvent = true;
                            index = eventIndex;
                        } else {
                            int endTimeOutEvent = isEventEndTimeOut(time);
                            TGLog.d(TAG, "[scrollEventTime] 事件切换 | 旧事件=" + eventIndex + " → 新事件=" + endTimeOutEvent + ", time=" + DateUtil.formatTimeHHmmss(time));
                            if (endTimeOutEvent >= 0) {
                                index = endTimeOutEvent;
                                eventIndex = endTimeOutEvent;
                                hasEvent = true;
                            } else {
                                eventIndex = -1;
                                hasEvent = false;
                            }
                        }
                    } else {
                        // With no current event, a containing event found here becomes current.
                        int endTimeOutEvent = isEventEndTimeOut(time);
                        if (endTimeOutEvent >= 0) {
                            hasEvent = true;
                            eventIndex = endTimeOutEvent;
                            TGLog.d(TAG, "[scrollEventTime] 发现新事件 | eventIndex=" + eventIndex);
                            index = endTimeOutEvent;
                        } else {
                            hasEvent = false;
                        }
                    }
                    EventMessageBean currentEvent;
                    if (index >= 0 && index < eventList.size()) {
                        currentEvent = eventList.get(index);
                    } else {
                        currentEvent = null;
                    }
                    // With no event at index, endTimeSec is 0, so any positive time counts as past
                    // the end.
                    int endTimeSec = currentEvent != null ? currentEvent.getEndTimeSec() : 0;
                    if (currentEvent != null) {
                        TGLog.d(TAG, "[scrollEventTime] 当前事件 | index=" + index + ", 时间段=[" + DateUtil.formatTimeHHmmss(currentEvent.getStartTimeSec()) + " - " + DateUtil.formatTimeHHmmss(currentEvent.getEndTimeSec()) + "]");
                    }
                    // Time in a gap after an event: scroll to the gap with half a divider of
                    // offset and report index -1.
                    if (time > endTimeSec && !hasEvent) {
                        layoutManager.smoothScrollToPositionWithOffset(eventRecyclerView, getRecyclerPosition(index), -1, dividerHeight / 2);
                        index = -1;
                    } else {
                        int halfItemOffset = itemHeight / 2;
                        // The first event subtracts one divider height from its half-row offset.
                        int largerTimeOffset = index == 0 ? halfItemOffset - dividerHeight : halfItemOffset;
                        TGLog.d(TAG, "[scrollEventTime] 执行滚动 | targetIndex=" + index + ", eventIndex=" + eventIndex);
                        // eventIndex -1 means index counts events, so the header is added; a
                        // current event is scrolled to by its index.
                        int scrollPosition = eventIndex == -1 ? getRecyclerPosition(index) : index;
                        layoutManager.smoothScrollToPositionWithOffset(eventRecyclerView, scrollPosition, -1, eventIndex == -1 ? dividerHeight / 2 : largerTimeOffset);
                    }
                }
            }
            // Clicks highlight eventIndex and other updates the corrected index; no current event
            // clears the highlight.
            int finalSelectedIndex = eventIndex == -1 ? RecyclerView.NO_POSITION : (isClick ? eventIndex : index);
            TGLog.d(TAG, "[scrollEventTime] 设置选中 | finalIndex=" + finalSelectedIndex);
            setEventSelectedIndex(finalSelectedIndex);
        }
        // Progress updates report eventIndex, even -1. Other calls report eventIndex when set,
        // else the index computed above.
        if (eventListener != null && !eventChangeNotified) {
            if (shouldSnap) {
                index = eventIndex;
            } else if (eventIndex != -1) {
                index = eventIndex;
            }
            eventListener.onEventChanged(index);
        }
    }

    /**
     * 计算跟随播放进度时事件列表应定位到的位置
     */
    public static int resolvePlaybackFollowPosition(int timeSec, int exactEventIndex,
                                                    List<EventMessageBean> events, int headerCount) {
        // Static position rule for the follow branch. With 1 header and a match at index 2 the
        // result is 3; with no match, starts 500, 400, 300, 200 and time 350, two events start
        // later, giving 3.
        if (exactEventIndex >= 0) {
            return headerCount + exactEventIndex;
        }
        int upcomingCount = 0;
        for (EventMessageBean event : events) {
            if (event.getStartTimeSec() > timeSec) {
                upcomingCount++;
            }
        }
        return headerCount + upcomingCount;
    }

    public final void scrollToEventPosition(int position, int itemHeight) {
        // Half a divider when no event is current, otherwise half of the given (negative) row
        // height.
        int blockOffset = (eventIndex == -1 ? dividerHeight : itemHeight) / 2;
        layoutManager.smoothScrollToPositionWithOffset(eventRecyclerView, position, -1, blockOffset);
    }


    /**
     * 获取时间改变对应的文字显示
     *
     * @param time 时间
     * @return 文字
     */
    public String getEventTextForTime(int time) {
        // The first event containing the time wins; its tag text can be null, which is returned at
        // once. Only when no event contains the time does a car on playType 1 fall back to time
        // parts.
        if (eventList != null && !eventList.isEmpty()) {
            for (EventMessageBean event : eventList) {
                if (isEventAtTime(event, time, false)) {
                    return getEventText(event);
                }
            }
            //汽车设备没有命中事件时，按时间片段判断
            if (DeviceHelper.isCar(deviceItem) && playType == 1) {
               if (timeParts!=null&&!timeParts.isEmpty()){
                   for (TimeRuleView.TimePart timePart:timeParts){
                       if (timePart.startTime <= time && time <= timePart.endTime) {
                           //有对应数据
                           if (TextUtils.isEmpty(timePart.eventType)){
                               // A time part covering the time with an empty eventType reads as
                               // regular recording; a typed part ends the search and the method
                               // returns null.
                               return context.getResources().getString(com.welveto.custom.R.string.text_regular_recording);
                           }
                           break;
                       }

                   }
               }
            }
        }
        return null;
    }

    /**
     * 通过时间计算事件条目索引
     *
     * @param time 时间
     * @return 事件条目索引
     */
    public int getIndexEvent(int time, int selectedIndex) {
        // Starts at 0 when the adapter has a selection and at -1 otherwise, then counts events
        // starting at 0 or at or after the time. With no selection, starts 500, 400, 300 and time
        // 350 give 1.
        int index = selectedIndex != RecyclerView.NO_POSITION ? 0 : -1;
        for (EventMessageBean event: eventList) {
            int startTime = normalizeTimeSec(event.getStartTimeSec());
            if (startTime == 0 || time <= startTime) {
                index++;
            }
        }
        TGLog.d(TAG, "[getIndexEvent] time=" + DateUtil.formatTimeHHmmss(time) + ", result=" + index);
        return index;
    }

    /**
     * 查找包含指定时间的事件
     *
     * @param time 时间，秒
     * @return 事件索引；没有则返回 -1
     */
    public int isEventEndTimeOut(int time) {
        // Linear scan returning the first containing event. A zero-length event matches only its
        // exact second, and an end second is excluded.
        int foundIndex = -1;
        for (int i = 0; i < eventList.size(); i++) {
            if (isEventAtTime(eventList.get(i), time, true)) {
                foundIndex = i;
                break;
            }
        }
        TGLog.d(TAG, "[isEventEndTimeOut] time=" + DateUtil.formatTimeHHmmss(time) + ", 找到事件=" + foundIndex);
        return foundIndex;
    }

    public int isEventEndTimeOutEx(int time, int startIndex, int endIndex) {
        if (!eventList.isEmpty()) {
            // Checks only rows startIndex-1 through endIndex, clamped to the list, and returns the
            // first that contains the time.
            int checkEndIndex = Math.min(endIndex, eventList.size() - 1);
            for (int index = Math.max(startIndex - 1, 0); index <= checkEndIndex; index++) {
                EventMessageBean event = index >= 0 && index < eventList.size() ? eventList.get(index) : null;
                if (event != null && isEventAtTime(event, time, false)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * True while the ruler is touched or flinging, or while the user drags the event list.
     */
    public boolean isUserInteractingPlaybackSelector() {
        return touchState.isTimeRuleTouching() || touchState.isEventMove()
                || (timeRuleView != null && timeRuleView.isFlinging());
    }

    public final int normalizeTimeSec(int time) {
        // Returns the time unchanged, so normalized and raw start times compare the same.
        return time;
    }

    /**
     * Rebinds the old-style list only when the selection actually changes.
     */
    private void setEventSelectedIndex(int index) {
        if (eventAdapter.getSelectedIndex() != index) {
            eventAdapter.setSelectedIndex(index);
            eventAdapter.notifyDataSetChanged();
        }
    }

    private void setNewStyleEventAdapterSelected(int index) {
        // Only the old and new rows are rebound. An out-of-range index such as NO_POSITION just
        // clears the old highlight without scrolling.
        int oldIndex = listSelectedIndex;
        if (index != oldIndex) {
            if (oldIndex >= 0 && oldIndex < eventList.size()) {
                listAdapter.notifyItemChanged(oldIndex);
            }
            listSelectedIndex = index;
            if (index >= 0 && index < eventList.size()) {
                listAdapter.notifyItemChanged(index);
                listEventView.scrollToPosition(index);
            }
        }
    }

    public final void removeWebItem() {
        // Index of the web item in the old-style adapter; out-of-range values leave the list
        // untouched.
        int index = eventAdapter.getWebItemIndex();
        if (index > -1 && index <= eventList.size() - 1) {
            EventMessageBean item = eventList.get(index);
            // The web item is closed before removal, and the popup bean is cleared after removal.
            eventAdapter.closeWebItem(webViewHelper);
            eventAdapter.notifyItemRemoved(index);
            eventList.remove(item);
            eventAdapter.setPopWindowBean(null);
            eventAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 设置回放滑动监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupTimeRuleListener() {
        timeRuleView.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            @Override
            public boolean canScrolled() {
                // The ruler scrolls only when a playback listener exists and allows it.
                return playbackListener != null && playbackListener.canScrolled();
            }

            @Override
            public void onScrolled(int time) {
                // Called while the ruler is dragged: pauses playback except for playType 1, and
                // for playType 1 with a closed device reports onDeviceOff instead.
                if (viewListener != null && playType != 1){
                    viewListener.onPlaybackPause();
                }
                if(deviceItem!=null && deviceItem.is_open!=1 && playType==1){
                    playbackListener.onDeviceOff();
                }else {

                    // playType 1 is passed to hasServe, and playType 1 shows the time even without
                    // service or prestore.
                    boolean hasServe = DeviceHelper.hasServe(deviceItem, playType==1);
                    boolean hasPrestore = DeviceHelper.hasPrestore(deviceItem);
                    if (uiHelper != null) {
                        uiHelper.setIsScrolled(true);
                    }
                    TGLog.d(TAG,"onScrolled == ","hasserver = "+hasServe);
                    // With service the time label updates live; without it onNoServe is reported
                    // and the label is left as it was.
                    if (hasServe || hasPrestore || playType == 1) {
                        ensureIndicatorVisible();
                        String curTimeStr = DateUtil.formatTimeHHmmss(time);
                        setRuleTime(curTimeStr);
                        updateEventText(time);
                        if (viewListener != null) {
                            viewListener.onTimeScrolled(curTimeStr);
                        }
                    } else {
                        // 如果没有服务，执行处理
                        if (playbackListener != null) {
                            playbackListener.onNoServe();
                        }
                    }

                }

            }

            @Override
            public void onTimeChanged(int timeInSeconds) {
                // Called when the ruler settles on a time; it gates on service, skips during
                // gestures, reports the play time and then syncs the event list.
                TGLog.d(TAG, "onTimeChanged0:" + timeInSeconds);
                if (uiHelper != null) {
                    uiHelper.setIsScrolled(true);
                }
                if(deviceItem!=null && deviceItem.is_open!=1 && playType==1){
                    TGLog.d(TAG, "onTimeChanged1:" + timeInSeconds);
                    playbackListener.onDeviceOff();
                    isEventForwarding = false;
                } else {
                    boolean hasPrestore = DeviceHelper.hasPrestore(deviceItem);
                    boolean hasService =  DeviceHelper.hasServe(deviceItem, playType==1);
                    if (!hasService) {
                        // Without service the change stops with onNoServe unless prestore exists,
                        // a Wi-Fi device is on playType 1, or playback is local.
                        if (!hasPrestore && (!DeviceHelper.isWifiDevice(deviceItem) || playType != 1) && !isLocal) {
                            if (playbackListener != null) {
                                TGLog.d(TAG, "onTimeChanged11:" + timeInSeconds);
                                playbackListener.onNoServe();
                            }
                            return;
                        }
                    }

                    // The indicator shows before the gesture check. That check groups as playType
                    // 2 while touched, or playType 1 while touched or flinging.
                    ensureIndicatorVisible();

                    // 选择器手势进行中不回调播放时间
                    if (playType == 2 && touchState.isTimeRuleTouching()
                            || playType == 1 && (touchState.isTimeRuleTouching() || timeRuleView.isFlinging())) {
                        TGLog.d(TAG, "[onTimeChanged] skip onPlayTime during selector gesture, newTimeValue=" + timeInSeconds);
                        return;
                    }

                    if (viewListener != null) {
                        // isEventForwarding is reset right after, so only the first time change
                        // after an event click reports true.
                        viewListener.onPlayTime(timeInSeconds, timeRuleView.isFromAuto(), isEventForwarding);
                    }
                    isEventForwarding = false;

                    // 定位事件
                    int exactEventIndex = isEventEndTimeOut(timeInSeconds);
                    // The same 10-second preload window as in scrollEventTime keeps the previous
                    // event while playback approaches its start.
                    if (exactEventIndex >= 0) {
                        eventIndex = exactEventIndex;
                    } else if (eventIndex >= 0 && eventIndex < eventList.size()) {
                        EventMessageBean prefetchEvent = eventList.get(eventIndex);
                        int eventStart = prefetchEvent.getStartTimeSec();
                        if (timeInSeconds >= eventStart - 10 && timeInSeconds < eventStart) {
                            TGLog.d(TAG, "[onTimeChanged] 保持选中 | eventIndex=" + eventIndex
                                    + ", time=" + DateUtil.formatTimeHHmmss(timeInSeconds)
                                    + ", eventStart=" + DateUtil.formatTimeHHmmss(eventStart));
                        } else {
                            eventIndex = -1;
                        }
                    } else {
                        eventIndex = -1;
                    }

                    // 更新时间显示
                    String curTimeStr = DateUtil.formatTimeHHmmss(timeInSeconds);
                    TGLog.d(TAG, "onTimeChanged3:" + timeInSeconds + ", eventIndex = "+eventIndex + ", timeStr = " + curTimeStr);
                    setRuleTime(curTimeStr);

                    // 显示事件文字
                    updateEventText(timeInSeconds);


                    // 滚动事件列表
                    TGLog.d(TAG, "onTimeChanged4:" + eventIndex);
                    // Passes isFromTimeChanged, so scrollEventTime skips the strict match, the
                    // follow branch and the jump step.
                    if (playType != 0 && !eventList.isEmpty()) {
                        TGLog.d(TAG, "onTimeChanged6:" + eventIndex);
                        scrollEventTime(timeInSeconds, false, true);
                    }
                }
            }
        });
        // Registering itemListener needs eventAdapter, so this method must run after the adapter
        // is built.
        eventAdapter.setListener(itemListener);
        eventRecyclerView.setOnTouchListener((v, event) -> onEventListTouch(v, event));
    }

    public final boolean onEventListTouch(View v, MotionEvent event) {
        // When the playback listener forbids scrolling, touches are not tracked; returning false
        // still lets the list scroll.
        if (playbackListener != null && !playbackListener.canScrolled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState.markEventDown();
                // Touching the list cancels any ruler drag or fling so only one selector is
                // active.
                timeRuleView.cancelUserInteraction();
                break;
            case MotionEvent.ACTION_MOVE:
                touchState.markEventMove();
                break;
            case MotionEvent.ACTION_UP:
                // UP only sends a tracking event; the move flag is cleared by CANCEL or by
                // cancelPlaybackSelectorInteraction.
                LogUtils.matTrackCustomKVEvent(context, "play_back", "PBD");
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState.reset();
                break;
            default:
                break;
        }
        return false;
    }

    public final PlaybackEventAdapter.OnItemListener itemListener = new PlaybackEventAdapter.OnItemListener() {
        @Override
        public void onClick(int position) {
            jumpPending = false;
            // Drops every pending Handler task before the jump.
            handler.removeCallbacksAndMessages(null);  // 移除 Handler 中所有的任务和消息
            if (viewListener != null) {
                viewListener.onPlaybackPause();
            }
            if (position >= 0 && position < eventList.size()) {
                String time = eventList.get(position).getStart_time();
                // The ruler target comes from parsing the start_time string, while the log uses
                // getStartTimeSec.
                int timeInSeconds = DateUtil.getSecondDay(time);
                TGLog.d(TAG, "CloudPlayBackFragmentTAG", "点击:" + eventList.get(position).getStartTimeSec());
                eventIndex = position;
                isEventForward = true;
                // The forward flags mark the next onPlayTime as caused by this click.
                isEventForwarding = true;
                timeRuleView.setCurTimeFrom("time_set_from_manual"); // 标记为用户手动设置时间
                timeRuleView.scrolltoTime(timeInSeconds);
            }
        }
    };

    /**
     * New-style clicks use the same jump path as old-style ones, keyed by position in eventList.
     */
    public final void onListItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 新样式列表点击复用统一的切换逻辑
        itemListener.onClick(position);
    }

    // 设置滚动到指定时间、指定事件
    public void setCurrentTime(int time, boolean updateScroller, String source) {
        // The source string tells the ruler where the time came from before it moves.
        ruleTimeText.setText(DateUtil.formatTimeHHmmss(time));
        timeRuleView.setCurTimeFrom(source);
        timeRuleView.setCurrentTime(time, updateScroller);
    }

    public void setCurrentTime(int time, boolean updateTime) {
        TGLog.d("PlayBackFragment-log", "time = " + time + "， updateTime = " + updateTime);
        ruleTimeText.setText(DateUtil.formatTimeHHmmss(time));
        timeRuleView.setCurrentTime(time, updateTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports touch start and end for the whole panel and always passes the event on
        // unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (viewEventListener != null) {
                    viewEventListener.onDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (viewEventListener != null) {
                    viewEventListener.onUp();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置当前时间，并标记为跳转
     *
     * @param currentTime 时间
     */
    public void setCurrentTimeJump(int currentTime, boolean fromAuto) {
        // Marks the update as a jump, so the next non-click scrollEventTime snaps the containing
        // event to the red line.
        jumpPending = true;
        TGLog.d("PlayBackFragment-log", "time = " + currentTime + "， updateTime = " + fromAuto);
        ruleTimeText.setText(DateUtil.formatTimeHHmmss(currentTime));
        timeRuleView.setCurrentTime(currentTime, fromAuto);
    }

    // 设置回调
    public void setOnPlaybackListener(OnPlaybackListener playbackListener) {
        // The error panel gets the same listener.
        this.playbackListener = playbackListener;
        if(cloudServiceErrorView!=null)
            cloudServiceErrorView.setOnPlaybackListener(playbackListener);
    }

    // 设置事件变化监听
    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 隐藏时间线与事件列表
     */
    public void setSdCardNoneUpgrade() {
        // Hides the ruler, both lists, the divider, the indicator and the error panel together.
        hideErrorImageIfSupported();
        cloudServiceErrorView.setVisibility(GONE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(GONE);
        }
        if (eventRecyclerView != null) {
            eventRecyclerView.setVisibility(GONE);
        }
        if (listEventView != null) {
            listEventView.setVisibility(GONE);
        }
        horizontalLine.setVisibility(GONE);
        indicatorLayout.setVisibility(GONE);
    }

    public void setSdCardNone() {
        resetCloudState();

        hideErrorImageIfSupported();
        cloudServiceErrorView.setSdCardNone();
        horizontalLine.setVisibility(GONE);
        // 设备连接本地热点时清空提示文字
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            // With local hotspot connection enabled, the SD-card tip text is emptied.
            cloudServiceErrorView.setTextTip("");
        }
    }

    public void setSdCardVideoNone() {
        resetCloudState();

        hideErrorImageIfSupported();
        cloudServiceErrorView.setVisibility(VISIBLE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(GONE);
        }
        cloudServiceErrorView.setSdCardVideoNone();
        horizontalLine.setVisibility(GONE);
    }

    public void setBuyCloudServiceHidden(boolean isShowWifi) {
        resetCloudState();

        cloudServiceErrorView.setVisibility(GONE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(VISIBLE);
        }
        // True with no uiHelper or once the user has scrolled; any of the listed conditions shows
        // the indicator and divider.
        boolean isNoneUpgrade = uiHelper == null || uiHelper.isScrolled();
        boolean isWifiNoCloudService = DeviceHelper.isWifiDevice(deviceItem) && playType == 1;
        boolean is4GNoCloudService = DeviceHelper.is4GSupportCloud(deviceItem) && DeviceHelper.is4GHasCloud(deviceItem) && playType == 2;
        if (isShowWifi || isNoneUpgrade || isWifiNoCloudService || isLocal || is4GNoCloudService) {
            indicatorLayout.setVisibility(View.VISIBLE);
            horizontalLine.setVisibility(VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.GONE);
            horizontalLine.setVisibility(GONE);
        }
    }

    public void addEventFooterView() {
        // Uses the current laid-out height, unlike onMeasure, which uses the measured one.
        int viewHeight = getHeight();
        int dimenHei = getResources().getDimensionPixelOffset(com.welveto.custom.R.dimen.playback_time_margin_top);
        scheduleFooterHeight(viewHeight - dimenHei);
    }

    public void showBuyCloudServiceBtn(boolean isFree) {
        cloudServiceErrorView.showBuyCloudServiceBtn(isFree);

        // Only the paid case raises the error panel 30dp from the bottom; it assumes FrameLayout
        // params.
        if (!isFree) {
            // 更新底部边距
            FrameLayout.LayoutParams cloudServiceLayoutParams = (FrameLayout.LayoutParams) cloudServiceErrorView.getLayoutParams();
            if (cloudServiceLayoutParams != null) {
                cloudServiceLayoutParams.bottomMargin = DimenUtil.dp2px(context, 30);
                cloudServiceErrorView.setLayoutParams(cloudServiceLayoutParams);
            }
        }
    }

    public void setBuyCloudServiceShow(boolean isWifiDevice, boolean isShowPreStoreInfo) {
        // Can be called from any thread; the panel changes run on the UI thread.
        ViewUtils.runOnUiThread(() -> showWifiError(isWifiDevice, isShowPreStoreInfo));
    }

    public final void showWifiError(boolean isWifiDevice, boolean isShowPreStoreInfo) {
        resetCloudState();
        // 汽车设备
        if (DeviceHelper.isCar(deviceItem)) {
            // Cars pick expired or primary messages, lamp and companion devices a lamp message,
            // bells and feeders a passive-device message, all others the Wi-Fi message; every case
            // hides the ruler afterwards.
            if (DeviceHelper.isCarExpired(deviceItem)) {
                cloudServiceErrorView.setCarErrorInfo();
            } else {
                cloudServiceErrorView.setCarPrimaryErrorInfo();
            }
        } else if (DeviceHelper.isLamp(deviceItem)|| DeviceHelper.isReadCompanionDevice(deviceItem)) {
            hideErrorImageIfSupported();
            cloudServiceErrorView.setLampErrorInfo(DeviceHelper.hasLampServer(deviceItem));
        } else if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
            cloudServiceErrorView.setPassiveDeviceErrorInfo();
        } else {
            hideErrorImageIfSupported();
            cloudServiceErrorView.setWifiErrorInfo(isWifiDevice, isShowPreStoreInfo);
        }
        // 隐藏时间线
        if (timeRuleView != null) {
            timeRuleView.setVisibility(GONE);
        }

        cloudServiceErrorView.setVisibility(VISIBLE);
        horizontalLine.setVisibility(GONE);
        indicatorLayout.setVisibility(GONE);
    }

    /**
     * Like the following set*Show methods: hides the ruler, divider and indicator, shows the error
     * panel, then fills it with one message.
     */
    public void setBuyCloudServiceFromGoogle4gShow() {
        resetCloudState();
        cloudServiceErrorView.setVisibility(VISIBLE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(GONE);
        }
        horizontalLine.setVisibility(GONE);
        indicatorLayout.setVisibility(GONE);
        cloudServiceErrorView.setCloudFromGoogle4gInfo();
    }

    public void setBuySimCloudServiceShow() {
        resetCloudState();
        cloudServiceErrorView.setVisibility(VISIBLE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(GONE);
        }
        horizontalLine.setVisibility(GONE);
        indicatorLayout.setVisibility(GONE);
        cloudServiceErrorView.setSimCloudErrorInfo();
    }

    public void setExpiredSimCloudServiceShow() {
        resetCloudState();
        cloudServiceErrorView.setVisibility(VISIBLE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(GONE);
        }
        horizontalLine.setVisibility(GONE);
        indicatorLayout.setVisibility(GONE);
        cloudServiceErrorView.setSimCloudExpiredInfo();
    }

    public void setFreeReceiveCloudShow() {
        resetCloudState();
        cloudServiceErrorView.setVisibility(VISIBLE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(GONE);
        }
        horizontalLine.setVisibility(GONE);
        indicatorLayout.setVisibility(GONE);
        cloudServiceErrorView.setFreeReceiveCloudInfo();
    }

    @Override
    public void onClick(View view) {
        // Taps count only while scrolling is allowed and report the trimmed ruler time text.
        if (playbackListener != null && playbackListener.canScrolled()) {
            int id = view.getId();
            if (id == R.id.tv_playback_view_rule_time) {
                // 尺子时间点击
                playbackListener.onTimeChangedClick(ruleTimeText.getText().toString().trim());
            }
        }
    }

    /**
     * 获取选中的事件
     */
    public EventMessageBean getPlayEvent() {
        // Null when eventIndex is -1 or has fallen outside a replaced list.
        EventMessageBean eventMessageBean = null;
        if (eventIndex >= 0 && eventIndex < eventList.size()) {
            eventMessageBean = eventList.get(eventIndex);
        }
        return eventMessageBean;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEventList(List<EventMessageBean> events) {
        TGLog.d(TAG, "事件模式"+isListMode() + "");
        // The list is refilled in place so eventAdapter keeps its reference.
        eventList.clear();
        eventList.addAll(events);
        logEventTimes();
        //竖屏时按显示模式切换新旧事件列表
        if (visibleState == 1) {
            // In portrait only the selected style is shown, and an empty old-style list is hidden;
            // in landscape the old-style list always shows.
            if (isListMode()) {
                eventRecyclerView.setVisibility(GONE);
                listEventView.setVisibility(VISIBLE);
            } else {
                listEventView.setVisibility(GONE);
                if (events.isEmpty()){
                    eventRecyclerView.setVisibility(GONE);
                }else {
                    eventRecyclerView.setVisibility(VISIBLE);
                }
            }
        } else {
            listEventView.setVisibility(GONE);
            eventRecyclerView.setVisibility(VISIBLE);
        }
        // The new-style adapter gets its own copy, so later changes to eventList do not reach it
        // until the next call.
        listAdapter.submitList(new ArrayList<>(events));
        // New data undoes scrollStop.
        layoutManager.setScrollEnabled(true);
        isScrollStopped = false;
        // The header is added only while none exists; a car on playType 1 skips it, so the check
        // repeats on each call.
        if (eventRecyclerView.getHeaderViewsCount() == 0) {
            setupEventListView();
        }

        // The old-style list is rebound last, after the header is in place.
        eventAdapter.notifyDataSetChanged();
    }

    public final void logEventTimes() {
        if (!eventList.isEmpty()) {
            for (int i = 0; i < eventList.size(); i++) {
                EventMessageBean item = eventList.get(i);
                TGLog.d(TAG, "startTime = " + DateUtil.formatTimeHHmmss(item.getStartTimeSec()) + ", endTime = " + DateUtil.formatTimeHHmmss(item.getEndTimeSec()));
            }
        }
    }

    public void showIndicatorLayout() {
        indicatorLayout.setVisibility(VISIBLE);
    }

    /**
     * 取消尺子与事件列表的交互状态
     */
    public void cancelPlaybackSelectorInteraction(@Nullable String reason) {
        // Resets follow tracking so the next follow update always scrolls.
        followPosition = RecyclerView.NO_POSITION;
        followOffset = Integer.MIN_VALUE;
        TGLog.d(TAG, "[cancelPlaybackSelectorInteraction] reason=" + reason
                + ", isTimeRuleTouching=" + touchState.isTimeRuleTouching()
                + ", isEventMove=" + touchState.isEventMove());
        touchState.reset();
        long time = SystemClock.uptimeMillis();
        if (timeRuleView != null) {
            timeRuleView.cancelUserInteraction();
            // Synthetic CANCEL events end any gesture the ruler or list is still tracking; each
            // event is recycled after dispatch.
            MotionEvent cancelEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            timeRuleView.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }
        if (eventRecyclerView != null) {
            eventRecyclerView.stopScroll();
            MotionEvent cancelEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            eventRecyclerView.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }
    }

    public interface OnPlaybackListener {
        // 去购买
        void onBuyClick();

        // 时间点击
        void onTimeChangedClick(String time);

        // 没有服务
        void onNoServe();

        /**设备已关闭*/
        void onDeviceOff();

        /**
         * Gates ruler scrolling, list touch tracking and ruler-time taps.
         */
        boolean canScrolled();
    }

    /**
     * Receives eventList indices, or -1 when no event is current.
     */
    public interface OnEventListener {
        /**
         * 当前事件变化
         *
         * @param position 事件项的位置
         */
        void onEventChanged(int position);
    }

    public final void scrollToRedLine(int index) {
        if (index >= 0 && index < eventList.size()) {
            // Adds 1 for the header row; a 200px red-line offset with 90px rows places the row top
            // at 170.
            int position = index + 1;
            int redLineTop = getResources().getDimensionPixelOffset(com.welveto.custom.R.dimen.playback_time_margin_top);
            int itemTopOffset = redLineTop - (eventItemHeight / 3);
            TGLog.d(TAG, "[scrollToRedLine] eventIndex=" + index + ", rvPosition=" + position
                    + ", redLineTop=" + redLineTop + ", itemHeight=" + eventItemHeight + ", itemTopOffset=" + itemTopOffset);
            layoutManager.scrollToPositionWithOffset(position, itemTopOffset);
        } else {
            TGLog.d(TAG, "[scrollToRedLine] 无效索引 | eventIndex=" + index + ", listSize=" + eventList.size());
        }
    }

    public final void scrollToBoundary(int position) {
        // The list moves only when no event is current, but the highlight is cleared either way.
        if (eventIndex == -1) {
            eventRecyclerView.scrollToPosition(position);
        }
        TGLog.d(TAG, "[scrollBoundary] selectedIndex=" + eventAdapter.getSelectedIndex());
        if (eventAdapter.getSelectedIndex() != -1) {
            eventAdapter.setSelectedIndex(-1);
            eventAdapter.notifyDataSetChanged();
        }
    }

    public void setupEventListView() {
        // Car on playType 1: both lists are hidden and no header is added.
        if (DeviceHelper.isCar(deviceItem) && playType == 1) {
            if (eventRecyclerView != null) eventRecyclerView.setVisibility(GONE);
            if (listEventView != null) listEventView.setVisibility(GONE);
            return;
        }
        if (!eventList.isEmpty()) {
            eventRecyclerView.setVisibility(VISIBLE);
        }
        eventRecyclerView.addItemDecoration(new RecycleViewDivider(context, RecyclerView.VERTICAL));
        // dividerHeight stays 0 until this runs, which changes the gap offsets in scrollEventTime.
        dividerHeight = getResources().getDimensionPixelOffset(com.welveto.custom.R.dimen.playback_divider_height);
        int dimenHei = getResources().getDimensionPixelOffset(com.welveto.custom.R.dimen.playback_time_margin_top);

        // The header is a transparent spacer as tall as the top time margin.
        eventRecyclerView.addHeaderView(createFooterView(dimenHei));
    }

    /**
     * Set from playback_divider_height by setupEventListView.
     */
    public int dividerHeight;

    /**
     * Converts an eventList index to an old-style adapter position.
     */
    public final int getRecyclerPosition(int index) {
        return index + eventRecyclerView.getHeaderViewsCount();
    }

    public final void scrollListToPosition(int listIndex) {
        int lastPos = layoutManager.findLastVisibleItemPosition();
        // With last visible row 10, the threshold is 7: index 5 scrolls smoothly, index 9 jumps.
        int threshold = lastPos - 3;

        // 靠近可见区域末尾时直接跳转，否则平滑滚动
        if (listIndex <= threshold) {
            layoutManager.smoothScrollToPositionWithOffset(eventRecyclerView, listIndex, -1, 0);
        } else {
            layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Field initializers run before the constructor body, so initView can hand this helper to the
     * adapter.
     */
    public final WebViewItemHelper webViewHelper = new WebViewItemHelper();

    public final boolean isEventLocked(@Nullable EventMessageBean item) {
        PlaybackEventLockStateProvider provider = lockStateProvider;
        // No provider means no event shows as locked.
        return provider != null && provider.isEventLocked(item);
    }

    public final void closeWebView() {
        TGLog.d(TAG, "closeWebview");
        // Removal is posted to the UI thread whatever thread reports the click.
        TGThreadPool.executeOnUiThread(() -> {
            removeWebItem();
        });
    }

    public void setEventLockStateProvider(@Nullable PlaybackEventLockStateProvider provider) {
        lockStateProvider = provider;
        if (eventAdapter != null) {
            eventAdapter.setEventLockStateProvider(provider);
        }
        // Both lists rebind so the lock badges reflect the new provider.
        refreshEventLockStates();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshEventLockStates() {
        listAdapter.notifyDataSetChanged();
        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
        }
    }

    public final boolean isTimeWithinEvent(@Nullable EventMessageBean item, int timeInSeconds) {
        if (item == null) {
            return false;
        }
        int endTimeSec = item.getEndTimeSec();
        // A zero-length event matches only its exact second. Otherwise only the end is checked, so
        // any earlier time, even before the start, counts as within.
        if (item.getStartTimeSec() == endTimeSec) {
            return timeInSeconds == endTimeSec;
        }
        return timeInSeconds < endTimeSec;
    }

    public boolean isListMode() {
        // Reads the stored mode for the current playType, so changing playType can switch the list
        // style.
        return EventDisplayMode.of(config.getListMode(playType)) == EventDisplayMode.LIST_MODE;
    }

    public void changeEventDisplayMode(EventDisplayMode mode) {
        // Both branches store the mode; only playType 2 also toggles the divider line.
        if(playType == 2){
            // 更新显示模式配置
            config.setListMode(playType, mode.getValue());
            if (isListMode()){
                eventRecyclerView.setVisibility(GONE);
                horizontalLine.setVisibility(GONE);
                listEventView.setVisibility(VISIBLE);
            }else {
                listEventView.setVisibility(GONE);
                horizontalLine.setVisibility(VISIBLE);
                updateEventListVisibility();
            }
        }else{
            // 更新显示模式配置
            config.setListMode(playType, mode.getValue());
            if (isListMode()){
                eventRecyclerView.setVisibility(GONE);
                listEventView.setVisibility(VISIBLE);
            }else {
                listEventView.setVisibility(GONE);
                updateEventListVisibility();
            }
        }

    }

    /**
     * 设置时间片段
     */
    public void setTimePartList(List<TimeRuleView.TimePart> timeParts) {
        this.timeParts = timeParts;
        // For playType 2 the ruler is forced visible only for devices with the listed services;
        // other types always show it.
        if (playType == 2){
            if (DeviceHelper.hasLampServerProfessional(deviceItem) || DeviceHelper.hasCloudService(deviceItem)|| DeviceHelper.hasBirdFeederServer(deviceItem)){
                //部分设备既有事件又有时间线
                if (timeRuleView.getVisibility()!= VISIBLE){
                    timeRuleView.setVisibility(VISIBLE);
                }
            }
        } else if (timeRuleView.getVisibility()!= VISIBLE ){
            timeRuleView.setVisibility(VISIBLE);
        }

        // Non-empty parts also hide the error panel; a null list is still passed to the ruler.
        if (timeParts!=null && !timeParts.isEmpty()){
            resetCloudState();
            cloudServiceErrorView.setVisibility(GONE);
            if (timeRuleView != null) {
                timeRuleView.setVisibility(VISIBLE);
            }
        }
        if (timeRuleView!=null){
            timeRuleView.setTimePartList(timeParts);
        }
    }

    public void setTimeVisible(int visibility) {
        timeView.setVisibility(visibility);

    }

    /**
     * Keeps the ruler label and the separate time view in step.
     */
    public void setRuleTime(String timeStr) {
        ruleTimeText.setText(timeStr);
        timeView.setText(timeStr);
    }

    public TimeRuleView getTimeRuleView() {
        return timeRuleView;
    }

    /**
     * Only useNewView devices can use the selected event to correct the count-based index.
     */
    public final boolean isEventActiveAt(int selectedTime, int selectedIndex) {
        return DeviceHelper.useNewView(deviceItem)
                && selectedIndex >= 0
                && selectedIndex < eventList.size()
                && isEventAtTime(eventList.get(selectedIndex), selectedTime, true);
    }

    public final boolean isEventAtTime(@Nullable EventMessageBean event, int timeInSeconds, boolean normalizeStart) {
        if (event == null) {
            return false;
        }
        // normalizeStart picks whether the start passes through normalizeTimeSec; the range is
        // [start, end), and zero-length events match only their start.
        int startTime = normalizeStart
                ? normalizeTimeSec(event.getStartTimeSec())
                : event.getStartTimeSec();
        int endTime = event.getEndTimeSec();
        if (startTime == endTime) {
            return timeInSeconds == startTime;
        }
        return startTime <= timeInSeconds && timeInSeconds < endTime;
    }

    /**
     * 立即更新事件显示（UI 线程已调用）
     */
    public final void updateEventTextNow(int time) {
        updateEventText(time);
    }


    /**
     * 更新事件类型文字：仅汽车设备且播放类型为 1 时显示，否则隐藏
     */
    public final void updateEventText(int time) {
        //判断汽车
        String eventText = "";
        // Only cars on playType 1 show event text; other devices hide the view, and an empty
        // result hides it too.
        if (null == eventTextView) {
            return;
        }
        if (DeviceHelper.isCar(deviceItem) && playType == 1) {
            // 获取当前时间的事件文字
            eventText = getEventTextForTime(time);
        } else {
            //其他也隐藏
            eventTextView.setVisibility(GONE);
            return;
        }

        if (!TextUtils.isEmpty(eventText)) {
            setEventTypeIcon(eventTextView, eventText);
            eventTextView.setText(eventText);
            eventTextView.setVisibility(VISIBLE);

        } else {
            // 找不到事件，隐藏文字
            eventTextView.setVisibility(GONE);
        }
    }

    public final String getEventText(EventMessageBean event) {
        if (event == null) return null;
        // 构建事件文字
        String tag = event.getTag();
        String eventText = "";
        // Untagged events give null. Known tags map to fixed strings; other tags use tag_name,
        // then tag_msg, then regular recording.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        switch (tag) {
            case "g-sensor":
                eventText = context.getResources().getString(com.welveto.custom.R.string.event_gsensor);
                break;
            case "trip_end":
                eventText = context.getResources().getString(com.welveto.custom.R.string.text_parking_recording);
                break;
            case "car_found":
                eventText = context.getResources().getString(com.welveto.custom.R.string.message_event_car);
                break;
            case "sound":
            case "other":
            case "body":
            case "motion":
                Log.d("eventType", tag);
                eventText = context.getResources().getString(com.welveto.custom.R.string.text_regular_recording);
                break;
            default:
                if(!TextUtils.isEmpty(event.getTag_name())){
                    eventText =event.getTag_name();
                }else if(!TextUtils.isEmpty(event.getTag_msg())){
                    eventText =event.getTag_msg();
                }else {
                    eventText =  context.getResources().getString(com.welveto.custom.R.string.text_regular_recording);
                }
        }
        return eventText;
    }

    /**
     * 根据事件文字设置前面的小圆点图标
     *
     * @param eventText  待设置的 TextView
     * @param eventType  事件文字，用于查找对应颜色
     */
    public final void setEventTypeIcon(TextView eventText, String eventType) {
        if (eventText == null) {
            return;
        }
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        // The icon is chosen by comparing the displayed text with localized strings, so a tag_name
        // equal to one of them gets that icon too.
        String parkingStr = context.getResources().getString(com.welveto.custom.R.string.text_parking_recording);
        String normalVideoStr = context.getResources().getString(com.welveto.custom.R.string.text_regular_recording);
        String gsensorStr = context.getResources().getString(com.welveto.custom.R.string.event_gsensor);
        int iconRecours = 0;
        if (eventType.equals(normalVideoStr)) {
            iconRecours = com.module.commonui.R.drawable.ic_blue_point;
        } else if (eventType.equals(gsensorStr)) {
            iconRecours = com.module.commonui.R.drawable.ic_red_point;
        } else if (eventType.equals(parkingStr)) {
            iconRecours = com.module.commonui.R.drawable.ic_yellow_point;
        }
        // Unmatched text leaves 0, which removes any left drawable.
        eventText.setCompoundDrawablesWithIntrinsicBounds(iconRecours, 0, 0, 0);
    }


    public final void resetCloudState() {
        // 目前没有需要重置的状态
    }



    /**
     * Does nothing without a device; otherwise the error image is hidden when the stored feature
     * allows vertical multi-channel playback.
     */
    public final void hideErrorImageIfSupported() {
        if (deviceItem == null) {
            return;
        }
        DeviceFeature objectBox = DeviceFeatureObjectBox.queryDeviceFeature(deviceItem.uuid);

        if (CameraViewHelper.supportMultiChannelsPlaybackVertical(objectBox, deviceItem, getContext())) {
            cloudServiceErrorView.hideErrorImage();
        }
    }

    /**
     * Checks visibility first to avoid redundant updates.
     */
    public final void ensureIndicatorVisible() {
        if (indicatorLayout.getVisibility() != VISIBLE) {
            indicatorLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 更新旧事件列表显隐
     */
    public final void updateEventListVisibility() {
        boolean hideForCarLoacal = DeviceHelper.isCar(deviceItem) && playType == 1;

        // 汽车直接隐藏
        if (hideForCarLoacal){
            if (eventRecyclerView != null) eventRecyclerView.setVisibility(GONE);
            if (listEventView != null) listEventView.setVisibility(GONE);
        }else {
            // Non-car devices only ever show the old-style list here; an empty list leaves its
            // visibility unchanged.
            if (!eventList.isEmpty()) eventRecyclerView.setVisibility(VISIBLE);
        }
    }
}
