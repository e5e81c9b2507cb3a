/*
 * Adapts a list of message records into RecyclerView rows. Each record's data type picks the row:
 * 2 for a date header, 3 for a sentry card, 4 for a web service card, and anything else for a
 * standard message row whose layout follows displayMode. onBindViewHolder reads the record at a
 * position and applies the highlight from currentPlayIndex. It loads the picture through Glide,
 * blurring it when the record's device allows only a limited number of visible messages, then
 * fills titles and sets the checkbox from selectedList. Taps, checkbox clicks and long clicks are
 * reported to OnMessageItemListener, and in edit mode a tap toggles the row's checkbox instead of
 * opening it. The web card needs popWindowBean to be set, and it drives one shared
 * WebViewItemHelper that is released when a web row is recycled.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.constant.TrackingConstants;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zaldefen.view.RoundWebview;
import com.ixdevex.icam.feat.advert.TGNativeAdBean;
import com.noober.background.drawable.DrawableCreator;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.transform.BlurTransformation;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.helper.MessageBlurHelper;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean.ItemsBean;
import com.tg.data.http.entity.PopWindowBean;
import com.tg.message.R;
import com.tg.message.helper.WebViewItemHelper;
import com.tg.message.msg.MessageDisplayMapping;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

/**
 * The data list is stored by reference, so a caller that changes it must also call the matching
 * notify method.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    public static final String TAG = "MessageAdapter";
    /**
     * One helper serves every web row: bindWeb points it at the row's current web view, and
     * release() and closeWebItem() remove its view.
     */
    public final WebViewItemHelper webViewItemHelper;
    Activity mContext;
    /**
     * Position i in the list is row i, and getItemViewType returns that entry's data type.
     */
    List<ItemsBean> mDatas;
    /**
     * When non-null, findDeviceItem returns this device for every row and ignores the row's uuid;
     * the TV-mode constructor leaves it null.
     */
    public DeviceItem deviceItem;
    public List<DeviceItem> deviceItems;
    /**
     * Holds the msg_ids of checked rows. The adapter only reads it at bind time, and the owner is
     * expected to update it from onCheckedChange callbacks.
     */
    public List<String> selectedList;
    public void setDeviceItems(List<DeviceItem> deviceItems) {
        this.deviceItems = deviceItems;
    }
    /**
     * Controls whether checkboxes show and what a tap does. setEdit does not refresh rows, so the
     * caller must notify for the change to appear.
     */
    public boolean editMode;
    public void setEdit(boolean editMode){
        this.editMode = editMode;
    }

    public OnMessageItemListener messageItemListener;
    public void setOnMessageItemListener(OnMessageItemListener listener){
        messageItemListener = listener;
    }

    public void setSelectedList(List<String> list){
        this.selectedList = list;
    }

    public boolean isEdit() {
        return editMode;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    public int currentPlayIndex = -1;

    /**
     * Both the old and the new index are rebound so the old row loses its highlight. For example,
     * going from 3 to 5 rebinds rows 3 and 5.
     */
    public void setCurrentPlayIndex(int currentPlayIndex) {
        int last = this.currentPlayIndex;
        this.currentPlayIndex = currentPlayIndex;
        notifyItemChanged(last);
        notifyItemChanged(currentPlayIndex);
    }

    /**
     * Holds the views shared by every row layout. Some ids are missing from some layouts, which is
     * why bind checks payBg, rootView, innerRoot and watchIcon for null.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public View payBg;
        public View innerRoot;
        public ImageView iconView;
        public TextView msgText;
        public ImageView watchIcon;
        public TextView deviceText;
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView tagIcon;
        public int msgTextWidth;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            payBg = itemView.findViewById(R.id.payMessageBg);
            innerRoot = itemView.findViewById(R.id.inner_root);
            iconView = itemView.findViewById(R.id.iv);
            msgText = itemView.findViewById(R.id.msgtv);
            watchIcon = itemView.findViewById(R.id.iv_watch_icon);
            deviceText = itemView.findViewById(R.id.devicetv);
            timeText = itemView.findViewById(R.id.timetv);
            checkBox = itemView.findViewById(R.id.message_item_checkbox);
            tagIcon = itemView.findViewById(R.id.tagiv);
            // Saves the message text's layout width from the XML. Each bind restores it, because
            // the post() step in onBindViewHolder may narrow the width.
            if (msgText != null && msgText.getLayoutParams() != null) {
                msgTextWidth = msgText.getLayoutParams().width;
            }
        }
    }

    /**
     * Maps popWindowBean.item_number (1-based) to a list index, capped at the last row, and
     * returns it only if that entry is a web card (type 4). For example, item_number 3 in a list
     * of 10 checks index 2, and item_number 12 checks index 9. It returns -1 when there is no
     * popWindowBean, when item_number is 0 or less, when the list is empty, or when the entry is
     * of another type.
     */
    public int getWebItemIndex() {
        if (popWindowBean != null && popWindowBean.item_number > 0 && mDatas != null && !mDatas.isEmpty()) {
            if (popWindowBean.item_number >= mDatas.size()) {
                if (mDatas.get(mDatas.size() - 1).getDataType() == 4) {
                    return mDatas.size() - 1;
                } else {
                    return -1;
                }
            }
            if (mDatas.get(popWindowBean.item_number - 1).getDataType() == 4) {
                return popWindowBean.item_number - 1;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Row holder for data type 2; the header text is the record's message.
     */
    public static class DateViewHolder extends MessageViewHolder {

        public TextView dateText;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Row holder for data type 3. WebViewHolder extends it, so bind's SentryViewHolder branch also
     * runs for web cards.
     */
    public static class SentryViewHolder extends MessageViewHolder {


        public TextView descText;

        public View playIcon;

        public TextView remainingDaysText;//剩余天数

        public SentryViewHolder(@NonNull View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.msg_description_tv);
            this.remainingDaysText = itemView.findViewById(R.id.remainingDays);
            playIcon = itemView.findViewById(R.id.playIcon);
        }
    }

    /**
     * Row holder for data type 4; it hosts a web view created in code inside webContainer.
     */
    public static class WebViewHolder extends SentryViewHolder {

        public RoundWebview webView;
        public RelativeLayout webContainer;

        public WebViewHolder(@NonNull View itemView) {
            super(itemView);
            this.webContainer = itemView.findViewById(R.id.root_webview);
            initWebView();
        }

        /**
         * Makes sure a web view is attached, sets it to fit the page width with every zoom option
         * disabled, and then hands the activity, view and url to the shared helper. With an empty
         * url the helper is not touched.
         */
        public void bindWeb(Activity activity, WebViewItemHelper helper, String url) {
            initWebView();
            if (webView != null && !StringUtils.isEmpty(url)) {
                if (webView.getSettings() != null) {
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setBuiltInZoomControls(false);
                    webSettings.setSupportZoom(false);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
                helper.setContext(activity);
                helper.setWebView(webView);
                helper.setWebUrl(url);
                helper.initWeb(true, true, false);
            }
        }


        /**
         * 初始化
         */
        @SuppressLint("SetJavaScriptEnabled")
        public final void initWebView() {
            // Builds a new web view when there is none or when the container has lost its
            // children. Any old view is destroyed and the container is emptied first. The new view
            // is 200dp tall, the same height bind gives the web row.
            if (webView == null || webContainer.getChildCount() == 0) {
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
                if (webContainer.getChildCount()>0){
                    webContainer.removeAllViews();
                }
                webView = new RoundWebview(itemView.getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        DimenUtil.dp2px(itemView.getContext(), 200));
                webView.setLayoutParams(layoutParams);
                webContainer.addView(webView);
            }
        }
    }

    /**
     * Glide transformation that rotates a bitmap by the given number of degrees; a rotation of 0
     * returns the input bitmap itself.
     */
    public static class BitmapRotationTransformation extends BitmapTransformation {
        public final int rotation;

        public BitmapRotationTransformation(int rotation) {
            this.rotation = rotation;
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            if (rotation != 0) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(rotation); //按指定角度旋转
                // Creates the bitmap through the matrix, so a 90 or 270 degree turn swaps the
                // output's width and height; the final true applies filtering.
                Bitmap rotatedBitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), rotateMatrix, true);
                return rotatedBitmap;
            } else {
                return toTransform;
            }
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Adds the angle to Glide's disk cache key, so the same source rotated to different
            // angles is cached as separate entries.
            messageDigest.update(("rotate" + rotation).getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public int getItemCount() {
        if (mDatas == null) return 0;
        return mDatas.size();
    }

    /**
     * Returns 0 for a null list, for a position equal to the size, and for a null entry; otherwise
     * it returns the record's data type.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas == null) return 0;
        if (position == mDatas.size()) return 0;
        ItemsBean data = mDatas.get(position);
        if (data != null) return data.getDataType();
        return 0;
    }

    /**
     * Record for an ad row, with data type 1. A random token is used as msg_id so that selection
     * checks and image-load tags treat each ad row as its own entry.
     */
    public static class ItemsAdBean extends ItemsBean {
        public TGNativeAdBean tgNativeAdBean;

        public ItemsAdBean() {
            setDataType(1);
            String token = "TGAdvertLog:" + UUID.randomUUID();
            TGLog.i("TGAdvertLog_NativeAdHelper", "onBindAdViewHolder: ItemsAdBean.token = " + token);
            setMsg_id(token);
        }
    }

    /**
     * Constructor for the standard layout (displayMode 0), where each row's device is resolved
     * through deviceItem first.
     */
    public MessageAdapter(Activity context, DeviceItem deviceItem, List<DeviceItem> deviceItems, WebViewItemHelper webViewItemHelper, List<ItemsBean> datas) {
        mContext = context;
        mDatas = datas;
        this.deviceItem = deviceItem;
        this.deviceItems = deviceItems;
        this.webViewItemHelper = webViewItemHelper;
        this.displayMode = 0;
    }

    /**
     * Constructor with a chosen display mode and no device. Rows are then resolved by uuid through
     * deviceItems, which must be supplied with setDeviceItems before rows with a uuid are bound,
     * because findDeviceItemByUuid and getRemainingDays iterate it.
     */
    public MessageAdapter(Activity context, WebViewItemHelper webViewItemHelper, List<ItemsBean> datas, int displayModeTV) {
        mContext = context;
        mDatas = datas;
        this.webViewItemHelper = webViewItemHelper;
        this.displayMode = displayModeTV;
    }

    /**
     * 0 selects the standard layout and -1 the doorbell layout; any other value selects the TV
     * layout. Value 1 also gets a rounded inner background on the highlighted row.
     */
    public final int displayMode;

    /**
     * Supplies the web card's content_url and its item_number position. While it is null, a type-4
     * row is created but its page is never loaded.
     */
    public PopWindowBean popWindowBean;

    public void setPopWindowBean(PopWindowBean popWindowBean) {
        this.popWindowBean = popWindowBean;
    }

    @Override
    @NonNull
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageViewHolder messageViewHolder;

        if (viewType == 2) {
            // 日期分组
            messageViewHolder = new DateViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_message_item_date, parent, false));
        } else if (viewType == 3) {
            // 哨兵消息
            messageViewHolder = new SentryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_message_sentry_item, parent, false));
        } else if (viewType == 4) {
            // 网页服务卡片
            messageViewHolder = new WebViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_message_service_webview_item, parent, false));
            TGLog.i("TGAdvertLog_NativeAdHelper", "ai_sentry onCreateViewHolder");
        } else {
            // 0：普通，-1：门铃，其他：TV 模式
            int itemLayout;
            if (displayMode == 0) {
                itemLayout = R.layout.layout_message_item;
            } else if (displayMode == -1) {
                itemLayout = R.layout.layout_message_doorbell_item;
            } else {
                itemLayout = R.layout.layout_message_item_tv_mode;
            }
            messageViewHolder = new MessageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(itemLayout, parent, false));
        }
        return messageViewHolder;
    }


    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, final int position) {
        // selected compares against currentPlayIndex, so the highlight follows
        // setCurrentPlayIndex.
        final int viewType = holder.getItemViewType();
        final boolean selected = this.currentPlayIndex == position;
        final ItemsBean data = mDatas.get(position);
        // Sentry cards keep their own layout and only switch between the highlight and a
        // transparent background.
        if (viewType == 3) {
            if (selected) {
                applyCardBackground(holder.itemView);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            // Free-tag rows are 80dp high, with no card drawable and horizontal margins only.
            // Other rows are 100dp high, with the card drawable and 10dp vertical margins. Both
            // branches set every value because recycled holders carry the previous row's settings.
            if (isFreeMsg(data.getTag())) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = DimenUtil.dp2px(mContext, 80);
                holder.itemView.setLayoutParams(layoutParams);
                if (holder.payBg != null) {
                    holder.payBg.setBackground(null);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.payBg.getLayoutParams();
                    marginLayoutParams.setMargins(DimenUtil.dp2px(mContext, 13), 0, DimenUtil.dp2px(mContext, 13), 0);
                    holder.payBg.setLayoutParams(marginLayoutParams);
                }

                if (holder.rootView != null) {
                    holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                }

            } else {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = DimenUtil.dp2px(mContext, 100);
                holder.itemView.setLayoutParams(layoutParams);
                if (holder.payBg != null) {
                    holder.payBg.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.shape_message_list_item_sentry));
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.payBg.getLayoutParams();
                    marginLayoutParams.setMargins(DimenUtil.dp2px(mContext, 13), DimenUtil.dp2px(mContext, 10), DimenUtil.dp2px(mContext, 13), DimenUtil.dp2px(mContext, 10));
                    holder.payBg.setLayoutParams(marginLayoutParams);
                }

                if (holder.rootView != null) {
                    holder.rootView.setBackground(AppCompatResources.getDrawable(mContext, com.welveto.custom.R.drawable.white_customer_bg2));
                }

            }
            // Runs after the size setup, so the highlight's margins and background are the last
            // ones applied to itemView.
            if (selected) {
                applyCardBackground(holder.itemView);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if (mContext == null) return;
        // In display mode 1 the inner view gets a rounded background only when the row is
        // highlighted outside edit mode; resource 0 clears it.
        if (displayMode == 1) {
            final View innerRoot = holder.innerRoot;
            if (innerRoot != null) {
                innerRoot.setBackgroundResource(selected && !editMode ? com.welveto.custom.R.drawable.real_white_rounded_bg : 0);
            }
        }
        // Gives only the last row a 10dp bottom margin. The cast expects rootView's params to be
        // the RecyclerView's own layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        layoutParams.bottomMargin = position == mDatas.size() - 1 ? DimenUtil.dp2px(mContext, 10) : 0;
        holder.rootView.setLayoutParams(layoutParams);
        if (data.getDataType() == 2) {
            ((DateViewHolder) holder).dateText.setText(data.getMessage());
        } else if (data.getDataType() == 4) {
            // Without popWindowBean the method returns here, so the title, checkbox and listeners
            // of the web row stay as they were from the last bind.
            WebViewHolder webViewHolder = (WebViewHolder) holder;
            if (popWindowBean == null) return;
            // Fixes the web row at 200dp, the same height initWebView gives the web view.
            int weightRate = DimenUtil.dp2px(mContext, 200);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params != null) {
                params.height = weightRate;
                holder.itemView.setLayoutParams(params);
            }
            TGLog.i("TGAdvertLog_NativeAdHelper", "ai_sentry onBindViewHolder");
            webViewHolder.bindWeb(mContext, webViewItemHelper, popWindowBean.content_url);
        } else if (StringUtils.isEmpty(data.getImage_path()) && StringUtils.isEmpty(data.getThumbnail())) {
            holder.iconView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.message_img_defalut);
            holder.iconView.setTag(com.module.appcommon.R.id.image_load_tag, "");
        } else {
            //  图片
            holder.iconView.setVisibility(View.VISIBLE);
            loadImage(holder.iconView, data, position, holder.watchIcon);
        }
        holder.deviceText.setText(data.getNickname());
        // This branch runs for sentry cards and web cards, filling the nickname, description,
        // remaining days, play icon and summary title.
        if (holder instanceof SentryViewHolder) {
            holder.deviceText.setVisibility(StringUtils.isEmpty(data.getNickname()) ? View.GONE : View.VISIBLE);
            if (StringUtils.isEmpty(data.getSummaryDesc())) {
                ((SentryViewHolder) holder).descText.setVisibility(View.GONE);
            } else {
                SentryViewHolder sentryViewHolder = (SentryViewHolder) holder;
                sentryViewHolder.descText.setVisibility(View.VISIBLE);
                sentryViewHolder.descText.setText(data.getSummaryDesc());
            }

            final SentryViewHolder sentryViewHolder = (SentryViewHolder) holder;
            //剩余天数
            if (sentryViewHolder.remainingDaysText != null) {
                // A value of 0 or less shows the expired text; this also covers a row with no
                // device or no AI summary service, since getRemainingDays returns 0 then. Values 1
                // to 7 show the count, for example 5 gives the remaining-days text with 5, and
                // values above 7 hide the label.
                int remainingDays = getRemainingDays(data.getUuid());
                if (remainingDays <= 0) {
                    sentryViewHolder.remainingDaysText.setVisibility(View.VISIBLE);
                    sentryViewHolder.remainingDaysText.setText(com.welveto.custom.R.string.service_expired);
                } else if (remainingDays <= 7) {
                    sentryViewHolder.remainingDaysText.setVisibility(View.VISIBLE);
                    sentryViewHolder.remainingDaysText.setText(com.blankj.utilcode.util.StringUtils.getString(com.welveto.custom.R.string.remaining_days, remainingDays));
                } else {
                    sentryViewHolder.remainingDaysText.setVisibility(View.GONE);
                }
            }

            DeviceItem deviceItem = data.getUuid() != null ? findDeviceItemByUuid(data.getUuid()) : null;

            if (sentryViewHolder.playIcon != null) {
                // On the Google channel, the play icon shows only when the device has just the AI
                // sentry server and its cloud storage is normal; every other path hides it. On
                // other channels it is hidden when there is no image path, the tag has no media,
                // the message type is notice, pos is set, or isPay says the row is unpaid.
                if (GoogleUtils.isGoogleChannel()) {
                    if (DeviceItemHelper.isOnlyAiSentryServer(deviceItem)) {
                        if (DeviceItemHelper.isCloudStorageNormal(deviceItem)) {
                            sentryViewHolder.playIcon.setVisibility(View.VISIBLE);
                        } else {
                            sentryViewHolder.playIcon.setVisibility(View.GONE);
                        }
                    } else if (DeviceItemHelper.isOnlyAiSentryServer(deviceItem)) {
                        sentryViewHolder.playIcon.setVisibility(View.GONE);
                    } else {
                        sentryViewHolder.playIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (TextUtils.isEmpty(data.getImage_path()) || MessageDisplayMapping.isNoMediaEvent(data.getTag())
                            || TextUtils.equals(data.getMessageType(), "notice") || !TextUtils.isEmpty(data.getPos())
                            || !isPay(data, this.deviceItem)) {
                        sentryViewHolder.playIcon.setVisibility(View.GONE);
                    } else {
                        sentryViewHolder.playIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Falls back to the generic AI sentinel title when the summary title is empty; the
            // text is made visible either way.
            if (!StringUtils.isEmpty(data.getSummaryTitle())) {
                holder.msgText.setVisibility(View.VISIBLE);
                holder.msgText.setText(data.getSummaryTitle());
            } else {
                holder.msgText.setVisibility(View.VISIBLE);
                holder.msgText.setText(com.welveto.custom.R.string.ai_sentinel_message);
            }

        } else if (data.getDataType() != 4) {
            String pushTitle = null;
            if (data.getData() != null) {
                if (data.getData().getPushTitle() != null) {
                    pushTitle = data.getData().getPushTitle();
                }
            }

            if (TextUtils.isEmpty(pushTitle)) {
                if (!TextUtils.isEmpty(data.getTagName())) {
                    pushTitle = data.getTagName();
                } else if (!TextUtils.isEmpty(data.getTagMsg())) {
                    pushTitle = data.getTagMsg();
                } else {
                    pushTitle = holder.msgText.getContext().getString(com.welveto.custom.R.string.message_event_unknown);
                }
            }
            holder.msgText.setText(pushTitle);
        }
        // Web cards never show a checkbox; other rows show it only in edit mode.
        if (holder instanceof WebViewHolder) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }

        // The checked state is worked out again on every bind from selectedList, so a recycled
        // checkbox never keeps another row's state.
        if (selectedList != null && selectedList.contains(data.getMsg_id())) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "onCheckedChange " + data.getMsg_id());
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }


        // Keeps characters from 11 up to the last three. For a "yyyy-MM-dd HH:mm:ss" value this
        // leaves "HH:mm", so the string must be at least that long.
        if (!StringUtils.isEmpty(data.getStart_time())) {
            // 取出开始时间中的时分部分
            holder.timeText.setText(data.getStart_time().substring(11, data.getStart_time().length() - 3));
        }

        // Clears the end drawable and restores the saved XML width before the decision below,
        // since a recycled row may hold the icon and a narrowed width.
        holder.msgText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        ViewGroup.LayoutParams msgTextParams = holder.msgText.getLayoutParams();
        msgTextParams.width = holder.msgTextWidth;
        holder.msgText.setLayoutParams(msgTextParams);
        // Shows the placeholder at once and lets Glide replace it with the tag icon. The same
        // drawable is used as placeholder and as error image.
        if (!TextUtils.isEmpty(data.getTag_icon())) {
            holder.tagIcon.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_unknown);
            Glide.with(mContext)
                    .load(data.getTag_icon())
                    .apply(new RequestOptions()
                            .placeholder(com.welveto.custom.R.drawable.ic_brirolin_global_icon_unknown)
                            .error(com.welveto.custom.R.drawable.ic_brirolin_global_icon_unknown))
                    .into(holder.tagIcon);
        } else {
            holder.tagIcon.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_unknown);
        }


        // Rows that are not free, have a tag, and are not ai_summary (checked case-insensitively)
        // get the AI service icon at the end of the title.
        if (!isFreeMsg(data.getTag()) && data.getTag() != null && !data.getTag().equalsIgnoreCase("ai_summary")) {
            holder.msgText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesUtil.getDrawable(com.welveto.custom.R.mipmap.ic_brirolin_global_icon_ai_service_list_message), null);

            // Posted so it runs after layout, when getLineCount is valid. For titles of more than
            // one line, the width is set to the largest width reported by getLineBounds;
            // totalWidth is only logged.
            holder.msgText.post(() -> {
                int lineCount = holder.msgText.getLineCount();
                TGLog.i("LineCount", "TextView的行数是: " + lineCount);

                // 如果行数大于1，按最宽一行的宽度设置 TextView 宽度
                if (lineCount > 1) {
                    Paint paint = holder.msgText.getPaint();
                    String text = holder.msgText.getText().toString();
                    float totalWidth;
                    // 整段文字的宽度
                    totalWidth = paint.measureText(text);

                    TGLog.i("LineCount", "内容宽度: " + totalWidth + ", text = " + text);

                    Rect bounds = new Rect();
                    int maxWidth = 0;
                    for (int i = 0; i < lineCount; i++) {
                        holder.msgText.getLineBounds(i, bounds);  // 获取每行的边界
                        maxWidth = Math.max(maxWidth, bounds.width());
                        TGLog.i("LineCount", "内容宽度- " + bounds.width());
                    }

                    ViewGroup.LayoutParams layoutParams1 = holder.msgText.getLayoutParams();
                    layoutParams1.width = maxWidth;
                    holder.msgText.setLayoutParams(layoutParams1);

                }
            });
        } else {
            holder.msgText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Runs after the tag icon load above, so the tag icon always ends up hidden after this
        // bind.
        holder.tagIcon.setVisibility(View.GONE);

        // The lambdas capture the position and record at bind time, so the listener gets those
        // values even if the list has shifted since.
        holder.itemView.setOnClickListener((v) -> {
            onItemClick2(position, holder, data, v);
        });

        holder.checkBox.setOnClickListener(v -> onCheckBoxClick(position, data, holder, v));

        holder.itemView.setOnLongClickListener(v -> onItemLongClick2(holder, position, data, v));

    }

    public PopWindowBean getPopWindowBean() {
        return popWindowBean;
    }

    public void closeWebItem() {
        if (webViewItemHelper != null) {
            webViewItemHelper.removeView();
        }
    }

    /**
     * Sets 5dp left and right margins when the params allow margins, and a filled background with
     * 10dp rounded corners.
     */
    public final void applyCardBackground(View view) {
        final int radius = SizeUtils.dp2px(10);
        final int margin = SizeUtils.dp2px(5);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = margin;
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = margin;
            view.setLayoutParams(lp);
        }
        Drawable background = new DrawableCreator.Builder()
                .setCornersRadius(radius)
                .setSolidColor(Color.parseColor("#D9EAFC"))
                .build();
        view.setBackground(background);
    }

    /**
     * Returns the position unchanged when the row's device does not need blurring. Otherwise
     * MessageBlurHelper computes the display position from the list, the device's showMsgCount and
     * the row's uuid.
     */
    public int getMessageBlurPosition(int position) {
        ItemsBean data = mDatas.get(position);
        DeviceItem deviceItem = findDeviceItem(data);
        if (!DeviceItemHelper.isNeedBlurMessageDevice(deviceItem)) {
            return position;
        }
        return MessageBlurHelper.getDisplayPosition(mDatas, position, deviceItem.showMsgCount, data.getUuid());
    }

    /**
     * Blurs a row when its display position is greater than the device's showMsgCount, except for
     * ai_summary and lowbattery tags, which are matched case-insensitively. For example, with
     * showMsgCount 3, display position 4 is blurred and 3 is not.
     */
    public final boolean shouldBlur(ItemsBean data, int position) {
        final DeviceItem deviceItem = findDeviceItem(data);
        if (!DeviceItemHelper.isNeedBlurMessageDevice(deviceItem)) {
            return false;
        }
        boolean isAiSummary = StringUtils.equalsIgnoreCase(data.getTag(), "ai_summary");// Ai概要消息不模糊
        boolean lowbattery = StringUtils.equalsIgnoreCase(data.getTag(), "lowbattery"); // 低电量消息不模糊
        return getMessageBlurPosition(position) > deviceItem.showMsgCount && !isAiSummary && !lowbattery;
    }

    /**
     * A fixed deviceItem takes priority; otherwise the row's uuid is looked up, and a null uuid
     * gives null.
     */
    public final DeviceItem findDeviceItem(ItemsBean data) {
        if (deviceItem != null) return deviceItem;
        if (data.getUuid() == null) return null;
        return findDeviceItemByUuid(data.getUuid());
    }

    /**
     * Linear scan returning the first non-null device whose uuid equals the argument, or null if
     * none matches.
     */
    public final DeviceItem findDeviceItemByUuid(String uuid) {
        for (DeviceItem item : deviceItems) {
            if (item != null && uuid.equals(item.uuid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the remaining days of the first matching device's AI summary service. It returns 0
     * when the uuid is null, when no device matches, or when that service is missing.
     */
    public final int getRemainingDays(String uuid) {
        if (uuid == null) return 0;
        for (DeviceItem item : deviceItems) {
            if (item != null && uuid.equals(item.uuid)) {
                final IconEntranceBean iconEntranceBean = item.findService("CLOUD_SERVICE_AI_SUMMARY");
                if (iconEntranceBean == null) return 0;
                return iconEntranceBean.remainingDays();
            }
        }
        return 0;
    }

    // 设备是否已购买 AI 相关服务
    public final boolean hasAiService(DeviceItem item) {
        for (int i = 0; i < item.getServices().size(); i++) {
            IconEntranceBean service = (IconEntranceBean) item.getServices().get(i);
            if (service.getServiceType().equals("CLOUD_SERVICE_AI_SUMMARY") && service.getPurchased()) {
                return true;
            }
            if (service.getSubServiceType().equals("CLOUD_SERVICE_AI_SUMMARY") && service.getPurchased()) {
                return true;
            }
            if (service.getServiceType().equals("CLOUD_SERVICE_AI_MARKET") && service.getPurchased()) {
                return true;
            }
            if (service.getSubServiceType().equals("CLOUD_SERVICE_AI_MARKET") && service.getPurchased()) {
                return true;
            }
            if (service.getServiceType().equals("CLOUD_SERVICE_AI") && service.getPurchased()) {
                return true;
            }
            if (service.getSubServiceType().equals("CLOUD_SERVICE_AI") && service.getPurchased()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The per-device image flag chooses the full image over the thumbnail, and the method falls
     * back to whichever is non-empty. The view is tagged with msg_id, or with the url when msg_id
     * is empty, and both callbacks compare against that tag, so a result that arrives after the
     * view was rebound is dropped.
     */
    public final void loadImage(ImageView iv, ItemsBean eventBean, int position, final ImageView watchIcon) {

        boolean blur = false;

        if (eventBean != null && (!StringUtils.isEmpty(eventBean.getImage_path()) || !StringUtils.isEmpty(eventBean.getThumbnail()))) {
            String url;
            if (DeviceTypeStorage.readDeviceImageAttrs(mContext, eventBean.getUuid())) {
                url = eventBean.getImage_path();
            } else {
                url = eventBean.getThumbnail();
            }
            // The stored per-device rotation is first applied to the view, so the placeholder
            // appears turned. Once the image is ready, the bitmap itself is rotated and the view's
            // rotation is reset to 0.
            int rotation = DeviceTypeStorage.readDeviceRotation(mContext, eventBean.getUuid());

            if (StringUtils.isEmpty(url)) {
                if (StringUtils.isEmpty(eventBean.getImage_path())) {
                    url = eventBean.getThumbnail();
                } else {
                    url = eventBean.getImage_path();
                }
            }
            String msg_id = eventBean.getMsg_id();
            if (StringUtils.isEmpty(msg_id)) {
                msg_id = url;
            }
            iv.setTag(com.module.appcommon.R.id.image_load_tag, msg_id);
            final String loadTag = msg_id;
            iv.setRotation(rotation);
            // Caches only the decoded resource on disk; dontAnimate avoids a crossfade when a
            // recycled row swaps images.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.message_img_defalut)
                    .error(R.mipmap.message_list_img_error)
                    .dontAnimate()
                    .centerCrop();

            // Blur goes through the options, and the watch icon shows exactly when the picture is
            // blurred.
            blur = shouldBlur(eventBean, position);
            if (blur) {
                options = options.transform(new BlurTransformation());
            }
            if (watchIcon != null) {
                watchIcon.setVisibility(blur ? View.VISIBLE : View.GONE);
            }

            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (StringUtils.equals((String) iv.getTag(com.module.appcommon.R.id.image_load_tag), loadTag)) {
                                iv.setImageResource(R.mipmap.message_list_img_error);
                            }
                            // Returning true tells Glide the failure is handled, so it does not
                            // set its own error drawable; the error image is set here only if the
                            // tag still matches.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (StringUtils.equals((String) iv.getTag(com.module.appcommon.R.id.image_load_tag), loadTag)) {
                                if (resource instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    if (rotation != 0) {
                                        bitmap = ImageUtils.adjustPhotoRotation(bitmap, rotation);
                                        iv.setRotation(0);
                                    }
                                    // Because onResourceReady returns true, Glide does not set the
                                    // drawable itself. Bitmaps are cropped to the view's current
                                    // size and set here, while other drawable types are set as
                                    // they are.
                                    Bitmap cropped = ImageUtils.cropCenter(bitmap, iv.getWidth(), iv.getHeight());
                                    iv.setImageBitmap(cropped);
                                } else {
                                    iv.setImageDrawable(resource);
                                }
                            }
                            return true;
                        }
                    })
                    .into(iv);
        } else {
            iv.setTag(com.module.appcommon.R.id.image_load_tag, "");
            iv.setImageResource(R.mipmap.message_img_defalut);
            if (watchIcon != null) {
                watchIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Clears the load tag so callbacks for the old record are ignored, and resets the icon.
     * Recycling a web row removes the shared helper's view.
     */
    @Override
    public void onViewRecycled(@NonNull MessageViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.iconView != null) {
            holder.iconView.setTag(com.module.appcommon.R.id.image_load_tag, "");
            holder.iconView.setImageResource(R.mipmap.message_img_defalut);
        }
        if (holder instanceof WebViewHolder) {
            release();
        }
    }

    /**
     * Calls the helper without a null check, so the adapter must be built with a non-null helper
     * before web rows are recycled.
     */
    public void release() {
        webViewItemHelper.removeView();
    }


    /**
     * ai_summary, in any letter case, is never free. Other tags must match a free tag exactly,
     * with case counting, so a null tag returns false.
     */
    public static boolean isFreeMsg(String tag) {
        if (tag != null && tag.equalsIgnoreCase("ai_summary")) {
            return false;
        }
        List<String> tags = TrackingConstants.INSTANCE.getFreeTags();
        for (String freeTag : tags) {
            if (freeTag.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outside edit mode a tap is reported as onClick. In edit mode it flips the checkbox and
     * reports the new state with the row's msg_id.
     */
    public final void onItemClick2(int position, MessageViewHolder holder, ItemsBean data, View v) {
        if (!editMode) {
            if (messageItemListener != null) {
                messageItemListener.onClick(position);
            }
            return;
        }
        final boolean newChecked = !holder.checkBox.isChecked();
        holder.checkBox.setChecked(newChecked);
        if (messageItemListener != null) {
            messageItemListener.onCheckedChange(position, data.getMsg_id(), newChecked);
        }
    }

    /**
     * The CheckBox toggles itself before this listener runs, so the state read here is already the
     * new one.
     */
    public final void onCheckBoxClick(int position, ItemsBean data, MessageViewHolder holder, View v) {
        if (messageItemListener != null) {
            messageItemListener.onCheckedChange(position, data.getMsg_id(), holder.checkBox.isChecked());
        }
    }

    public final boolean onItemLongClick2(MessageViewHolder holder, int position, ItemsBean data, View v) {
        // Outside edit mode the row is marked checked, and inside edit mode it is unchecked.
        // Returning true consumes the long click.
        final boolean newChecked = !editMode;
        holder.checkBox.setChecked(newChecked);
        if (messageItemListener != null) {
            messageItemListener.onCheckedChange(position, data.getMsg_id(), newChecked);
            messageItemListener.onAnyItemLongClick();
        }
        return true;
    }

    /**
     * For tags in the new-tag list, a row is paid only when isPay is 1 and it is either ai_summary
     * or from a device that does not have only the AI sentry server. For other tags, isPay must be
     * 1 and the device must either have no prestored cloud storage or have it in effect at the
     * message's start time.
     */
    public boolean isPay(ItemsBean eventMessage, DeviceItem mDeviceItem) {
        String tag = eventMessage.getTag();
        TGLog.d(TAG, "isPay: " + eventMessage.getMsg_id() + ", tag = " + tag + ",DeviceItemHelper.isOnlyAiSentryServer(mDeviceItem)" + DeviceItemHelper.isOnlyAiSentryServer(mDeviceItem)
                + "hasPrestore(mDeviceItem) = "+ DeviceItemHelper.hasPreCloudStorage(mDeviceItem)+", inPrestoreFree(mDeviceItem, eventMessage.getStart_time()) = "
                + DeviceItemHelper.hasPreCloudStorageAndInEffect(mDeviceItem, eventMessage.getStart_time()));
        if (TrackingConstants.INSTANCE.getNewTags().contains(tag)) {
                if (eventMessage.getIsPay() == 1) {
                    if (StringUtils.equalsIgnoreCase(eventMessage.getTag(), "ai_summary")) {
                        return true;
                    }
                    return !DeviceItemHelper.isOnlyAiSentryServer(mDeviceItem);

                }

            return false;
        } else if (eventMessage.getIsPay() == 1
                && (!DeviceItemHelper.hasPreCloudStorage(mDeviceItem)
                || DeviceItemHelper.hasPreCloudStorageAndInEffect(mDeviceItem, eventMessage.getStart_time()))) {
            return true;
        }

        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    /**
     * Callbacks for rows; the positions passed are the ones captured at bind time.
     */
    public interface OnMessageItemListener {
        void onAnyItemLongClick();

        void onCheckedChange(int position, String msgId, boolean checked);

        void onClick(int position);
    }



}
