/*
 * Builds the device-list screen's rows: one row per DeviceItem in mList, plus a load-more footer
 * placed after them while loadMoreState is nonzero. onCreateViewHolder picks a layout and holder
 * class from the view type, and onViewHolderBind sends each holder to the footer, native-ad,
 * theater or device binding. A device row first looks up its firmware upgrade record in ObjectBox.
 * That record decides between the upgrade panel and the normal listeners and preview loading,
 * before battery, offline mask, service icons, upgrade panel and 4G layout are applied in a fixed
 * order. Native-ad rows compare bind tokens so that late ad callbacks do not draw into a holder
 * that has been recycled or rebound.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.DeviceNoticeBean;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dotview.DotTextView;
import com.zaldefen.helper.BatteryHelper;
import com.zaldefen.view.HibernateCountdownView;
import com.ixdevex.icam.core.common.util.ColorUtils;
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog;
import com.ixdevex.icam.data.device_highlight.bean.HighLightBean;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.TGNativeAdBean;
import com.ixdevex.icam.feat.advert.TGNativeAdDislikeListener;
import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomepageActivity;
import com.joooonho.SelectableRoundedImageView;
import com.magicindicator.buildins.UIUtil;
import com.noober.background.drawable.DrawableCreator;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.feature.video.call.configure.DeviceCallSwitch;
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution;
import com.tg.app.activity.DeviceUpdateActivity;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AdHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceHelper.UIServiceType;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.ViewUtils;
import com.tg.app.widget.CommItemDecoration;
import com.tg.app.widget.HorizontalServiceStatusList;
import com.tg.app.widget.PrePositionDialog;
import com.tg.app.widget.ServiceStatusItem;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.SpmHelper;
import com.tg.appcommon.transform.BlurTransformation;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.LatestVideo;
import com.tg.data.bean.TheaterEntrance;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.ServiceStatusBean;
import com.tg.data.http.entity.ServiceStatusData;
import com.tg.message.helper.AdCloseHelper;
import com.tg.message.helper.NativeAdHelper;
import com.tg.message.helper.TGAdDeviceListNative;

import io.objectbox.Box;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * mList, mContext, radius, isLocal, isAdCloseClick, mDoorbellMaps and the click listeners are
 * inherited from DeviceAdapter; this subclass adds the footer, the ad and theater rows, and the
 * per-row binding of device cards. Holders are reused, so every bind must set each view property
 * it relies on back to a known state.
 */
public class DeviceListAdapter extends DeviceAdapter {
    /**
     * Preview sizes in dp, rewritten by each constructor call. Because they are static, the most
     * recently constructed adapter's values apply to every instance. IMAGE_WIDTH is read when a
     * doorbell card's preview height is set to IMAGE_WIDTH + 70 dp.
     */
    public static int IMAGE_HEIGHT = 80;
    public static int IMAGE_WIDTH = 110;
    public static final String TAG4 = "DeviceListAdapter";
    // how long a press must be held before it counts as a long press
    public static final long LONG_PRESS_DELAY_MS = ViewConfiguration.getLongPressTimeout();

    /**
     * Set by the host screen. onNativeAdClosed runs after the close-feedback dialog of a dismissed
     * ad finishes, and onRemoveNativeCallback runs after a fallback ad load has been shown in its
     * row.
     */
    public OnNativeAdClosedListener onNativeAdClosedListener;

    public void setOnNativeAdClosedListener(OnNativeAdClosedListener onNativeAdClosedListener) {
        this.onNativeAdClosedListener = onNativeAdClosedListener;
    }

    /**
     * True when the layout_brirolin_global_home_page_device_card_style integer is nonzero. It
     * selects the tv-mode item layout, name and mask backgrounds, corner radii and a different
     * preview height in DeviceViewHolder.
     */
    public boolean isCardTvMode = false;

    public DeviceListAdapter(Context context, List<DeviceItem> list) {
        super(context, list);
        // Read from resources so the card style can be changed per build flavor through resource
        // overrides without touching code.
        int style = context.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_home_page_device_card_style);
        // Screen width in pixels less 60 dp of margins. On a 1080 px screen at density 3 this is
        // 1080 - 180 = 900 px.
        int reWidth = TGApplicationBase.getApplication().getResources().getDisplayMetrics().widthPixels - DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 60);
        // The remaining width is converted back to dp and split into thirds: 900 px at density 3
        // is 300 dp, so IMAGE_WIDTH becomes 100.
        IMAGE_WIDTH = (int) DimenUtil.px2dp(TGApplicationBase.getApplicationContext(), reWidth) / 3;
        int reHeight = (int) mContext.getResources().getDimension(com.welveto.custom.R.dimen.device_list_preview) - DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 10);
        // The preview dimension less 10 dp, converted to dp and halved, so IMAGE_HEIGHT is half of
        // the usable preview height in dp.
        IMAGE_HEIGHT = (int) DimenUtil.px2dp(TGApplicationBase.getApplicationContext(), reHeight) / 2;
        isCardTvMode = style != 0;
        if (isCardTvMode) {
            try {
                // The dimension comes back in pixels but setCornerRadiiDP expects dp, so it is
                // divided by density and rounded up. At density 3, 12 px gives 4 dp and 13 px
                // gives ceil(4.33) = 5 dp. Any failure is swallowed, leaving radius at its
                // inherited value.
                radius = (int) context.getResources().getDimension(com.welveto.custom.R.dimen.global_customize_fixed_global_rounded_radius_small);
                float density = context.getResources().getDisplayMetrics().density;
                radius = (int) Math.ceil((radius / density));
            } catch (Throwable e) {
            }
        }
    }


    @Override
    public int roundRadiusResId() {
        // The card corner radius resource this adapter reports to its parent in place of the
        // parent's default.
        return R.dimen.global_customize_fixed_global_rounded_radius;
    }


    /**
     * Footer state. 0 means no footer. 3 shows the progress spinner with loading text, 2 shows the
     * release text, and any other nonzero value shows the pull text (see bindLoadMoreFooter).
     */
    public int loadMoreState;
    /**
     * Added in pixels to the footer's base 72 dp height, so the caller can stretch the footer
     * while it is being pulled.
     */
    public int loadMoreExtraHeight;
    /**
     * Held only between onAttachedToRecyclerView and onDetachedFromRecyclerView. setLoadMoreFooter
     * uses it to rebind a visible footer in place.
     */
    public RecyclerView recyclerView;

    /**
     * Changes the footer state and tells the RecyclerView about it. When visibility changes the
     * footer is inserted or removed. When it stays visible the existing holder is rebound directly
     * instead of sending a change notification. Example: going from 0 to 1 inserts at position n;
     * going from 1 to 3 finds the holder at n and swaps the arrow for the spinner.
     */
    public void setLoadMoreFooter(int state, int extraHeight) {
        int oldState = loadMoreState;
        boolean oldVisible = oldState != 0;
        loadMoreState = state;
        loadMoreExtraHeight = extraHeight;
        boolean newVisible = state != 0;
        // The footer sits right after the last list row. super.getItemCount() excludes it, so this
        // index is correct whether or not the footer is currently counted.
        int footerPosition = super.getItemCount();

        // The new state is already stored in loadMoreState, so getItemCount agrees with the insert
        // or remove notification sent below.
        if (oldVisible != newVisible) {
            if (newVisible) {
                notifyItemInserted(footerPosition);
            } else {
                notifyItemRemoved(footerPosition);
            }
            return;
        }

        // If the footer holder is off screen or not yet laid out, nothing is done here, and the
        // next normal bind reads the new fields anyway.
        if (newVisible && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(footerPosition);
            if (holder instanceof LoadMoreViewHolder) {
                bindLoadMoreFooter((LoadMoreViewHolder) holder);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one extra position for the footer only while loadMoreState is nonzero.
        return super.getItemCount() + (loadMoreState != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognized by its position, never by anything in mList, so mList must not
        // gain or lose rows without the matching notify calls or the two will disagree.
        if (loadMoreState != 0 && position == super.getItemCount()) {
            return VIEW_TYPE_LOAD_MORE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (loadMoreState != 0 && position == super.getItemCount()) {
            // A constant id for the footer, so it keeps the same id whatever its state.
            return Long.MIN_VALUE;
        }
        return super.getItemId(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Captured after super so the parent's attach handling runs first.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Cleared before super so that setLoadMoreFooter never touches a detached list.
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer is inflated against the parent with attach false, so it gets RecyclerView
        // layout params. The other layouts below are inflated with a null root, and their holder
        // constructors set LinearLayout params themselves.
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.tg.app.R.layout.layout_device_list_loading_more, parent, false);
            return new LoadMoreViewHolder(view);
        }
        // View type 9 is the itemType every DeviceAdItem sets in its constructor.
        if (viewType == 9) {
            View view = LayoutInflater.from(mContext).inflate(com.tg.app.R.layout.layout_device_ad_item, null);
            return new NativeAdViewHolder(view);
        }
        if (viewType == 16) {
            // View type 16 rows show the highlight-theater entrance bound by bindTheaterHolder.
            View view = LayoutInflater.from(mContext).inflate(com.tg.app.R.layout.layout_device_item_highlight, null);
            return new TheaterViewHolder(view);
        }
        else if (viewType == 1 || viewType == 8) {
            // 4g device type的布局和普通设备一致
            View view = LayoutInflater.from(mContext).inflate(isCardTvMode ? com.tg.app.R.layout.layout_device_item_tv_mode : com.tg.app.R.layout.layout_device_item, null);
            // Types 1 and 8 share the normal card layout (tv variant in card tv mode), with the
            // battery views hidden at creation.
            return new DeviceViewHolder(view, false);

        }
        else if (viewType == 7) {
            // Type 7 uses the passive layout. PassiveViewHolder is a DoorbellViewHolder, so these
            // rows also get the doorbell message-list branch in onViewHolderBind.
            View view = LayoutInflater.from(mContext).inflate(com.tg.app.R.layout.layout_device_item_passive, null);
            return new PassiveViewHolder(view);
        }
        else if (viewType == 6) {
            View view = LayoutInflater.from(mContext).inflate(isCardTvMode ? com.tg.app.R.layout.layout_device_item_tv_mode : com.tg.app.R.layout.layout_device_item, null);
            // Type 6 uses the same layout as types 1 and 8 but starts with the battery icon and
            // its separator visible.
            return new DeviceViewHolder(view, true);
        }
        else if (viewType == 4) {
            View view = LayoutInflater.from(mContext).inflate(com.tg.app.R.layout.layout_device_item_lockbell, null);
            // Type 4 uses the lock-bell layout with the same passive holder class as type 7.
            return new PassiveViewHolder(view);
        }
        else {
            // Any other view type gets the bottom add-more row, whose button is wired to
            // onNoItemClick during bind.
            View view = LayoutInflater.from(mContext).inflate(com.tg.app.R.layout.layout_bottom_add_more_device, null);
            return new AddMoreViewHolder(view);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof NativeAdViewHolder) {
            int adapterPosition = holder.getAdapterPosition();
            TGLog.i("TGAdvertLog_NativeAdHelper", "Ad View recycled:" + holder.getLayoutPosition() + "---holder:" + holder + "---position:" + adapterPosition);
            NativeAdViewHolder nativeAdHolder = (NativeAdViewHolder) holder;
            DeviceAdItem deviceAdItem = nativeAdHolder.deviceAdItem;
            if (deviceAdItem != null) {
                TGNativeAdBean tgNativeAdBean = deviceAdItem.tgNativeAdBean;
                // Only a still-effective ad is paused; an ad already destroyed or replaced is left
                // alone.
                if (tgNativeAdBean != null && tgNativeAdBean.effective()) {
                    tgNativeAdBean.onPause();
                }
            }
            // Clearing the token makes a fallback ad load still in flight for this holder fail its
            // token check in onAdLoaded and skip rendering.
            nativeAdHolder.holderBindToken = null;
        }
        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            if (deviceViewHolder.selIvPreview != null) {
                // An empty tag makes any pending image callback, which compares the tag to its
                // device uuid, skip drawing into this recycled view.
                deviceViewHolder.selIvPreview.setTag(com.module.appcommon.R.id.image_load_tag,"");
                deviceViewHolder.selIvPreview.setImageResource(com.tg.app.R.mipmap.video_play_back_default_bg);
                TGLog.d(TAG4, "onViewRecycled 1-1" + deviceViewHolder.tvDeviceName.getText());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // A full bind passes isPlus true, which setPassiveDeviceCountDown receives.
        onViewHolderBind(holder, position, true);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A bind with no payloads is a full bind. A bind with payloads runs the same code with
        // isPlus false, so only the countdown handling differs.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onViewHolderBind(holder, position, false);
        }
    }

    /**
     * Dispatches by holder class. Footer, ad and theater rows use their own binders, while device
     * rows continue through the long card binding below. Every path that touches mList checks the
     * position first, because positions past mList belong to the footer.
     */
    public void onViewHolderBind(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position, boolean isPlus) {
        if (holder instanceof LoadMoreViewHolder) {
            // Checked first because the footer's position is beyond mList, and mList.get would
            // fail for it.
            bindLoadMoreFooter((LoadMoreViewHolder) holder);
            return;
        }
        if (holder instanceof NativeAdViewHolder) {
            if (position < 0 || position >= mList.size()) {
                return;
            }
            // There is no return after this call; an ad holder is neither a theater nor a device
            // holder, so the else branch below logs it and returns.
            bindNativeAdHolder(mList.get(position), holder, position);
        }
        if (holder instanceof TheaterViewHolder) {
            if (position < 0 || position >= mList.size()) {
                return;
            }
            bindTheaterHolder(mList.get(position), holder, position);
            return;
        }else if (holder instanceof DeviceViewHolder) {
            if (position < 0 || position >= mList.size()) {
                return;
            }
        }else {
            TGLog.d(TAG4, "onViewHolderBind holder = " + holder);
            // The add-more row gets its click here; every other holder returns without further
            // binding.
            if (holder instanceof AddMoreViewHolder) {
                ((AddMoreViewHolder) holder).addButton.setOnClickListener(this::onNoItemClick);
            }
            return;
        }
        final DeviceItem deviceItem = mList.get(position);

        FirmwareUpgrade firmwareUpgrade;
        // Finds the first upgrade record whose deviceId equals this item's id. A null box is
        // treated the same as having no record.
        Box<FirmwareUpgrade> firmwareUpgradeBox = ObjectBoxUtil.getFirmwareUpgrade();
        if (firmwareUpgradeBox != null) {
            firmwareUpgrade = firmwareUpgradeBox.query().equal(FirmwareUpgrade_.deviceId, deviceItem.id).build().findFirst();
        } else {
            firmwareUpgrade = null;
        }
        DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        // Set on every path, including the upgrade path, so a reused holder never keeps another
        // device's name.
        deviceHolder.tvDeviceName.setText(deviceItem.name);
        if (deviceHolder.rlCustomer != null) {
            // Tapping the customer-service icon clears the unread count before opening the page
            // (see onCustomerServiceClick).
            deviceHolder.rlCustomer.setOnClickListener(view -> onCustomerServiceClick(deviceItem, view));
            boolean showCS = DeviceTypeStorage.showCustomerServer(mContext, deviceItem.uuid);
            deviceHolder.rlCustomer.setVisibility(showCS ? View.VISIBLE : View.GONE);
            if (showCS && deviceHolder.dotTextView != null) {
                // The dot appears only for a positive unread count. For 0 it is hidden and its
                // count text is left unchanged.
                int unReadCount = DeviceTypeStorage.getUnReadCount(mContext, deviceItem.uuid);
                deviceHolder.dotTextView.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
                if (unReadCount > 0) {
                    deviceHolder.dotTextView.setTipsCount(unReadCount);
                }
            }
        }
        // With an upgrade record none of the click listeners below are set, and bindUpgradingState
        // clears the name, preview, more and car listeners. An offline device also gets the offline
        // mask here.
        if (firmwareUpgrade != null) {
            // After this, an online device with a record keeps the upgrade preview image, while an
            // offline one also gets the offline or closed mask from bindOfflineState.
            bindUpgradingState(deviceItem, firmwareUpgradeBox, firmwareUpgrade, deviceHolder);
            if (!deviceItem.isOnline()) {
                bindOfflineState(deviceItem, deviceHolder);
            }
        } else {
            if (deviceHolder.state4GGroup != null) {
                // onClickNavService reads the view's tag, which the bind*Service methods set to a
                // UIServiceType. If no tag was set during this bind, the click does nothing unless
                // the device has a foreignServiceHook.
                deviceHolder.state4GGroup.setOnClickListener(view -> deviceHolder.onClickNavService(view, deviceItem));
            }
            if (deviceHolder.stateWebchatGroup != null) {
                deviceHolder.stateWebchatGroup.setOnClickListener(view -> onWxVoipClick(deviceItem, view));
            }
            if (deviceHolder.stateCarGroup != null) {
                deviceHolder.stateCarGroup.setOnClickListener(view -> deviceHolder.onClickNavService(view, deviceItem));
            }
            if (deviceHolder.stateAiGroup != null) {
                deviceHolder.stateAiGroup.setOnClickListener(view -> deviceHolder.onClickNavService(view, deviceItem));
            }
            if (deviceHolder.stateCloudGroup != null) {
                deviceHolder.stateCloudGroup.setOnClickListener(view -> deviceHolder.onClickNavService(view, deviceItem));
            }
            deviceHolder.tvDeviceName.setOnClickListener(view -> onDeviceNameClick(deviceItem, position, view));
            // Passive door bells and lock bells show the wake countdown instead of reporting an
            // item click (see onPreviewClick).
            deviceHolder.selIvPreview.setOnClickListener(view -> onPreviewClick(deviceItem, deviceHolder, position, view));
            if (deviceHolder.settingIv != null) {
                deviceHolder.settingIv.setOnClickListener(v -> onSettingClick(position, v));
            }
            // These views report long presses as onItemLongClick(position). After a long press the
            // click is swallowed (see setupLongPressListener).
            setupLongPressListener(deviceHolder.tvDeviceName, position);
            setupLongPressListener(deviceHolder.selIvPreview, position);
            if (deviceHolder.settingIv != null) {
                setupLongPressListener(deviceHolder.settingIv, position);
            }
            // spliced single-stream previews fill the view
            deviceHolder.selIvPreview.setScaleType(DeviceItemHelper.isSplicedSingleStream(deviceItem)
                    ? ImageView.ScaleType.CENTER_CROP : deviceHolder.defaultPreviewScaleType);
            // load preview image
            final LocalThumbnail localImage = LocalThumbnailUtils.getInstance().getLocalThumbnail(deviceItem.uuid);
            // The tag is cleared before choosing a source, so any earlier pending load for this
            // holder is discarded. Only branches that start a new asynchronous load set it back to
            // the uuid.
            deviceHolder.selIvPreview.setTag(com.module.appcommon.R.id.image_load_tag, "");
            // In local mode only the cached thumbnail is shown, and the method returns at the end
            // of this branch. Battery, service icons, offline label, upgrade panel and 4G layout
            // are not bound for these rows.
            if (isLocal) {
                // 使用本地图片
                deviceHolder.ivStatus.setVisibility(View.GONE);
                if (DeviceHelper.isPassiveLockBell(deviceItem)
                        || DeviceHelper.isPassiveDoorBellDevice(deviceItem)
                        || DeviceItemHelper.isSimpleFeedDevice(deviceItem)) {
                    // nothing to do.
                } else if (localImage != null) {
                    // The uuid tag is set before the load starts. The callback draws only if the
                    // tag still holds this uuid, which means the holder was not rebound or
                    // recycled meanwhile.
                    deviceHolder.selIvPreview.setTag(com.module.appcommon.R.id.image_load_tag, deviceItem.uuid);
                    ImageUtils.loadImage(mContext, deviceHolder.selIvPreview,
                            cropSplicedBitmap(localImage.bitmap, deviceItem), false, false, (bitmap) -> {
                        if (StringUtils.equals((String) deviceHolder.selIvPreview.getTag(com.module.appcommon.R.id.image_load_tag), deviceItem.uuid)) {
                            if (bitmap != null) {
                                deviceHolder.selIvPreview.setImageBitmap(bitmap);
                            } else {
                                // A failed load puts in the default image, but only while this
                                // holder still shows the same device.
                                ImageUtils.setDefaultImage(false, deviceHolder.selIvPreview);
                            }
                        }
                    });
                }
                deviceHolder.relCarFunction.setVisibility(View.GONE);
                deviceHolder.ivMore.setVisibility(View.GONE);
                return;
            } else {
                // The offline or closed mask is set here first. The visibility of the status icon,
                // label and mask is decided again from showOfflineLabel near the end of this
                // method.
                bindOfflineState(deviceItem, deviceHolder);
                // A device with actived other than 2 and no iccid shows a plain gray card. The
                // same condition at the end of the method shows the 4G service strip and hides the
                // offline label.
                if (deviceItem.actived != 2 && StringUtils.isEmpty(deviceItem.iccid)) {
                    deviceHolder.selIvPreview.setImageResource(R.drawable.light_gray2_rounded_bg);
                } else if (DeviceHelper.isPassiveLockBell(deviceItem)
                        || DeviceHelper.isPassiveDoorBellDevice(deviceItem)
                        || DeviceItemHelper.isSimpleFeedDevice(deviceItem)) {
                    // nothing to do.
                } else if (DeviceHelper.isCar(deviceItem) && deviceItem.isOversea()) {
                    // Overseas car devices show the map placeholder instead of a camera frame.
                    deviceHolder.selIvPreview.setImageResource(com.tg.app.R.mipmap.drive_map_default);
                } else if (DeviceHelper.isLowPowerCar(deviceItem)) {
                    deviceHolder.selIvPreview.setImageResource(com.tg.app.R.drawable.low_power_car_bg_default);
                } else if (!TextUtils.isEmpty(deviceItem.image_path)) {
                    // For car devices the image loads use auto-scaling, and a failed load falls
                    // back to the scaled default image.
                    boolean defaultAutoScale = DeviceHelper.isCar(deviceItem);
                    // An offline device (is_online 0) or a closed one (is_open 0) gets a grayscale
                    // preview.
                    boolean isGray = deviceItem.is_online == 0 || deviceItem.is_open == 0;
                    // The local thumbnail is used only if it was saved after the device's
                    // start_time. Example: updatedAt 1700 with start_time 1600 uses the thumbnail;
                    // updatedAt 1500 falls through to the remote image_path.
                    boolean hasPreviewImage = localImage != null && localImage.bitmap != null
                            && localImage.updatedAt > deviceItem.start_time;
                    if (hasPreviewImage) {
                        // 有设置缩略图
                        Bitmap bitmap = getRotationBitmap(localImage.bitmap, deviceItem);
                        bitmap = cropSplicedBitmap(bitmap, deviceItem);
                        deviceHolder.selIvPreview.setTag(com.module.appcommon.R.id.image_load_tag, deviceItem.uuid);
                        ImageUtils.loadImage(mContext, deviceHolder.selIvPreview, bitmap, isGray, defaultAutoScale, (bitmap1) -> {
                            if (StringUtils.equals((String) deviceHolder.selIvPreview.getTag(com.module.appcommon.R.id.image_load_tag), deviceItem.uuid)) {
                                if (bitmap1 != null) {
                                    // Vertical devices are cropped to 16:9 by width after loading.
                                    // If the crop returns null the uncropped bitmap is shown.
                                    if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
                                        Bitmap b = ImageUtils.ImageCropByW(bitmap1, false, 16, 9);
                                        if (b != null) {
                                            deviceHolder.selIvPreview.setImageBitmap(b);
                                        } else {
                                            deviceHolder.selIvPreview.setImageBitmap(bitmap1);
                                        }
                                    } else {
                                        deviceHolder.selIvPreview.setImageBitmap(bitmap1);
                                    }
                                } else {
                                    ImageUtils.setDefaultImage(defaultAutoScale, deviceHolder.selIvPreview);
                                }
                            }
                        });
                    } else {
                        // Without any thumbnail a static default appears first. The remote load
                        // below replaces it when it arrives.
                        if (localImage == null) {
                            if (defaultAutoScale && deviceItem.isOversea()) {
                                deviceHolder.selIvPreview.setImageResource(com.module.appcommon.R.mipmap.drive_map_default);
                            } else {
                                deviceHolder.selIvPreview.setImageResource(com.module.appcommon.R.mipmap.video_play_back_default_bg);
                            }
                        } else {
                            // show the cached thumbnail while the remote image loads
                            if (localImage.bitmap != null) {
                                Bitmap bitmap = getRotationBitmap(localImage.bitmap, deviceItem);
                                bitmap = cropSplicedBitmap(bitmap, deviceItem);
                                //此处需要竖屏设备比例适配处理
                                if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
                                    Bitmap b = ImageUtils.ImageCropByW(bitmap, false, 16, 9);
                                    if (b != null) {
                                        bitmap = b;
                                    }
                                }
                                // This synchronous load does not set the uuid tag and has no
                                // callback, so the remote load below can overwrite it.
                                ImageUtils.loadImage(mContext, deviceHolder.selIvPreview, bitmap, isGray, defaultAutoScale);
                            }
                        }
                        // Overseas cars end with the map placeholder and never load image_path.
                        // The others load it remotely and save the result as the new thumbnail.
                        if (defaultAutoScale && deviceItem.isOversea()) {
                            deviceHolder.selIvPreview.setImageResource(com.module.appcommon.R.mipmap.drive_map_default);
                        } else {
                            deviceHolder.selIvPreview.setTag(com.module.appcommon.R.id.image_load_tag, deviceItem.uuid);
                            ImageUtils.loadImage(mContext, deviceHolder.selIvPreview, deviceItem.image_path, isGray, defaultAutoScale, (bitmap) -> {
                                // cacheAndShowPreview saves every downloaded frame, but draws it
                                // only for spliced, vertical or rotated lock-bell devices. Other
                                // devices show what ImageUtils.loadImage drew.
                                cacheAndShowPreview(deviceItem, deviceHolder, bitmap);
                            });
                        }
                    }
                }

                if (deviceHolder.tvDetails != null) {
                    // The 4G details text opens the activation tips for this device.
                    deviceHolder.tvDetails.setOnClickListener(v -> show4GActivatedTips(deviceItem, mContext));
                }
                if (deviceHolder.ivMore != null) {
                    deviceHolder.ivMore.setOnClickListener(view -> onMoreClick(deviceItem, view));
                }
                if (deviceHolder.carLocal != null) {
                    // Car rows report item clicks with action code 7 for local and 6 for network,
                    // as the parent's listener expects.
                    deviceHolder.carLocal.setOnClickListener(v -> onCarLocalClick(position, v));
                }
                if (deviceHolder.carNet != null) {
                    deviceHolder.carNet.setOnClickListener(v -> onCarNetClick(position, v));
                }
            }
        }
        // Defaults applied on every device bind, because holders are reused. The branches below
        // turn the battery views, corner shapes and name styling back on where a device needs
        // them.
        deviceHolder.ivLowBattery.setVisibility(View.GONE);
        if (deviceHolder.lineLowBattery != null) {
            deviceHolder.lineLowBattery.setVisibility(View.GONE);
        }
        deviceHolder.relCarFunction.setVisibility(View.GONE);
        deviceHolder.selIvPreview.setCornerRadiiDP(radius, radius, radius, radius);
        deviceHolder.tvDeviceName.setBackgroundResource(isCardTvMode ? com.tg.app.R.drawable.shape_device_list_item_name_bg_tv_mode : com.tg.app.R.drawable.shape_device_list_item_name_bg_r20);
        deviceHolder.tvDeviceName.setTextColor(Color.WHITE);
        deviceHolder.selIvPreview.setVisibility(View.VISIBLE);
        final DeviceNoticeBean deviceNoticeBean = deviceItem.getDevice_notice();
        View.OnClickListener onClickListener = v -> onDeviceNoticeClick(deviceNoticeBean, deviceItem, deviceHolder, v);
        // isLocal can only be true here through the firmware-upgrade branch, because the
        // non-upgrade local branch has already returned.
        if (!isLocal) {
            if (DeviceTypeHelper.isCar(deviceItem.device_type)) {
                // Car cards get car-specific corners and name background. A battery or solar car
                // also gets its battery level drawn.
                applyCardCorners(deviceHolder, deviceItem);
                if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type) || DeviceHelper.isSolar(deviceItem)) {
                    deviceHolder.ivLowBattery.setVisibility(View.VISIBLE);
                    if (deviceHolder.lineLowBattery != null) {
                        deviceHolder.lineLowBattery.setVisibility(View.VISIBLE);
                    }
                    boolean isPassive = DeviceHelper.isPassiveDevice(deviceItem);
                    BatteryHelper.setBattery(deviceHolder.ivLowBattery, deviceItem.charging, deviceItem.qoe, isPassive);
                }
            } else if (DeviceListFragment.shouldRequestMessageForDevice(deviceItem)) {
                if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type) || DeviceHelper.isSolar(deviceItem)) {
                    deviceHolder.ivLowBattery.setVisibility(View.VISIBLE);
                    if (deviceHolder.lineLowBattery != null) {
                        deviceHolder.lineLowBattery.setVisibility(View.VISIBLE);
                    }
                }
                deviceHolder.tvDeviceName.setBackgroundColor(Color.WHITE);
                deviceHolder.tvDeviceName.setTextColor(mContext.getResources().getColor(R.color.text_default_color));
                deviceHolder.selIvPreview.setVisibility(View.VISIBLE);
                // Doorbell and passive holders show recent messages from mDoorbellMaps, keyed by
                // the device id as a string.
                if (holder instanceof DoorbellViewHolder) {
                    String deviceId = String.valueOf(deviceItem.id);
                    DoorbellViewHolder viewHolder = (DoorbellViewHolder) holder;
                    // 升级中不展示消息列表
                    if (mDoorbellMaps != null && firmwareUpgrade == null) {
                        MessageDataBean messageDataBean = mDoorbellMaps.get(deviceId);
                        if (messageDataBean != null && messageDataBean.getItems() != null && !messageDataBean.getItems().isEmpty()) {
                            //有消息数据
                            viewHolder.doorbellEventList.setVisibility(View.VISIBLE);
                            viewHolder.doorbellEmptyView.setVisibility(View.GONE);
                            // Passive door bells and lock bells keep the list hidden even when
                            // they have messages; only the empty view is hidden for them.
                            if (DeviceHelper.isPassiveDoorBellDevice(deviceItem)
                                    || DeviceHelper.isPassiveLockBell(deviceItem)) {
                                viewHolder.doorbellEventList.setVisibility(View.GONE);
                            }
                            // The grid and decorations are configured only while the list has no
                            // adapter yet. setupDoorbellEventList adds two new item decorations on
                            // every call.
                            if (viewHolder.doorbellEventList.getAdapter() == null) {
                                if (DeviceListFragment.shouldRequestMessageForDevice(deviceItem)) {
                                    setupDoorbellEventList(deviceItem, viewHolder.doorbellEventList);
                                    LinearLayout.LayoutParams self = (LinearLayout.LayoutParams) viewHolder.previewlayout.getLayoutParams();
                                    // The preview area grows to IMAGE_WIDTH + 70 dp to make room
                                    // for the grid. With IMAGE_WIDTH 100 that is 170 dp, or 510 px
                                    // at density 3.
                                    self.height = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), IMAGE_WIDTH + 70);
                                    viewHolder.previewlayout.setLayoutParams(self);
                                } else {
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                    viewHolder.doorbellEventList.setLayoutManager(linearLayoutManager);
                                }
                            }
                            setOnDoorBellItemClickListener(viewHolder.doorbellEventList, messageDataBean, deviceItem, 0);
                        } else {
                            //无消息数据
                            viewHolder.doorbellEventList.setVisibility(View.GONE);
                            if (DeviceHelper.isPassiveDoorBellDevice(deviceItem)
                                    || DeviceHelper.isPassiveLockBell(deviceItem)
                            ) {
                                viewHolder.doorbellEmptyView.setVisibility(View.GONE);
                            } else {
                                // The empty placeholder is shown only for non-passive bells that
                                // have no messages.
                                viewHolder.doorbellEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (firmwareUpgrade != null) {
                        viewHolder.doorbellEventList.setVisibility(View.GONE);
                        deviceHolder.selIvPreview.setVisibility(View.VISIBLE);
                        deviceHolder.tvDeviceName.setTextColor(Color.WHITE);
                        deviceHolder.tvDeviceName.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if (DeviceHelper.isLpLockBell(deviceItem)) {
                    deviceHolder.selIvPreview.setVisibility(View.VISIBLE);
                    deviceHolder.tvDeviceName.setTextColor(Color.WHITE);
                    deviceHolder.tvDeviceName.setBackgroundColor(Color.TRANSPARENT);
                }
            } else if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type) || DeviceHelper.isSolar(deviceItem)) {
                deviceHolder.ivLowBattery.setVisibility(View.VISIBLE);
                if (deviceHolder.lineLowBattery != null) {
                    deviceHolder.lineLowBattery.setVisibility(View.VISIBLE);
                }
                BatteryHelper.setBattery(deviceHolder.ivLowBattery, deviceItem.charging, deviceItem.qoe, DeviceHelper.isPassiveDevice(deviceItem));
            }

            //设备4g卡过期显示
            if (DeviceTypeHelper.is4GDevice(deviceItem.device_type) &&
                    !DeviceTypeHelper.isCar(deviceItem.device_type) &&
                    DeviceHelper.is4GExpired(deviceItem, false) && (deviceItem.is_open != 0 && deviceItem.is_online == 1)) {
                // An expired SIM on an open, online, non-car 4G device shows the expired label on
                // a mask sized to the preview's current dimensions. showOfflineLabel below decides
                // the final visibility of the status icon, label and mask.
                deviceHolder.ivStatus.setVisibility(View.VISIBLE);
                deviceHolder.maskView.setMinimumHeight(deviceHolder.previewlayout.getHeight());
                deviceHolder.maskView.setMinimumWidth(deviceHolder.previewlayout.getWidth());
                deviceHolder.maskView.setVisibility(View.VISIBLE);
                deviceHolder.ivStatus.setBackground(ContextCompat.getDrawable(mContext, com.tg.app.R.mipmap.icon_device_list_offline));
                deviceHolder.tvOffline.setVisibility(View.VISIBLE);
                deviceHolder.tvOffline.setText(R.string.sim_service_expired);
            }
            // The more icon turns red when the device has a notice (notice == 1) or pending
            // call-setting tips. Devices that request messages use the black variants, matching
            // their white name bar.
            if (DeviceListFragment.shouldRequestMessageForDevice(deviceItem)) {
                if (deviceHolder.ivMore != null) {
                    if (deviceItem.notice == 1 || DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(mContext)) {
                        deviceHolder.ivMore.setImageResource(com.tg.app.R.drawable.ic_dot_vertical_black_red);
                    } else {
                        deviceHolder.ivMore.setImageResource(com.tg.app.R.drawable.ic_dot_vertical_black);
                    }
                }
            } else {
                if (deviceHolder.ivMore != null) {
                    if (deviceItem.notice == 1 || DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(mContext)) {
                        deviceHolder.ivMore.setImageResource(com.tg.app.R.drawable.ic_dot_vertical_red);
                    } else {
                        deviceHolder.ivMore.setImageResource(com.tg.app.R.drawable.ic_dot_vertical);
                    }
                    if (deviceItem.notice == 1 || DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(mContext)) {
                        deviceHolder.ivMore.setImageResource(com.tg.app.R.drawable.ic_dot_vertical_red);
                    } else {
                        deviceHolder.ivMore.setImageResource(com.tg.app.R.drawable.ic_dot_vertical);
                    }
                }
            }
            // The mask shape follows the card style. Car cards use the list-mode mask, and other
            // cards use the all-corners variant outside tv mode.
            if (DeviceTypeHelper.isCar(deviceItem.device_type)) {
                deviceHolder.maskView.setBackgroundResource(isCardTvMode ? com.tg.app.R.drawable.shape_mask_list_mode_tv_mode : com.tg.app.R.drawable.shape_mask_list_mode);
            } else {
                deviceHolder.maskView.setBackgroundResource(isCardTvMode ? com.tg.app.R.drawable.shape_mask_list_mode_tv_mode : com.tg.app.R.drawable.shape_mask_list_mode_all);
            }

            // Draws the battery level for any battery or solar device, repeating the work of the
            // earlier branches so every such card ends with its level drawn.
            if(DeviceItemHelper.isBatteryDevice(deviceItem) || DeviceHelper.isSolar(deviceItem)) {
                deviceHolder.ivLowBattery.setVisibility(View.VISIBLE);
                if (deviceHolder.lineLowBattery != null) {
                    deviceHolder.lineLowBattery.setVisibility(View.VISIBLE);
                }
                BatteryHelper.setBattery(deviceHolder.ivLowBattery, deviceItem.charging, deviceItem.qoe, DeviceHelper.isPassiveDevice(deviceItem));
            }

            //门铃 的角标消息展示
            if (DeviceHelper.isLpLockBell(deviceItem)) {
                if (deviceHolder.ivMore != null) {
                    if (deviceItem.notice == 1 || DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(mContext)) {
                        // In card tv mode a low-power lock bell with a notice gets the red icon;
                        // in list mode it keeps the plain icon either way.
                        deviceHolder.ivMore.setImageResource(isCardTvMode ? com.tg.app.R.drawable.ic_dot_vertical_red : com.tg.app.R.drawable.ic_dot_vertical);
                    } else {
                        deviceHolder.ivMore.setImageResource(com.tg.app.R.drawable.ic_dot_vertical);
                    }
                }
            }
        }
        //显示服务状态
        DeviceViewHolder.bindServiceStatus(deviceHolder, deviceItem);
        // Reads the expired layout as left by bindServiceStatus just above, or by this holder's
        // previous bind. setup4gLayout at the end of the method then sets it afresh.
        boolean isShow4GExpiredLayout = deviceHolder.m4gExpiredLayout != null && deviceHolder.m4gExpiredLayout.getVisibility() == View.VISIBLE;
        boolean isPowerDeviceClosed = deviceItem.is_open == 0;
        //当不为门铃和lock bell时，判断是否关闭和离线。 其他直接false
        boolean isPowerDeviceOffline = deviceItem.is_online == 0 && (!DeviceTypeHelper.isPassiveDoorBellDevice(deviceItem.device_type) && !DeviceTypeHelper.isPassiveLockBell(deviceItem.device_type));
        // Example: a closed camera with no expired layout that is not a low-power car shows the
        // label. A passive doorbell with is_online 0 but is_open 1 does not. These three calls
        // override what bindOfflineState and the expired-SIM block set earlier.
        final boolean showOfflineLabel = !isShow4GExpiredLayout && (isPowerDeviceClosed || isPowerDeviceOffline) && !DeviceHelper.isLowPowerCar(deviceItem);
        deviceHolder.ivStatus.setVisibility(showOfflineLabel ? View.VISIBLE : View.GONE);
        deviceHolder.tvOffline.setVisibility(showOfflineLabel ? View.VISIBLE : View.GONE);
        deviceHolder.maskView.setVisibility(showOfflineLabel ? View.VISIBLE : View.GONE);
        // Puts in the passive-bell images over any preview set above, hides the awake text and
        // refreshes the hibernate countdown.
        updatePassiveState(deviceHolder, deviceItem, false, isPlus, position);
        if (deviceHolder.hibernateCountdownView != null) {
            // The countdown starts a video call or shows the hibernate tips (see
            // onHibernateCountdownClick).
            deviceHolder.hibernateCountdownView.setOnClickListener((view) -> onHibernateCountdownClick(deviceItem, deviceHolder, view));
        }
        if (deviceHolder.lifetimeTraffic != null) {
            deviceHolder.lifetimeTraffic.setOnClickListener((view) -> onLifetimeTrafficClick(deviceItem, view));
        }
        // The same inactive-SIM test as the preview branch. It shows the 4G service strip and the
        // gray card, and hides the offline label that showOfflineLabel may have just shown.
        if (deviceItem.actived != 2 && StringUtils.isEmpty(deviceItem.iccid)) {
            if (deviceHolder.ll4GService != null) {
                deviceHolder.ll4GService.setVisibility(View.VISIBLE);
            }
            deviceHolder.ivStatus.setVisibility(View.GONE);
            deviceHolder.tvOffline.setVisibility(View.GONE);
            deviceHolder.selIvPreview.setImageResource(R.drawable.light_gray2_rounded_bg);
        } else if (deviceHolder.ll4GService != null) {
            deviceHolder.ll4GService.setVisibility(View.GONE);
        }
        // 无限流量标识
        if (deviceHolder.lifetimeTraffic != null) {
            // The lifetime-traffic badge sits before the name, so the name is padded 50 dp when
            // the badge shows and 20 dp otherwise.
            if (DeviceHelper.is4GDevice(deviceItem) && DeviceHelper.isLifetimeTraffic(deviceItem)) {
                deviceHolder.lifetimeTraffic.setVisibility(View.VISIBLE);
                deviceHolder.tvDeviceName.setPadding(DimenUtil.dp2px(mContext, 50), 0, 0, 0);
            } else {
                deviceHolder.lifetimeTraffic.setVisibility(View.GONE);
                deviceHolder.tvDeviceName.setPadding(DimenUtil.dp2px(mContext, 20), 0, 0, 0);
            }
        }
        // 简单图文设备
        if (DeviceItemHelper.isSimpleFeedDevice(deviceItem)) {
            // Simple feed devices always end with the fixed feed image, whatever preview was
            // loaded above.
            deviceHolder.selIvPreview.setImageResource(com.ixdevex.icam.feat.device_feed.R.mipmap.feed_dog_cat);
        }
        // These three run last and in this order. The camera count may hide the battery separator,
        // the upgrade panel and row clickability come next, and the 4G expired layout with its
        // clickability settings is applied last of all.
        bindCameraQuantity(deviceItem, deviceHolder);
        DeviceViewHolder.bindUpgrade(deviceHolder, deviceItem, firmwareUpgrade, position);
        deviceHolder.setup4gLayout(deviceItem);
    }

    /**
     * Configures a three-column grid with 10 dp spacing in both directions and turns off change
     * animations. The item animator must be a DefaultItemAnimator, the RecyclerView default, or
     * the cast fails. Nothing happens for devices the fragment does not request messages for.
     */
    public final void setupDoorbellEventList(DeviceItem model, RecyclerView doorbellEventList) {
        if (DeviceListFragment.shouldRequestMessageForDevice(model)) {
            PrePositionDialog.RecyclerViewGridLayoutManager gridLayoutManager = new PrePositionDialog.RecyclerViewGridLayoutManager(mContext, 3);
            doorbellEventList.addItemDecoration(CommItemDecoration.createVertical(0, DimenUtil.dp2px(mContext, 10)));
            doorbellEventList.addItemDecoration(CommItemDecoration.createHorizontal(0, DimenUtil.dp2px(mContext, 10)));
            doorbellEventList.setLayoutManager(gridLayoutManager);
            DefaultItemAnimator itemAnimator = (DefaultItemAnimator) doorbellEventList.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
        }
    }

    public final void onDeviceNoticeClick(DeviceNoticeBean deviceNoticeBean, DeviceItem deviceItem, DeviceViewHolder deviceHolder, View v) {
        // An authorization notice opens the alert; any other notice is routed like a service-icon
        // tap.
        if (DeviceHelper.isAuthorization(deviceNoticeBean)) {
            openAlert(deviceItem);
        } else {
            deviceHolder.onClickNavService(v, deviceItem);
        }
    }

    /**
     * Makes sure the ad item holds a usable ad, then renders it, or else shows a placeholder and
     * requests a fallback load. The holder's token is recorded first so the load callback can tell
     * whether this holder still shows the same ad item.
     */
    public final void bindNativeAdHolder(DeviceItem deviceItem, @NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
        // Rows whose item is not a DeviceAdItem get a null token and fall through to the
        // placeholder path.
        DeviceAdItem deviceAdItem = deviceItem instanceof DeviceAdItem ? (DeviceAdItem) deviceItem : null;
        nativeAdViewHolder.holderBindToken = deviceAdItem != null ? deviceAdItem.bindToken : null;
        // A missing or no-longer-effective ad is replaced with the latest one AdHelper holds,
        // which may itself be null.
        if (deviceAdItem != null && (deviceAdItem.tgNativeAdBean == null || !deviceAdItem.tgNativeAdBean.effective())) {
            deviceAdItem.tgNativeAdBean = AdHelper.getInstance().getDeviceListNativeAd();
            TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad bind fetch latest native ad, position = " + position
                    + ", bindToken = " + deviceAdItem.bindToken + ", nativeAd = " + buildAdLogText(deviceAdItem.tgNativeAdBean));
        }
        // A self-rendered (non-express) ad with neither title nor description cannot fill the
        // layout, so it is destroyed before the check below.
        if (deviceAdItem != null
                && deviceAdItem.tgNativeAdBean != null
                && deviceAdItem.tgNativeAdBean.effective()
                && !deviceAdItem.tgNativeAdBean.isNativeExpress()
                && StringUtils.isEmpty(deviceAdItem.tgNativeAdBean.getTitle())
                && StringUtils.isEmpty(deviceAdItem.tgNativeAdBean.getDesc())) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad bind destroy empty self-render ad, position = " + position
                    + ", bindToken = " + deviceAdItem.bindToken + ", nativeAd = " + buildAdLogText(deviceAdItem.tgNativeAdBean));
            deviceAdItem.tgNativeAdBean.destroy();
        }
        // Only an ad that is still effective after the checks above is rendered now.
        if (deviceAdItem != null && deviceAdItem.tgNativeAdBean != null && deviceAdItem.tgNativeAdBean.effective()) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad bind has effective native ad, position = " + position
                    + ", bindToken = " + deviceAdItem.bindToken + ", nativeAd = " + buildAdLogText(deviceAdItem.tgNativeAdBean));
            bindNativeAdView(nativeAdViewHolder, deviceAdItem, position);
            return;
        }
        String holderBindToken = nativeAdViewHolder.holderBindToken;
        TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad bind placeholder, position = " + position
                + ", holderBindToken = " + holderBindToken + ", deviceAdItem = " + deviceAdItem
                + ", nativeAd = " + buildAdLogText(deviceAdItem != null ? deviceAdItem.tgNativeAdBean : null));
        // The slot keeps full ad size with its old content removed, so a later render starts from
        // an empty container.
        prepareAdPlaceholder(nativeAdViewHolder);
        final int width = UIUtil.getScreenWidth(mContext) - (DimenUtil.dp2px(TGApplicationBase.getApplication(), 40));
        final int height = DimenUtil.dp2px(TGApplicationBase.getApplication(), 109);
        TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad bind request fallback load, position = " + position
                + ", bindToken = " + holderBindToken + ", width = " + width + ", height = " + LinearLayout.LayoutParams.WRAP_CONTENT
                + ", currentActivity = " + TGApplicationBase.getInstance().getCurrentActivity());
        // A current activity is required for the load; if there is none, requireNonNull throws
        // here.
        AdHelper.getInstance().loadDeviceListNativeAd(Objects.requireNonNull(TGApplicationBase.getInstance().getCurrentActivity()),
                new TGAdDeviceListNative() {
                    @Override
                    public void onAdLoaded(@Nullable Boolean isSuccess) {
                        TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad fallback loaded callback, preLoad = "
                                + isSuccess + ", position = " + position + ", bindToken = " + holderBindToken
                                + ", holderBindToken = " + ((NativeAdViewHolder) holder).holderBindToken);
                        DeviceAdItem itemsAdBean = deviceItem instanceof DeviceAdItem ? (DeviceAdItem) deviceItem : null;
                        // Proceeds only if the bound item is the ad item this load was started
                        // for.
                        if (itemsAdBean != null && StringUtils.equals(holderBindToken, itemsAdBean.bindToken)) {
                            // A holder recycled or rebound since the request has a different or
                            // null token, so the result is not drawn into it.
                            if (!StringUtils.equals(holderBindToken, ((NativeAdViewHolder) holder).holderBindToken)) {
                                TGLog.i("TGAdvertLog_NativeAdHelper", "skip stale holder callback, bindToken = " + holderBindToken);
                                return;
                            }
                            TGLog.i("TGAdvertLog_NativeAdHelper", "onAdViewHolderBind: deviceAdItem = " + itemsAdBean);
                            // The ad is fetched again in case the fallback load has just supplied
                            // one.
                            if (itemsAdBean.tgNativeAdBean == null || !itemsAdBean.tgNativeAdBean.effective()) {
                                itemsAdBean.tgNativeAdBean = AdHelper.getInstance().getDeviceListNativeAd();
                                TGLog.i("TGAdvertLog_NativeAdHelper", "onAdViewHolderBind2: deviceAdItem = " + itemsAdBean
                                        + ", tgNativeAdBean =" + getAdLogText(DeviceListAdapter.this, itemsAdBean.tgNativeAdBean));
                            }
                            showNativeAd(DeviceListAdapter.this, nativeAdViewHolder, itemsAdBean, position);
                            if (getNativeAdClosedListener(DeviceListAdapter.this) != null) {
                                getNativeAdClosedListener(DeviceListAdapter.this).onRemoveNativeCallback();
                            }
                        } else {
                            TGLog.i("TGAdvertLog_NativeAdHelper", "skip stale ad callback, bindToken = " + holderBindToken);
                        }
                    }

                    @Override
                    public void onAdLoadFail(@NonNull String code, @NonNull String msg) {
                        // A failed load is only logged; the row keeps its empty placeholder.
                        TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad fallback load failed, code = " + code + ", msg = " + msg);
                    }
                }, LinearLayout.LayoutParams.WRAP_CONTENT, false);
    }

    public final void onNoItemClick(View v) {
        // Tapping the add-more row does nothing unless a listener is set.
        if (onNoItemClickListener != null) {
            onNoItemClickListener.onViewClick();
        }
    }

    public final void onTheaterEntranceClick(TheaterEntrance entranceInfo, DeviceItem deviceItem, View v) {
        LatestVideo latestVideo = entranceInfo.getLatestVideo();
        // With videos but no active service, the activation dialog opens. Otherwise, if a latest
        // video exists, its highlight page opens. A theater with no latest video does nothing.
        if (entranceInfo.getNeedBuyService() && entranceInfo.getTotalVideos() > 0) {
            showActivateHighlightDialog(deviceItem.theaterEntrance.getButtonUrl(), deviceItem);
        } else if (latestVideo != null) {
            HighLightBean bean = toHighlightBean(latestVideo);
            HighlightHomepageActivity.start(mContext, bean);
        }
    }

    public final void onCustomerServiceClick(DeviceItem item, View v) {
        // The unread count is cleared in memory and in storage before the page opens. mContext
        // must be an Activity, because of the cast below.
        item.unReadCount = 0;
        DeviceTypeStorage.setUnReadCount(mContext, item.uuid, 0);
        DeviceHelper.openCustomerService(item, (Activity) mContext);
    }

    public final HighLightBean toHighlightBean(LatestVideo latestVideo) {
        // createTime is in seconds and is scaled to milliseconds. All three strings use the
        // default locale and the device time zone, in the forms MM/dd, HH:mm and yyyy/MM/dd
        // HH:mm:ss.
        Date currentDate = new Date(latestVideo.getCreateTime() * 1000L);
        DateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        DateFormat timeFormatWholeDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        HighLightBean bean = new HighLightBean(timeFormatWholeDate.format(currentDate),
                timeFormat.format(currentDate), dateFormat.format(currentDate), latestVideo.getCoverImg(),
                latestVideo.getTitle(), latestVideo.getVideoURL(), latestVideo.getDeviceName());
        return bean;
    }

    public final void onMoreClick(DeviceItem item, View v) {
        // openMore runs only when an item click listener is set.
        if (onItemClickListener != null) {
            openMore(item, true);
        }
    }

    public final void onCarLocalClick(int position, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, 7);
        }
    }

    public final void onDeviceNameClick(DeviceItem deviceItem, int position, View v) {
        // Tapping the name of a passive door bell or lock bell does nothing; other devices report
        // action code 1.
        if (DeviceHelper.isPassiveDoorBellDevice(deviceItem) || DeviceHelper.isPassiveLockBell(deviceItem)) {
            // nothing to do.
        } else {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, 1);
            }
        }
    }

    public final void onPreviewClick(DeviceItem item, DeviceViewHolder holder, int position, View view) {
        if (DeviceHelper.isPassiveDoorBellDevice(item) || DeviceHelper.isPassiveLockBell(item)) {
            showPassiveCountdown(holder, item, position);
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, 1);
        }
    }

    public final void onCarNetClick(int position, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, 6);
        }
    }

    public final void onLifetimeTrafficClick(DeviceItem item, View v) {
        show4GDeviceLifeLongTimeTips(item, mContext);
    }

    public final void onHibernateCountdownClick(DeviceItem item, DeviceViewHolder holder, View v) {
        // A pending call (callTime > 0) goes straight to the video call. Otherwise, if the
        // countdown shows the hibernate text, permission tips are shown. In any other state the
        // call is launched and the text is reset to the hibernate label.
        if (item.callTime > 0) {
            VideoChatRequestDistribution.INSTANCE.launch(mContext, item.uuid, -1);
        } else {
            String hibernate = holder.hibernateCountdownView.getText();
            if (StringUtils.equalsIgnoreCase(ResourcesUtil.getString(R.string.device_hibernate), hibernate)) {
                showFloatingPermissionTips(item, mContext);
            } else {
                VideoChatRequestDistribution.INSTANCE.launch(mContext, item.uuid, -1);
                holder.hibernateCountdownView.setText(ResourcesUtil.getString(R.string.device_hibernate));
            }
        }
    }

    /**
     * Static bridges that let the anonymous ad callbacks reach this adapter's members through an
     * explicit instance.
     */
    public static OnNativeAdClosedListener getNativeAdClosedListener(DeviceListAdapter deviceListAdapter) {
        return deviceListAdapter.onNativeAdClosedListener;
    }

    public static String getAdLogText(DeviceListAdapter deviceListAdapter, TGNativeAdBean tgNativeAdBean) {
        return deviceListAdapter.buildAdLogText(tgNativeAdBean);
    }

    public static void showNativeAd(DeviceListAdapter deviceListAdapter, NativeAdViewHolder nativeAdViewHolder, DeviceAdItem deviceAdItem, int position) {
        deviceListAdapter.bindNativeAdView(nativeAdViewHolder, deviceAdItem, position);
    }

    /**
     * A compact log description: simple class name, identity hash in hex, effective and express
     * flags, title, and whether the description is empty.
     */
    private String buildAdLogText(@Nullable TGNativeAdBean tgNativeAdBean) {
        if (tgNativeAdBean == null) {
            return "null";
        }
        return tgNativeAdBean.getClass().getSimpleName()
                + "@" + Integer.toHexString(System.identityHashCode(tgNativeAdBean))
                + "{effective=" + tgNativeAdBean.effective()
                + ", express=" + tgNativeAdBean.isNativeExpress()
                + ", title=" + tgNativeAdBean.getTitle()
                + ", descEmpty=" + StringUtils.isEmpty(tgNativeAdBean.getDesc()) + "}";
    }

    /**
     * Attaches the ad item to the holder and runs checks that end in hiding the row with a code in
     * the log: "1" global switch off, "2" ad not effective, "3" self-render with no text, "4"
     * close interval not yet passed. An ad that passes is sized and rendered.
     */
    public final void bindNativeAdView(NativeAdViewHolder nativeAdViewHolder, DeviceAdItem deviceAdItem, int position) {
        //载入广告数据
        nativeAdViewHolder.deviceAdItem = deviceAdItem;
        TGLog.i("TGAdvertLog_NativeAdHelper", "onBindAdViewHolder: NativeAd exist, start to render view. deviceAdItem = " + deviceAdItem);
        TGNativeAdBean tgNativeAdBean = nativeAdViewHolder.deviceAdItem.tgNativeAdBean;
        TGLog.i("TGAdvertLog_NativeAdHelper", "getDeviceListNativeAd: adBean = " + tgNativeAdBean);
        // A self-rendered ad with an empty title returns without hiding or showing, leaving the
        // row as it was. getTitle must not return null here, since isEmpty is called on it.
        if (tgNativeAdBean != null && !tgNativeAdBean.isNativeExpress() && tgNativeAdBean.getTitle().isEmpty()) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "getDeviceListNativeAd: getTitle isEmpty, return."
                    + "过滤空标题广告, position = " + position
                    + ", bindToken = " + (deviceAdItem != null ? deviceAdItem.bindToken : null)
                    + ", nativeAd = " + buildAdLogText(tgNativeAdBean));
            return;
        }
        if (!AdHelper.getInstance().showDeviceListNativeAd()) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad show holder hide, showDeviceListNativeAd = false, position = " + position
                    + ", nativeAd = " + buildAdLogText(tgNativeAdBean));
            hideAdHolder(nativeAdViewHolder, "1");
            return;
        }
        if (nativeAdViewHolder.deviceAdItem.tgNativeAdBean == null || !nativeAdViewHolder.deviceAdItem.tgNativeAdBean.effective()) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad show holder hide, native ad not effective, position = " + position
                    + ", nativeAd = " + buildAdLogText(nativeAdViewHolder.deviceAdItem.tgNativeAdBean));
            hideAdHolder(nativeAdViewHolder, "2");
            return;
        }
        if (!nativeAdViewHolder.deviceAdItem.tgNativeAdBean.isNativeExpress()) {
            if (StringUtils.isEmpty(nativeAdViewHolder.deviceAdItem.tgNativeAdBean.getDesc()) && StringUtils.isEmpty(nativeAdViewHolder.deviceAdItem.tgNativeAdBean.getTitle())) {
                TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad show holder hide, empty title and desc, position = " + position
                        + ", nativeAd = " + buildAdLogText(nativeAdViewHolder.deviceAdItem.tgNativeAdBean));
                // An empty self-rendered ad is destroyed as well as hidden, so the next bind
                // fetches a replacement.
                nativeAdViewHolder.deviceAdItem.tgNativeAdBean.destroy();
                hideAdHolder(nativeAdViewHolder, "3");
                return;
            }
        }
        // Compares against the close time saved when the user dismissed an ad (see
        // renderNativeAd). Until the interval passes the row stays hidden.
        boolean isNeedShowNativeAd = NativeAdHelper.showAdItemFromInterval(mContext, "YOUR_PLACEMENT_ID");
        if (!isNeedShowNativeAd) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad show holder hide, close interval not elapsed, position = " + position
                    + ", nativeAd = " + buildAdLogText(nativeAdViewHolder.deviceAdItem.tgNativeAdBean));
            hideAdHolder(nativeAdViewHolder, "4");
        } else {
            nativeAdViewHolder.itemView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams self = nativeAdViewHolder.itemView.getLayoutParams();
            self.width = ViewGroup.LayoutParams.MATCH_PARENT;
            final int appContentResourceMaxWidth = UIUtil.getScreenWidth(mContext) - (DimenUtil.dp2px(TGApplicationBase.getApplication(), 40));
            // The media area is 16:9 of the screen width less 40 dp, plus 130 dp for text and
            // buttons. On a 1080 px screen at density 3: (1080 - 120) * 9 / 16 = 540, plus 390
            // gives 930 px.
            final int appContentResourceMaxHeight = appContentResourceMaxWidth * 9 / 16;
            int defaultExtraHeight = DimenUtil.dp2px(TGApplicationBase.getApplication(), 130);
            self.height = appContentResourceMaxHeight + defaultExtraHeight;
            TGLog.i("TGAdvertLog_NativeAdHelper", "width = " + appContentResourceMaxWidth + ", height = "
                    + (deviceAdItem.tgNativeAdBean.isNativeExpress() ? ViewGroup.LayoutParams.WRAP_CONTENT : appContentResourceMaxHeight));
            // The margins are set on whichever params class the item view currently carries; only
            // the first matching class is changed.
            if (self instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) self;
                params.leftMargin = DimenUtil.dp2px(mContext, 10);
                params.rightMargin = DimenUtil.dp2px(mContext, 10);
            } else if (self instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) self;
                params.leftMargin = DimenUtil.dp2px(mContext, 10);
                params.rightMargin = DimenUtil.dp2px(mContext, 10);
            } else if (self instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) self;
                params.leftMargin = DimenUtil.dp2px(mContext, 10);
                params.rightMargin = DimenUtil.dp2px(mContext, 10);
            }
            else if (self instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) self;
                params.leftMargin = DimenUtil.dp2px(mContext, 10);
                params.rightMargin = DimenUtil.dp2px(mContext, 10);
            }
            nativeAdViewHolder.itemView.setLayoutParams(self);
            // Rendering is skipped inside renderNativeAd if this exact ad has already been
            // rendered for this token.
            renderNativeAd(nativeAdViewHolder, position);
        }
    }

    /**
     * Gives the row the same size formula as a shown ad, so the list does not jump when the ad
     * arrives. The ad container is kept invisible and emptied.
     */
    public final void prepareAdPlaceholder(NativeAdViewHolder nativeAdViewHolder) {
        ViewGroup.LayoutParams self = nativeAdViewHolder.itemView.getLayoutParams();
        nativeAdViewHolder.itemView.setVisibility(View.VISIBLE);
        self.width = ViewGroup.LayoutParams.MATCH_PARENT;
        final int appContentResourceMaxWidth = UIUtil.getScreenWidth(mContext) - (DimenUtil.dp2px(TGApplicationBase.getApplication(), 40));
        final int appContentResourceMaxHeight = appContentResourceMaxWidth * 9 / 16;
        int defaultExtraHeight = DimenUtil.dp2px(TGApplicationBase.getApplication(), 130);
        self.height = appContentResourceMaxHeight + defaultExtraHeight;
        nativeAdViewHolder.itemView.setLayoutParams(self);
        // keep an empty slot instead of the previous ad content while loading
        nativeAdViewHolder.nativeAdView.setVisibility(View.INVISIBLE);
        // With no children left, renderNativeAd's duplicate-render check cannot match, so the next
        // render always draws.
        nativeAdViewHolder.nativeAdView.removeAllViews();
    }

    /**
     * Collapses the ad row to 0 by 0 and GONE so it takes no space in the list. from identifies
     * the caller in the log.
     */
    public final void hideAdHolder(NativeAdViewHolder nativeAdViewHolder, String from) {
        TGLog.i("TGAdvertLog_NativeAdHelper", "信息流: NativeAd is null, it would be gone now. from = " + from);
        ViewGroup.LayoutParams self = nativeAdViewHolder.itemView.getLayoutParams();
        nativeAdViewHolder.itemView.setVisibility(View.GONE);
        self.width = 0;
        self.height = 0;
        nativeAdViewHolder.itemView.setLayoutParams(self);
    }


    /**
     * Shows one of three theater states. With the service needed and no videos, it is locked with
     * gray counts and an activate button. With the service needed and videos, it shows a blurred
     * cover with a renew button. With the service active, it shows an enter button and either the
     * empty view or the latest cover. Each state also chooses the spm page sent with the service
     * click.
     */
    @SuppressLint("SetTextI18n")
    public final void bindTheaterHolder(DeviceItem deviceItem, @NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final TheaterViewHolder theaterViewHolder = (TheaterViewHolder) holder;
        // Rows without theater data are left as they are, with no listeners set.
        if (deviceItem == null || deviceItem.theaterEntrance == null) {
            return;
        }
        final TheaterEntrance entranceInfo = deviceItem.theaterEntrance;
        // The counts are shown as plain numbers with no formatting.
        theaterViewHolder.excitingVideo.setText("" + entranceInfo.getTotalVideos());
        theaterViewHolder.todayVideo.setText("" + entranceInfo.getTodayVideos());
        String spmPage = "";
        if (entranceInfo.getNeedBuyService()) {
            theaterViewHolder.enterTheaterDesc.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.theater_red_btn));
            theaterViewHolder.enterTheaterDesc.setTextColor(Color.parseColor("#FFFFFF"));

            if (entranceInfo.getTotalVideos() == 0) {
                theaterViewHolder.theaterEmptyBg.setVisibility(View.VISIBLE);
                theaterViewHolder.theaterPlayBtn.setVisibility(View.VISIBLE);
                theaterViewHolder.theaterExpireDesc.setVisibility(View.GONE);
                theaterViewHolder.theaterCover.setVisibility(View.GONE);
                theaterViewHolder.theaterPlayBtn.setImageResource(R.drawable.ic_theater_lock);
                theaterViewHolder.excitingVideo.setTextColor(Color.parseColor("#949494"));
                theaterViewHolder.todayVideo.setTextColor(Color.parseColor("#949494"));
                theaterViewHolder.excitingVideoDesc.setTextColor(Color.parseColor("#949494"));
                theaterViewHolder.todayVideoDesc.setTextColor(Color.parseColor("#949494"));
                theaterViewHolder.enterTheaterDesc.setText(mContext.getString(R.string.text_activate_now));
                theaterViewHolder.theaterDesc.setText(mContext.getString(R.string.text_open_highlight_desc1));
                spmPage = "Home_highlight_SubscribeNow";
            } else {
                theaterViewHolder.theaterEmptyBg.setVisibility(View.GONE);
                theaterViewHolder.theaterPlayBtn.setVisibility(View.GONE);
                theaterViewHolder.theaterExpireDesc.setVisibility(View.VISIBLE);
                theaterViewHolder.theaterCover.setVisibility(View.VISIBLE);
                theaterViewHolder.excitingVideo.setTextColor(Color.parseColor("#232323"));
                theaterViewHolder.todayVideo.setTextColor(Color.parseColor("#232323"));
                theaterViewHolder.excitingVideoDesc.setTextColor(Color.parseColor("#4E4B4B"));
                theaterViewHolder.todayVideoDesc.setTextColor(Color.parseColor("#4E4B4B"));

                theaterViewHolder.enterTheaterDesc.setText(mContext.getString(R.string.renewal_now));
                theaterViewHolder.theaterDesc.setText(mContext.getString(R.string.text_open_highlight_desc2));
                if (entranceInfo.getLatestVideo() != null && entranceInfo.getLatestVideo().getCoverImg() != null) {
                    // For an expired service the latest cover is blurred and rounded to 8 dp, so
                    // it shows as a locked preview.
                    MultiTransformation multiTransformation = new MultiTransformation(new BlurTransformation(), new RoundedCorners(DimenUtil.dp2px(mContext, 8)));
                    RequestBuilder requestBuilder = Glide.with(mContext)
                            .load(entranceInfo.getLatestVideo().getCoverImg())
                            .transform(multiTransformation);
                    requestBuilder.into(theaterViewHolder.theaterCover);
                } else {
                    RequestBuilder requestBuilder = Glide.with(mContext)
                            .load(com.tg.app.R.mipmap.video_play_back_default_bg)
                            .transform(new RoundedCorners(DimenUtil.dp2px(mContext, 8)));
                    requestBuilder.into(theaterViewHolder.theaterCover);
                }
                spmPage = "Home_highlight_RenewNow";
            }
        } else {
            theaterViewHolder.enterTheaterDesc.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.theater_white_btn));

            theaterViewHolder.theaterExpireDesc.setVisibility(View.GONE);
            theaterViewHolder.excitingVideo.setTextColor(Color.parseColor("#232323"));
            theaterViewHolder.todayVideo.setTextColor(Color.parseColor("#232323"));
            theaterViewHolder.excitingVideoDesc.setTextColor(Color.parseColor("#4E4B4B"));
            theaterViewHolder.todayVideoDesc.setTextColor(Color.parseColor("#4E4B4B"));
            theaterViewHolder.enterTheaterDesc.setText(mContext.getString(R.string.enter_immediately));//立即进入
            theaterViewHolder.enterTheaterDesc.setTextColor(Color.parseColor("#FF1F7FEC"));

            if (entranceInfo.getTotalVideos() == 0) {
                theaterViewHolder.theaterEmptyBg.setVisibility(View.VISIBLE);
                theaterViewHolder.theaterCover.setVisibility(View.GONE);
                theaterViewHolder.theaterPlayBtn.setVisibility(View.GONE);
                theaterViewHolder.theaterEmptyDesc.setVisibility(View.VISIBLE);
                theaterViewHolder.theaterDesc.setText(mContext.getString(R.string.text_open_highlight_desc3));
            } else {
                theaterViewHolder.theaterEmptyBg.setVisibility(View.GONE);
                theaterViewHolder.theaterPlayBtn.setVisibility(View.VISIBLE);
                theaterViewHolder.theaterCover.setVisibility(View.VISIBLE);
                theaterViewHolder.theaterPlayBtn.setImageResource(R.drawable.ic_play_black_transparent);
                theaterViewHolder.theaterEmptyDesc.setVisibility(View.GONE);
                theaterViewHolder.theaterDesc.setText(mContext.getString(R.string.text_highlight_today_videos,
                        entranceInfo.getTodayVideos()));
                if (entranceInfo.getLatestVideo() != null && entranceInfo.getLatestVideo().getCoverImg() != null) {
                    RequestBuilder requestBuilder = Glide.with(mContext)
                            .load(entranceInfo.getLatestVideo().getCoverImg())
                            .transform(new RoundedCorners(DimenUtil.dp2px(mContext, 8)));
                    requestBuilder.into(theaterViewHolder.theaterCover);
                } else {
                    RequestBuilder requestBuilder = Glide.with(mContext)
                            .load(com.tg.app.R.mipmap.video_play_back_default_bg)
                            .transform(new RoundedCorners(DimenUtil.dp2px(mContext, 8)));
                    requestBuilder.into(theaterViewHolder.theaterCover);
                }
            }
            spmPage = "Home_highlight_EnterNow";
        }
        // Built once per bind and captured by the service click, together with the chosen spm
        // page.
        SpmHelper.ServiceSpmInfo spmInfo = SpmHelper.getServiceSpmInfo("CLOUD_SERVICE_HIGHLIGHT", "CLOUD_SERVICE_HIGHLIGHT", deviceItem, SpmHelper.SpmFrom.HOME);
        String finalSpmPage = spmPage;
        // The same listener serves the enter button and the description area. The cover and play
        // button get the entrance listener instead.
        View.OnClickListener serviceClickListener = v -> {
            onTheaterServiceClick(deviceItem, finalSpmPage, spmInfo, v);
        };
        theaterViewHolder.enterTheater.setOnClickListener(serviceClickListener);
        theaterViewHolder.theaterDescLayout.setOnClickListener(serviceClickListener);
        View.OnClickListener entranceClickListener = v -> {
            onTheaterEntranceClick(entranceInfo, deviceItem, v);
        };
        theaterViewHolder.theaterCover.setOnClickListener(entranceClickListener);
        theaterViewHolder.theaterPlayBtn.setOnClickListener(entranceClickListener);
    }

    public final void onTheaterServiceClick(DeviceItem deviceItem, String finalSpmPage, SpmHelper.ServiceSpmInfo spmInfo, View v) {
        // Opens the theater's button URL with the spm page and event type chosen at bind time.
        ActivityHelper.openCloudServicePage(mContext, deviceItem, deviceItem.theaterEntrance.getButtonUrl(), finalSpmPage, spmInfo.getEventType());
    }

    public final void showActivateHighlightDialog(String buttonUrl, DeviceItem item) {
        // A bottom-anchored dialog that neither touch outside nor back can cancel; only its two
        // buttons close it.
        AppAlertDialog dialog = new AppAlertDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDimBehind(false);
        dialog.setGravity(Gravity.BOTTOM);
        //标题
        dialog.setTitle(mContext.getString(R.string.text_activate_highlight_service));
        dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        //内容
        dialog.setMessage(mContext.getString(R.string.text_activate_now_to_expired_videos));
        dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        //确定按钮
        dialog.setPositiveButtonText(mContext.getString(R.string.text_activate_now));
        dialog.setPositionListener(dialog1 -> onActivateConfirm(item, buttonUrl, dialog1));
        //取消按钮
        dialog.setNegativeButtonText(mContext.getString(R.string.brirolin_cancel));
        dialog.setNegativeListener((dialog1) -> dialog1.dismiss());
        dialog.show();
    }

    public final void onActivateConfirm(DeviceItem deviceItem, String buttonUrl, AppAlertDialog dialog) {
        // The dialog is dismissed before the service page opens.
        dialog.dismiss();
        ActivityHelper.openCloudServicePage(mContext, deviceItem, buttonUrl);
    }

    /**
     * Saves the frame as delivered, before any crop or rotation, on a pool thread, then, if the
     * row still shows that device, shows it cropped or rotated where the device needs it. Devices
     * that are neither spliced, vertical nor
     * rotated lock bells get no image from this method.
     */
    public final void cacheAndShowPreview(DeviceItem deviceItem, DeviceViewHolder holder, Bitmap bitmap) {
        // 保存到本地
        TGThreadPool.execute(() -> LocalThumbnailUtils.getInstance().saveLocalThumbnailWithCopy(bitmap, deviceItem.uuid));
        // The frame was already queued for saving whatever this check finds, so a holder rebound
        // to another device still caches the first device's frame.
        if (!StringUtils.equals((String) holder.selIvPreview.getTag(com.module.appcommon.R.id.image_load_tag), deviceItem.uuid)) {
            return;
        }
        if (DeviceItemHelper.isSplicedSingleStream(deviceItem)) {
            // Spliced single-stream frames show only their top half.
            holder.selIvPreview.setImageBitmap(cropSplicedBitmap(bitmap, deviceItem));
        } else if (DeviceItemHelper.isVerticalDevice(deviceItem) || (DeviceHelper.isLockBell(deviceItem) && DeviceHelper.getRotation(deviceItem) > 0)) {
            // bitmap 需要进行旋转
            Bitmap rotationBitmap = getRotationBitmap(bitmap, deviceItem);
            //此处需要竖屏设备比例适配处理
            if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
                // Vertical devices are cropped to 16:9 by width after rotation. If the crop
                // returns null the rotated frame is kept.
                Bitmap b = ImageUtils.ImageCropByW(rotationBitmap, false, 16, 9);
                if (b != null) {
                    rotationBitmap = b;
                }
            }
            holder.selIvPreview.setImageBitmap(rotationBitmap);
        }
    }

    /**
     * Returns the top half of a spliced single-stream frame. Example: 1920 x 2160 becomes 1920 x
     * 1080, and an odd height of 1081 gives 540. Null, recycled or shorter-than-2 bitmaps, and any
     * non-spliced device, are returned unchanged.
     */
    public static Bitmap cropSplicedBitmap(Bitmap bitmap, DeviceItem deviceItem) {
        if (DeviceItemHelper.isSplicedSingleStream(deviceItem)
                && bitmap != null && !bitmap.isRecycled() && bitmap.getHeight() >= 2) {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
        }
        return bitmap;
    }

    /**
     * Counts as a long press only if the view is still pressed when the delayed check runs. The
     * flag is set first so the coming UP event is consumed and no click follows.
     */
    public final void checkLongPress(View view, boolean[] longPressHappend, int position) {
        if (view.isPressed() && onItemClickListener != null) {
            // 长按之后不需要执行单击事件
            longPressHappend[0] = true;
            onItemClickListener.onItemLongClick(position);
        }
    }

    /**
     * The long press is driven by a posted runnable, and any OnLongClickListener is cleared here.
     * The check runs LONG_PRESS_DELAY_MS after DOWN, the system long-press timeout, and counts only if the
     * view is still pressed. DOWN returns false so normal press handling still runs. After a long
     * press, UP returns true and is consumed, so no click follows.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupLongPressListener(@Nullable View view, int position) {
        if (view == null) {
            return;
        }
        // A fresh flag and runnable are made on every bind, and setOnTouchListener replaces the
        // previous bind's listener.
        view.setOnLongClickListener(null);
        // A one-element array so the lambdas can change the flag.
        boolean[] longPressHappend = new boolean[]{false};
        Runnable runnable = () -> checkLongPress(view, longPressHappend, position);
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Each new press clears the flag and restarts the timer.
                    longPressHappend[0] = false;
                    v.removeCallbacks(runnable);
                    v.postDelayed(runnable, LONG_PRESS_DELAY_MS);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    v.removeCallbacks(runnable);
                    // Returns true only after a long press, consuming UP so that no click fires.
                    return longPressHappend[0];
                }
                case MotionEvent.ACTION_MOVE: {
                    // Dragging outside the view's bounds cancels the pending long press.
                    if ((event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())) {
                        v.removeCallbacks(runnable);
                    }
                    break;
                }
            }
            // Other events return false so the view's own press and click handling still runs.
            return false;
        });
    }

    /**
     * Renders the holder's ad into its container, unless the same token and the same ad object are
     * already rendered and the container has children. Before showing, it installs a dislike
     * listener that removes the row, records the close time and runs the feedback dialog.
     */
    public final void renderNativeAd(NativeAdViewHolder nativeAdViewHolder, int position) {
        TGNativeAdBean tgNativeAdBean = nativeAdViewHolder.deviceAdItem.tgNativeAdBean;
        TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad render start, position = " + position
                + ", bindToken = " + nativeAdViewHolder.deviceAdItem.bindToken
                + ", randomAd = " + nativeAdViewHolder.deviceAdItem.randomAd
                + ", holderChildCount = " + nativeAdViewHolder.nativeAdView.getChildCount()
                + ", renderedBindToken = " + nativeAdViewHolder.renderedBindToken
                + ", sameRenderedNative = " + (nativeAdViewHolder.renderedNativeAd == tgNativeAdBean)
                + ", nativeAd = " + buildAdLogText(tgNativeAdBean));
        if (StringUtils.equals(nativeAdViewHolder.renderedBindToken, nativeAdViewHolder.deviceAdItem.bindToken)
                && nativeAdViewHolder.renderedNativeAd == tgNativeAdBean
                && nativeAdViewHolder.nativeAdView.getChildCount() > 0) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "skip duplicate native ad render, bindToken = " + nativeAdViewHolder.renderedBindToken
                    + ", position = " + position
                    + ", childCount = " + nativeAdViewHolder.nativeAdView.getChildCount()
                    + ", nativeAd = " + buildAdLogText(tgNativeAdBean));
            return;
        }
        // The adapter position is sent as a string and parsed back when the close button is
        // tapped, to find the row to remove.
        nativeAdViewHolder.deviceAdItem.tgNativeAdBean.setAdDislikeListener(new TGNativeAdDislikeListener(String.valueOf(position)) {
            @Override
            public void onAdCloseButtonClick(@NonNull String position, AdInfo adInfo) {
                TGLog.i("TGAdvertLog_NativeAdHelper", "native ad start to render ad-uuid " + position);
                //关闭广告时记录关闭时间
                int deletePosition = Integer.parseInt(position);
                // The close is recorded for the parent adapter, and the close time is saved for
                // the interval check in bindNativeAdView.
                isAdCloseClick = true;
                NativeAdHelper.saveRemoveItemTime(mContext, "YOUR_PLACEMENT_ID");
                removeAdView(deletePosition);
                // The closed listener is told only after the feedback dialog finishes.
                AdCloseHelper.getInstance().showAdCloseFeedbackDialog(mContext, adInfo,()-> notifyNativeAdClosed());
            }

            public final void notifyNativeAdClosed(){
                if(null != getNativeAdClosedListener(DeviceListAdapter.this)){
                    getNativeAdClosedListener(DeviceListAdapter.this).onNativeAdClosed();
                }
            }
        });

        AdHelper.getInstance().showDeviceListNativeAdvert(mContext, nativeAdViewHolder.deviceAdItem.tgNativeAdBean, nativeAdViewHolder.nativeAdView, nativeAdViewHolder.selfRenderView);
        TGLog.i("TGAdvertLog_NativeAdHelper", "device list native ad render requested, position = " + position
                + ", bindToken = " + nativeAdViewHolder.deviceAdItem.bindToken
                + ", childCountAfterRequest = " + nativeAdViewHolder.nativeAdView.getChildCount()
                + ", nativeAd = " + buildAdLogText(tgNativeAdBean));
        // Recorded after rendering so that the next bind of the same ad and token is skipped.
        nativeAdViewHolder.renderedBindToken = nativeAdViewHolder.deviceAdItem.bindToken;
        nativeAdViewHolder.renderedNativeAd = tgNativeAdBean;
    }

    public void removeAdView(int position) {
        // Out-of-range positions are ignored. Removing an item shifts every later position down by
        // one.
        if (position >= 0 && position < mList.size()) {
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public final void onSettingClick(int position, View v) {
        if (onItemClickListener != null) {
            // The settings icon reports action code 3.
            onItemClickListener.onItemClick(position, 3);
        }
    }

    public final void onWxVoipClick(DeviceItem item, View v) {
        // Opens the purchase URL for the video-call service from the global config.
        String wxVoipUrl = TGGlobalConfigHelper.getInstance().getServiceWxVoipBuy();
        ActivityHelper.openCloudServicePage(mContext, item, wxVoipUrl);
    }

    /**
     * Sets the passive-bell image, using the pressed variant while awake, toggles the awake text
     * and refreshes the hibernate countdown. A null holder does nothing. Devices that are not
     * passive bells keep their preview and only get the text and countdown updates.
     */
    public final void updatePassiveState(DeviceViewHolder holder, DeviceItem item, boolean showCountdown, boolean isPlus, int position) {
        if (holder != null) {
            if (DeviceHelper.isPassiveDoorBellDevice(item)) {
                holder.selIvPreview.setImageResource(showCountdown ? R.drawable.ic_brirolin_passive_device_doorbell_click : R.drawable.ic_brirolin_passive_device_doorbell);
            } else if (DeviceHelper.isPassiveLockBell(item)) {
                holder.selIvPreview.setImageResource(showCountdown ? R.drawable.ic_brirolin_passive_device_lockbell_click : R.drawable.ic_brirolin_passive_device_lockbell);
            }
            if (holder.tvDevicePassive != null) {
                holder.tvDevicePassive.setVisibility(showCountdown ? View.VISIBLE : View.GONE);
            }
            setPassiveDeviceCountDown(item, holder.hibernateCountdownView, holder.previewlayout, isPlus, position);
        }
    }

    public final void showPassiveCountdown(DeviceViewHolder holder, DeviceItem item, int position) {
        if (holder.tvDevicePassive != null) {
            //前置判断，当前是否为唤醒态
            if (holder.tvDevicePassive.getVisibility() == View.GONE) {
                updatePassiveState(holder, item, true, true, position);
                // After 5000 ms the awake state is reverted, but only if this holder still shows a
                // device with the same uuid at its current position.
                TGThreadPool.executeOnUiThreadDelayed(() -> {
                    int boundPosition = holder.getAdapterPosition();
                    if (boundPosition >= 0 && boundPosition < mList.size()
                            && StringUtils.equals(mList.get(boundPosition).uuid, item.uuid)) {
                        resetPassiveState(holder, item, position);
                    }
                }, 5 * 1000);
            }
        }
    }

    public final void resetPassiveState(DeviceViewHolder holder, DeviceItem item, int position) {
        // Always passes isPlus true, like a full bind.
        updatePassiveState(holder, item, false, true, position);
    }

    public final void applyCardCorners(DeviceViewHolder holder, DeviceItem item) {
        // Car cards hide the car function bar. Passive bells keep their corners, and the other
        // cards get rounded corners per style.
        holder.relCarFunction.setVisibility(View.GONE);
        if (!DeviceHelper.isPassiveLockBell(item) && !DeviceHelper.isPassiveDoorBellDevice(item)) {
            if (isCardTvMode) {
                holder.selIvPreview.setCornerRadiiDP(radius, radius, radius, radius);
            } else {
                // Outside tv mode the first two corners are rounded and the last two are square.
                holder.selIvPreview.setCornerRadiiDP(radius, radius, 0.0F, 0.0F);
            }
        }
        holder.tvDeviceName.setBackgroundResource(isCardTvMode ? com.tg.app.R.drawable.shape_device_list_item_name_bg_tv_mode : com.tg.app.R.drawable.shape_device_list_item_name_bg);
    }

    public final void bindCameraQuantity(DeviceItem item, DeviceViewHolder holder) {
        // Shows the number of camera channels the device feature declares: four-way gives "4",
        // three-way "3", and any multi-channel support "2".
        DeviceFeature deviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(item);
        String quantity;
        if (deviceFeature != null) {
            if (DeviceFeatureHelper.supportFourWayChannels(deviceFeature)) {
                quantity = "4";
            } else if (DeviceFeatureHelper.supportThreeWayChannels(deviceFeature)) {
                quantity = "3";
            } else if (DeviceItemHelper.supportMultiChannels(item) || DeviceFeatureHelper.supportMultiChannels(deviceFeature)) {
                quantity = "2";
            } else {
                quantity = "";
            }
        } else {
            quantity = "";
        }
        // A non-empty count shows the quantity and returns. Otherwise the quantity and the battery
        // separator line are hidden.
        if (!quantity.isEmpty()) {
            holder.tvDeviceCameraQuantity.setText(quantity);
            holder.tvDeviceCameraQuantity.setVisibility(View.VISIBLE);
            return;
        }
        if (holder.lineLowBattery != null) {
            holder.lineLowBattery.setVisibility(View.GONE);
        }
        holder.tvDeviceCameraQuantity.setVisibility(View.GONE);
    }

    public final void bindLoadMoreFooter(LoadMoreViewHolder holder) {
        // State 3 shows the spinner, and every other state shows the arrow with the release text
        // (state 2) or the pull text.
        int state = loadMoreState;
        boolean loading = state == 3;
        boolean release = state == 2;
        holder.progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.arrowView.setVisibility(loading ? View.GONE : View.VISIBLE);
        holder.arrowView.setText(release ? "\u2193" : "\u2191");
        holder.textView.setText(loading ? R.string.device_list_loading_more
                : release ? R.string.device_list_release_load_more : R.string.device_list_pull_load_more);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Height is 72 dp plus the extra pull height. Layout params are reassigned only when it
        // changes, because setLayoutParams asks for a new layout.
        int height = SizeUtils.dp2px(72.0F) + loadMoreExtraHeight;
        if (layoutParams.height != height) {
            layoutParams.height = height;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Offline takes priority over closed. Devices the fragment requests messages for never get the
     * mask here, and any device that is both online and open has the mask, label and icon hidden.
     */
    public final void bindOfflineState(DeviceItem deviceItem, DeviceViewHolder deviceHolder) {
        deviceHolder.ivStatus.setVisibility(View.VISIBLE);
        if (deviceItem.is_online == 0 && !DeviceListFragment.shouldRequestMessageForDevice(deviceItem)) {
            // The mask is given at least the preview's current size, which is 0 before the preview
            // has been laid out.
            deviceHolder.maskView.setMinimumHeight(deviceHolder.previewlayout.getHeight());
            deviceHolder.maskView.setMinimumWidth(deviceHolder.previewlayout.getWidth());
            deviceHolder.maskView.setVisibility(View.VISIBLE);
            deviceHolder.ivStatus.setBackground(ContextCompat.getDrawable(mContext, com.tg.app.R.mipmap.icon_device_list_offline));
            deviceHolder.tvOffline.setVisibility(View.VISIBLE);
            deviceHolder.tvOffline.setText(R.string.camera_offline);
        } else if (deviceItem.is_open == 0 && !DeviceListFragment.shouldRequestMessageForDevice(deviceItem)) {
            deviceHolder.maskView.setMinimumHeight(deviceHolder.previewlayout.getHeight());
            deviceHolder.maskView.setMinimumWidth(deviceHolder.previewlayout.getWidth());
            deviceHolder.maskView.setVisibility(View.VISIBLE);
            deviceHolder.ivStatus.setBackground(ContextCompat.getDrawable(mContext, com.tg.app.R.mipmap.icon_device_list_close));
            deviceHolder.tvOffline.setVisibility(View.VISIBLE);
            deviceHolder.tvOffline.setText(R.string.camera_closed);
        } else {
            deviceHolder.tvOffline.setVisibility(View.GONE);
            deviceHolder.maskView.setVisibility(View.GONE);
            deviceHolder.ivStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a device that has an upgrade record. It syncs the record into the item, sets the
     * upgrading image and removes the name, preview, more and car listeners. Status 10 shows
     * success and calls onUpdate on each such bind. Status 11 shows failure with a button text.
     * Any other status shows progress while it is 99 or less.
     */
    public final void bindUpgradingState(DeviceItem deviceItem, Box<FirmwareUpgrade> firmwareUpgradeBox, FirmwareUpgrade firmwareUpgrade, DeviceViewHolder deviceHolder) {
        TGLog.i(TAG4, "deviceUpdateItem 1-1" + JSON.toJSONString(firmwareUpgrade) + " item :" + deviceItem.is_upgrade + " " + deviceItem.update_status);
        // updateItem, from the parent, runs before any view is changed.
        updateItem(deviceItem, firmwareUpgradeBox, firmwareUpgrade);
        deviceHolder.ivStatus.setVisibility(View.GONE);
        deviceHolder.selIvPreview.setImageResource(com.tg.app.R.mipmap.device_item_offline);
        deviceHolder.selIvPreview.setOnClickListener(null);
        deviceHolder.tvDeviceName.setOnClickListener(null);
        if (deviceHolder.ivMore != null) {
            deviceHolder.ivMore.setOnClickListener(null);
        }
        if (deviceHolder.carLocal != null) {
            deviceHolder.carLocal.setOnClickListener(null);
        }
        if (deviceHolder.carNet != null) {
            deviceHolder.carNet.setOnClickListener(null);
        }
        if (firmwareUpgrade.status == 10) {
            TGLog.i(TAG4, "deviceUpdateItem UPGRADE_SUCCESS" + JSON.toJSONString(firmwareUpgrade));
            deviceHolder.ivUpgradeIcon.setImageResource(com.tg.app.R.mipmap.icon_device_reboot_success);
            deviceHolder.tvUpgradeStatus.setText(R.string.device_item_upgrade_success);
            deviceHolder.tvUpgradeSure.setVisibility(View.VISIBLE);
            deviceHolder.tvUpgradeSure.setText(R.string.sure);
            deviceHolder.progressBar.setVisibility(View.GONE);
            TGLog.d(TAG4, "xxxx100  UpgradeService.UPGRADE_SUCCESS");
            if (onItemClickListener != null) {
                onItemClickListener.onUpdate();
            }
        } else if (firmwareUpgrade.status == 11) {
            deviceHolder.ivUpgradeIcon.setImageResource(R.drawable.ic_upgrade);
            deviceHolder.tvUpgradeStatus.setText(R.string.device_item_upgrade_failure);
            deviceHolder.tvUpgradeSure.setVisibility(View.VISIBLE);
            // After a failure the button reads sure when an upgrade is flagged and upgradeStatus
            // is not 3, and upgrade otherwise, matching what onUpgradeSureClick does.
            if (deviceItem.is_upgrade == 1 && deviceItem.upgradeStatus != 3) {
                deviceHolder.tvUpgradeSure.setText(R.string.sure);
            } else {
                deviceHolder.tvUpgradeSure.setText(R.string.upgrade);
            }
            deviceHolder.progressBar.setVisibility(View.GONE);
        } else {
            deviceHolder.progressBar.setVisibility(View.GONE);
            // Example: progress 42 fills the formatted progress string with 42 and sets the bar to
            // 42. Above 99, this branch leaves the bar hidden and the status texts unchanged.
            if (firmwareUpgrade.progress <= 99) {
                deviceHolder.llUpgradeLayout.setClickable(false);
                deviceHolder.ivUpgradeIcon.setImageResource(R.drawable.ic_upgrade);
                String text = String.format(mContext.getResources().getString(R.string.device_item_upgrade_progress), firmwareUpgrade.progress);
                deviceHolder.tvUpgradeStatus.setText(text);
                deviceHolder.tvUpgradeSure.setVisibility(View.GONE);
                deviceHolder.progressBar.setVisibility(View.VISIBLE);
                deviceHolder.progressBar.setProgress(firmwareUpgrade.progress);
            }
        }
    }

    /**
     * Callbacks for the host about native-ad rows: an ad closed by the user, and a fallback ad
     * shown after loading.
     */
    public interface OnNativeAdClosedListener {
        void onNativeAdClosed();

        void onRemoveNativeCallback();
    }

    /**
     * Holds the ad container and the bind-time state. holderBindToken is the token of the ad item
     * bound now, and is null after recycle or for non-ad items. renderedBindToken and
     * renderedNativeAd record the last render so it can be skipped.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public TGNativeView nativeAdView;
        public View selfRenderView;
        public DeviceAdItem deviceAdItem;
        public String holderBindToken;
        public String renderedBindToken;
        public TGNativeAdBean renderedNativeAd;

        public NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            // Starts with full width and 10 dp side margins; bindNativeAdView and hideAdHolder
            // later change the size.
            LinearLayout.LayoutParams self = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            self.leftMargin = DimenUtil.dp2px(mContext, 10);
            self.rightMargin = DimenUtil.dp2px(mContext, 10);
            itemView.setLayoutParams(self);
            //初始化广告组件
            nativeAdView = itemView.findViewById(com.tg.app.R.id.native_ad_view);
            selfRenderView = itemView.findViewById(com.tg.app.R.id.self_render_view);
        }
    }

    /**
     * Holds the views of the highlight-theater entrance row bound by bindTheaterHolder.
     */
    public class TheaterViewHolder extends RecyclerView.ViewHolder {
        public ImageView theaterCover;
        public ImageView theaterPlayBtn;
        public TextView excitingVideo;
        public TextView todayVideo;
        public TextView theaterDesc;
        public View theaterDescLayout;
        public CardView enterTheater;
        public View theaterEmptyBg;
        public TextView theaterEmptyDesc;
        public TextView theaterExpireDesc;
        public TextView excitingVideoDesc;
        public TextView todayVideoDesc;
        public TextView enterTheaterDesc;

        public TheaterViewHolder(@NonNull View itemView) {
            super(itemView);
            LinearLayout.LayoutParams self = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            self.leftMargin = DimenUtil.dp2px(mContext, 10);
            self.rightMargin = DimenUtil.dp2px(mContext, 10);
            itemView.setLayoutParams(self);
            theaterCover = itemView.findViewById(com.tg.app.R.id.theaterCover);
            theaterPlayBtn = itemView.findViewById(com.tg.app.R.id.theaterPlayBtn);
            excitingVideo = itemView.findViewById(com.tg.app.R.id.excitingVideo);
            todayVideo = itemView.findViewById(com.tg.app.R.id.todayVideo);
            theaterDesc = itemView.findViewById(com.tg.app.R.id.theaterDesc);
            theaterDescLayout = itemView.findViewById(com.tg.app.R.id.theaterDescLayout);
            enterTheater = itemView.findViewById(com.tg.app.R.id.enterTheater);
            theaterEmptyBg = itemView.findViewById(com.tg.app.R.id.theaterEmptyBg);
            theaterEmptyDesc = itemView.findViewById(com.tg.app.R.id.theaterEmptyDesc);
            theaterExpireDesc = itemView.findViewById(com.tg.app.R.id.theaterExpireDesc);
            excitingVideoDesc = itemView.findViewById(com.tg.app.R.id.excitingVideoDesc);
            todayVideoDesc = itemView.findViewById(com.tg.app.R.id.todayVideoDesc);
            enterTheaterDesc = itemView.findViewById(com.tg.app.R.id.enterTheaterDesc);
        }
    }

    /**
     * A list row that carries a native ad instead of a device. Its token is a random UUID fixed at
     * construction, so callbacks can check that a holder still shows this exact item.
     */
    public static class DeviceAdItem extends DeviceItem {
        public TGNativeAdBean tgNativeAdBean;
        public final String bindToken = "TGAdvertLog:" + UUID.randomUUID().toString();

        public DeviceAdItem() {
            TGLog.i("TGAdvertLog_NativeAdHelper", "onBindAdViewHolder: ItemsAdBean.token = " + bindToken);
            // itemType 9 is the view type onCreateViewHolder turns into a NativeAdViewHolder.
            this.itemType = 9;
        }
    }

    /**
     * The footer's view type. It is a negative value kept apart from the small positive item types
     * handled in onCreateViewHolder.
     */
    public static final int VIEW_TYPE_LOAD_MORE = -1001;

    /**
     * Spinner, arrow and text for the footer; bindLoadMoreFooter switches between them by state.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public final View progressView;
        public final TextView arrowView;
        public final TextView textView;

        public LoadMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            progressView = itemView.findViewById(com.tg.app.R.id.device_load_more_progress);
            arrowView = itemView.findViewById(com.tg.app.R.id.device_load_more_arrow);
            textView = itemView.findViewById(com.tg.app.R.id.device_load_more_text);
        }
    }


    /**
     * Used for passive layouts (types 7 and 4). It inherits the doorbell message views and starts
     * with the battery views hidden.
     */
    public class PassiveViewHolder extends DoorbellViewHolder {

        public PassiveViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * The trailing add-more row; the adapter sets its click listener during bind.
     */
    public static class AddMoreViewHolder extends RecyclerView.ViewHolder {
        // add more
        public ImageButton addButton;

        public AddMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(com.tg.app.R.id.btn_device_list_item_add);
        }
    }

    /**
     * Views of a device card. Many are only in some layouts and are null in others, which is why
     * the binding code null-checks them.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView state4GIndicator;
        ImageView stateAiIndicator;
        ImageView stateWiFiCloudIndicator;
        ImageView stateCarIndicator;
        ImageView stateCloudIndicator;
        ImageView stateWebchatIndicator;
        ImageView smallServiceAi;
        ImageView smallServiceCloud;
        ImageView smallServiceCar;
        RelativeLayout previewlayout;
        View maskView;
        SelectableRoundedImageView selIvPreview;
        ImageView.ScaleType defaultPreviewScaleType;
        ImageView ivStatus;
        TextView tvOffline;
        TextView tvDeviceName;
        LinearLayout llUpgradeLayout;
        FrameLayout upgradeLayout;
        ImageView ivUpgradeIcon;
        TextView tvUpgradeSure;
        TextView tvUpgradeStatus;
        ProgressBar progressBar;
        // car function
        RelativeLayout relCarFunction;
        ImageView ivMore;
        TextView carLocal;
        TextView carNet;
        // low battery
        ImageView ivLowBattery;
        View lineLowBattery;
        //设备的摄像头数量
        TextView tvDeviceCameraQuantity;
        // setting
        ImageView settingIv;
        TextView tvDevicePassive;
        HibernateCountdownView hibernateCountdownView;

        //客服
        RelativeLayout rlCustomer;
        DotTextView dotTextView;

        // 流量相关
        LinearLayout ll4GService;
        TextView tvDetails;
        ImageView lifetimeTraffic;

        View m4gExpiredLayout;
        LinearLayout upgradeLayoutPlaceHolder;

        TextView expirationReminder;
        View mGoCharge4g;
        FrameLayout state4GGroup;
        FrameLayout stateCarGroup;
        FrameLayout stateCloudGroup;
        FrameLayout stateAiGroup;
        FrameLayout stateWebchatGroup;
        FrameLayout stateWiFiCloudGroup;
        ImageView smallService4G;
        ImageView smallServiceWebchat;
        View smallServiceStatusLayout;
        TextView cloudReceiveHint;
        TextView tvWiFiCloud;
        HorizontalServiceStatusList mHorServiceStatusList;
        /**
         * showBatteryLayout only sets the starting visibility of the battery icon and separator;
         * every bind resets them.
         */
        public DeviceViewHolder(View itemView, boolean showBatteryLayout) {
            super(itemView);
            LinearLayout.LayoutParams self = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            self.leftMargin = DimenUtil.dp2px(mContext, 10);
            self.rightMargin = DimenUtil.dp2px(mContext, 10);
            itemView.setLayoutParams(self);
            mHorServiceStatusList = itemView.findViewById(com.tg.app.R.id.horServiceStatusList);
            m4gExpiredLayout = itemView.findViewById(com.tg.app.R.id.layout_4g_expired);
            mGoCharge4g = itemView.findViewById(com.tg.app.R.id.goCharge);
            smallServiceStatusLayout = itemView.findViewById(com.tg.app.R.id.small_service_status_layout);
            stateAiGroup = itemView.findViewById(com.tg.app.R.id.stateAiGroup);
            stateAiIndicator = itemView.findViewById(com.tg.app.R.id.stateAiIndicator);
            smallServiceAi = itemView.findViewById(com.tg.app.R.id.btn_device_function_ai_small);
            smallServiceWebchat = itemView.findViewById(com.tg.app.R.id.btn_device_function_wechat_small);
            stateWebchatGroup = itemView.findViewById(com.tg.app.R.id.stateWeChatGroup);
            stateWebchatIndicator = itemView.findViewById(com.tg.app.R.id.stateWechatIndicator);
            stateCloudGroup = itemView.findViewById(com.tg.app.R.id.stateCloudGroup);
            stateCloudIndicator = itemView.findViewById(com.tg.app.R.id.stateCloudIndicator);
            smallServiceCloud = itemView.findViewById(com.tg.app.R.id.btn_device_function_cloud_small);
            cloudReceiveHint = itemView.findViewById(com.tg.app.R.id.cloudReceiveHint);
            stateWiFiCloudGroup = itemView.findViewById(com.tg.app.R.id.stateWiFiCloudGroup);
            stateWiFiCloudIndicator = itemView.findViewById(com.tg.app.R.id.btn_device_function_wifi_small);
            tvWiFiCloud = itemView.findViewById(com.tg.app.R.id.wifiReceiveHint);
            //4g
            state4GGroup = itemView.findViewById(com.tg.app.R.id.state4GGroup);
            state4GIndicator = itemView.findViewById(com.tg.app.R.id.state4GIndicator);
            smallService4G = itemView.findViewById(com.tg.app.R.id.btn_device_function_4g_small);
            //车机
            stateCarGroup = itemView.findViewById(com.tg.app.R.id.stateCarGroup);
            stateCarIndicator = itemView.findViewById(com.tg.app.R.id.stateCarIndicator);
            smallServiceCar = itemView.findViewById(com.tg.app.R.id.btn_device_function_car_small);
            //预览图部分
            previewlayout = itemView.findViewById(com.tg.app.R.id.previewlayout);
            maskView = itemView.findViewById(com.tg.app.R.id.mask_view);
            selIvPreview = itemView.findViewById(com.tg.app.R.id.previewiv);
            // Captures the layout's scale type so binds can restore it after a spliced preview
            // switched to CENTER_CROP.
            defaultPreviewScaleType = selIvPreview.getScaleType();
            ivStatus = itemView.findViewById(com.tg.app.R.id.statusiv);
            tvOffline = itemView.findViewById(com.tg.app.R.id.offlinetv);
            tvDeviceName = itemView.findViewById(com.tg.app.R.id.devicenametv);
            llUpgradeLayout = itemView.findViewById(com.tg.app.R.id.ll_device_item_upgrade);
            upgradeLayout = itemView.findViewById(com.tg.app.R.id.upgradeLayout);
            ivUpgradeIcon = itemView.findViewById(com.tg.app.R.id.iv_device_item_upgrade);
            tvUpgradeSure = itemView.findViewById(com.tg.app.R.id.tv_device_item_upgrade_sure);
            tvUpgradeStatus = itemView.findViewById(com.tg.app.R.id.tv_device_item_upgrade);
            progressBar = itemView.findViewById(com.tg.app.R.id.progress_bar);
            //car function
            relCarFunction = itemView.findViewById(com.tg.app.R.id.rel_device_car_function);
            ivMore = itemView.findViewById(com.tg.app.R.id.btn_device_list_item_more);
            carLocal = itemView.findViewById(com.tg.app.R.id.btn_device_item_car_local);
            carNet = itemView.findViewById(com.tg.app.R.id.btn_device_item_car_connect_network);
            //电量部分
            ivLowBattery = itemView.findViewById(com.tg.app.R.id.device_item_low_battery);
            lineLowBattery = itemView.findViewById(com.tg.app.R.id.device_item_low_battery_line);
            tvDeviceCameraQuantity = itemView.findViewById(com.tg.app.R.id.device_item_camera_quantity);
            ivLowBattery.setVisibility(showBatteryLayout ? View.VISIBLE : View.GONE);
            if (lineLowBattery != null) {
                lineLowBattery.setVisibility(showBatteryLayout ? View.VISIBLE : View.GONE);
            }
            // setting
            settingIv = itemView.findViewById(com.tg.app.R.id.btn_device_list_item_setting);
            //lock bell
            tvDevicePassive = itemView.findViewById(com.tg.app.R.id.tv_device_item_passive);
            hibernateCountdownView = itemView.findViewById(com.tg.app.R.id.hibernate_countdown);

            //客服
            rlCustomer = itemView.findViewById(com.tg.app.R.id.rl_custom_list_item_icon);
            dotTextView = itemView.findViewById(com.tg.app.R.id.custom_list_item_dot_view);

            //4g 信息
            ll4GService = itemView.findViewById(com.tg.app.R.id.ll_4g_device);
            tvDetails = itemView.findViewById(com.tg.app.R.id.tv_4g_device);
            lifetimeTraffic = itemView.findViewById(com.tg.app.R.id.iv_lifetime_traffic);

            upgradeLayoutPlaceHolder = itemView.findViewById(com.tg.app.R.id.upgradeLayoutPlaceHolder);

            if (isCardTvMode) {
                // In tv mode the preview is 16:9 of the screen width less 100 dp, plus 20 dp. At
                // 1080 px and density 3: (1080 - 300) * 9 / 16 = 438, plus 60 gives 498 px.
                int realHeight = (UIUtil.getScreenWidth(itemView.getContext()) - DimenUtil.dp2px(itemView.getContext(), 100)) * 9 / 16 + DimenUtil.dp2px(itemView.getContext(), 20);
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) previewlayout.getLayoutParams();
                ll.height = realHeight;
                previewlayout.setLayoutParams(ll);
            } else {
                try {
                    int screenWidth = UIUtil.getScreenWidth(itemView.getContext()) - DimenUtil.dp2px(itemView.getContext(), 20);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewlayout.getLayoutParams();
                    // In list mode the preview is 16:9 of the screen width less 20 dp. At 1080 px
                    // and density 3: 1020 * 9 / 16 = 573 px. Any failure keeps the layout's own
                    // height.
                    params.height = screenWidth * 9 / 16;
                    previewlayout.setLayoutParams(params);
                } catch (Throwable e) {
                }
            }
        }


        /**
         * Static bridges used by onViewHolderBind to call the holder's instance binders.
         */
        public static void bindServiceStatus(DeviceViewHolder holder, DeviceItem deviceItem) {
            holder.bindServiceIcons(deviceItem);
        }

        public static void bindUpgrade(DeviceViewHolder holder, DeviceItem deviceItem, FirmwareUpgrade upgradingItem, int position) {
            holder.bindUpgradeState(deviceItem, upgradingItem, position);
        }

        /**
         * Without a record, the panel shows the new-version offer when upgradeStatus is 3 and the
         * device is online. With a record but the device offline, the record is deleted and the
         * panel hidden. With a record and the device online, the panel shows. The card's controls
         * are locked while an online device is offered an upgrade or is upgrading.
         */
        public final void bindUpgradeState(DeviceItem item, FirmwareUpgrade upgradingItem, @SuppressLint("RecyclerView") int position) {
            if (item == null) {
                return;
            }
            if (upgradingItem == null) {
                // 有新版本可用
                ivUpgradeIcon.setImageResource(R.drawable.ic_upgrade);
                tvUpgradeStatus.setText(R.string.new_versino_coming);
                tvUpgradeSure.setText(R.string.upgrade);
                ViewUtils.setVisibleOrGone(upgradeLayout, item.upgradeStatus == 3 && item.isOnline());
            } else if (!item.isOnline()) {
                ViewUtils.changeClickable(ivMore, true);
                ViewUtils.changeClickable(selIvPreview, true);
                ViewUtils.changeClickable(carLocal, true);
                ViewUtils.changeClickable(carNet, true);
                ViewUtils.changeClickable(tvDeviceName, true);
                Box<FirmwareUpgrade> firmwareUpgradeBox1 = ObjectBoxUtil.getFirmwareUpgrade();
                if (firmwareUpgradeBox1 != null) {
                    // A device that goes offline during an upgrade loses its stored record, so its
                    // next bind takes the normal path.
                    firmwareUpgradeBox1.query().equal(FirmwareUpgrade_.deviceId, item.id).build().remove();
                    TGLog.d(TAG4, "UpgradeService.UPGRADE_SUCCESS remove3");
                }
                // 是否显示升级中的布局
                ViewUtils.setVisibleOrGone(upgradeLayout, false);
            } else {
                // 是否显示升级中的布局
                ViewUtils.setVisibleOrGone(upgradeLayout, true);
            }
            if (item.upgradeStatus == 3 && item.isOnline() || upgradingItem != null && item.isOnline()) {
                ViewUtils.changeClickable(ivMore, false);
                ViewUtils.changeClickable(selIvPreview, false);
                ViewUtils.changeClickable(carLocal, false);
                ViewUtils.changeClickable(carNet, false);
                ViewUtils.changeClickable(tvDeviceName, false);
            } else {
                ViewUtils.changeClickable(ivMore, true);
                ViewUtils.changeClickable(selIvPreview, true);
                ViewUtils.changeClickable(carLocal, true);
                ViewUtils.changeClickable(carNet, true);
                ViewUtils.changeClickable(tvDeviceName, true);
            }
            if (tvUpgradeSure != null) {
                // The listener captures this bind's record and position, and is replaced on every
                // bind.
                tvUpgradeSure.setOnClickListener(v -> onUpgradeSureClick(upgradingItem, item, position, v));
            }
        }

        public final void onUpgradeSureClick(FirmwareUpgrade upgradingItem, DeviceItem item, int position, View v) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "tvUpgradeSure click= ");
            // Confirming a finished upgrade (status 10), or a flagged upgrade whose upgradeStatus
            // is not 3, dismisses the panel. This deletes the record, unlocks the controls, sets
            // upgradeStatus to 0, rebinds the row and calls onUpdate. Any other case opens the
            // device update screen.
            if (upgradingItem != null &&
                    (upgradingItem.status == 10 ||
                            (item.is_upgrade == 1 && item.upgradeStatus != 3))
            ) {
                ViewUtils.setVisibleOrGone(upgradeLayout, false);
                Box<FirmwareUpgrade> firmwareUpgradeBox = ObjectBoxUtil.getFirmwareUpgrade();
                if (firmwareUpgradeBox != null) {
                    firmwareUpgradeBox.query().equal(FirmwareUpgrade_.deviceId, item.id).build().remove();
                    TGLog.d(TAG4, "UpgradeService.UPGRADE_SUCCESS remove2");
                }
                ViewUtils.changeClickable(ivMore, true);
                ViewUtils.changeClickable(selIvPreview, true);
                ViewUtils.changeClickable(carLocal, true);
                ViewUtils.changeClickable(carNet, true);
                ViewUtils.changeClickable(tvDeviceName, true);
                item.upgradeStatus = 0;
                notifyItemChanged(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onUpdate();
                }
            } else {
                // 跳转到设备升级页面
                DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
                deviceSettingsInfo.deviceID = item.id;
                deviceSettingsInfo.uuid = item.uuid;
                deviceSettingsInfo.hasDeviceUpdate = item.is_upgrade == 1;
                deviceSettingsInfo.version = item.current_version;
                Intent mIntent = new Intent(mContext, DeviceUpdateActivity.class);
                // The update screen reads the settings info under the settings_ext_device_info
                // key.
                mIntent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                mContext.startActivity(mIntent);
            }
        }

        /**
         * 展示topRight的服务数据
         */
        public final void bindTopRightServices(DeviceItem deviceItem, List<ServiceStatusData> data) {
            // Each entry becomes a status chip with parsed colors and its own arrow flag. Taps go
            // to onServiceStatusItemClick with the original data list, so chip positions and list
            // positions match.
            List<ServiceStatusItem> t = new ArrayList<>();
            for (ServiceStatusData item : data) {
                ServiceStatusItem serviceStatusItem = new ServiceStatusItem(item.getIcon(), item.getMsg(), ColorUtils.parseColor(item.getMsgColor())
                        , ColorUtils.parseColor(item.getBgColor()), item.isRightArrowShowing(), false, null);
                t.add(serviceStatusItem);
            }
            ViewUtils.setVisibleOrGone(mHorServiceStatusList, true);
            mHorServiceStatusList.setData(t);
            mHorServiceStatusList.setOnServiceStatusClickListener((position, isCollapsed) -> {
                onServiceStatusItemClick(deviceItem, data, position, isCollapsed);
            });
        }

        /**
         * 展示设备卡片中部的服务数据
         */
        public final void bindCenterService(DeviceItem deviceItem, ServiceStatusData data) {
            // A center-position entry only makes the 4G expired layout visible.
            ViewUtils.setVisibleOrGone(m4gExpiredLayout, true);
        }

        public final void bindServiceStatusData(DeviceItem deviceItem) {
            if (deviceItem != null) {
                // Splits the device-card entries. The last center entry found wins, and top-right
                // entries keep their order. A null or empty list leaves the views as
                // hideServiceViews left them.
                List<ServiceStatusData> serviceStatusData = deviceItem.getServiceStatusDataCompat(DeviceItem.ServiceStatusSource.DEVICE_CARD);
                if (serviceStatusData != null && !serviceStatusData.isEmpty()) {
                    List<ServiceStatusData> topRightData = new ArrayList<>();
                    ServiceStatusData centerData = null;
                    for (ServiceStatusData data : serviceStatusData) {
                        if (data.onCenterPosition()) {
                            centerData = data;
                            continue;
                        }
                        if (data.onTopRightCornerPosition()) {
                            topRightData.add(data);
                        }
                    }
                    if (centerData != null) {
                        bindCenterService(deviceItem, centerData);
                    }
                    if (!topRightData.isEmpty()) {
                        bindTopRightServices(deviceItem, topRightData);
                    }
                }
            }
        }

        /**
         * @param wifiData   WiFi 云服务数据
         * @param deviceItem 设备
         */
        public final void showWiFiCloudService(ServiceStatusData wifiData, DeviceItem deviceItem) {
            // Shows the WiFi cloud chip with the entry's colors, icon and text, and 10 dp corners.
            // Tapping it opens the entry's URL.
            ViewUtils.setVisibleOrGone(true, stateWiFiCloudGroup, tvWiFiCloud, stateWiFiCloudIndicator);
            stateWiFiCloudGroup.setBackground(new DrawableCreator.Builder().setSolidColor(ColorUtils.parseColor(wifiData.getBgColor())).setCornersRadius(SizeUtils.dp2px(10)).build());
            Glide.with(stateWiFiCloudIndicator).load(wifiData.getIcon()).into(stateWiFiCloudIndicator);
            tvWiFiCloud.setText(wifiData.getMsg());
            tvWiFiCloud.setTextColor(ColorUtils.parseColor(wifiData.getMsgColor()));
            stateWiFiCloudGroup.setOnClickListener(v -> onServiceDataClick(deviceItem, wifiData, v));
        }

        public final void onServiceDataClick(DeviceItem deviceItem, ServiceStatusData wifiData, View v) {
            ActivityHelper.openCloudServicePage(mContext, deviceItem, wifiData.getUrl());
        }

        /**
         * Builds chips from the entrance icons. If the item is collapsed, a trailing chip with
         * only its arrow flag set is added and the list starts collapsed. Layouts without the
         * status list skip all of this.
         */
        public final void bindIconEntrances(DeviceItem item, List<IconEntranceBean> iconEntranceBeans) {
            if (mHorServiceStatusList == null) {
                return;
            }
            List<ServiceStatusItem> t = new ArrayList<>();
            for (IconEntranceBean iconEntranceBean : iconEntranceBeans) {
                ServiceStatusItem item1 = new ServiceStatusItem(iconEntranceBean.getIcon(), iconEntranceBean.getText()
                        , ColorUtils.parseColor(iconEntranceBean.getTextColor())
                        , ColorUtils.parseColor(iconEntranceBean.backgroundColor())
                        , false, iconEntranceBean.getCollapsed(),
                        iconEntranceBean.getBadge()
                );
                t.add(item1);
            }
            if (item.collapsed()) {
                ServiceStatusItem item1 = new ServiceStatusItem("", "", 0, 0, true, false, null);
                t.add(item1);
            }
            ViewUtils.setVisibleOrGone(mHorServiceStatusList, true);
            mHorServiceStatusList.setLayoutResId(com.tg.app.R.layout.item_horizontal_sentry_service_status);
            mHorServiceStatusList.setData(t);
            if (item.collapsed()) {
                mHorServiceStatusList.collapsedData();
                mHorServiceStatusList.changeCollapsedMode();
            }
            mHorServiceStatusList.setOnServiceStatusClickListener((position, isCollapsed) -> {
                onIconEntranceClick(item, iconEntranceBeans, position, isCollapsed);
            });
        }

        public final void onIconEntranceClick(DeviceItem deviceItem, List iconEntranceBeans,
                                         int position, boolean isCollapsed) {
            // Chip taps are ignored while the 4G service is expired. A collapsed chip tap toggles
            // the collapse instead of navigating. A foreignServiceHook is opened in the browser
            // before any chip's URL.
            if (DeviceItemHelper.is4GServiceExpired(deviceItem)) {
                return;
            }
            if (isCollapsed) {
                mHorServiceStatusList.changeCollapsedMode();
                return;
            }
            if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(mContext, deviceItem.foreignServiceHook);
                return;
            }
            IconEntranceBean serviceStatusData = (IconEntranceBean) iconEntranceBeans.get(position);
            String url = serviceStatusData.getUrl();
            SpmHelper.ServiceSpmInfo spmInfo = SpmHelper.getServiceSpmInfo(serviceStatusData, deviceItem, SpmHelper.SpmFrom.HOME);
            ActivityHelper.openCloudServicePage(mContext, deviceItem, url, spmInfo.getSpm(), spmInfo.getEventType());
        }

        public final void onServiceStatusItemClick(DeviceItem deviceItem, List data, int position, boolean isCollapsed) {
            // Same order of checks as onIconEntranceClick, without collapse handling.
            if (DeviceItemHelper.is4GServiceExpired(deviceItem)) {
                return;
            }
            if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(mContext, deviceItem.foreignServiceHook);
                return;
            }
            ServiceStatusData serviceStatusData = (ServiceStatusData) data.get(position);
            UIServiceType uiServiceType = DeviceHelper.getServiceType(deviceItem, serviceStatusData.getType());

            String url = serviceStatusData.getUrl();
            if (uiServiceType == UIServiceType.CLOUD){//在url中添加spm参数
                // Cloud-type URLs get the spm query appended before the page opens.
                url = url + "?spm=home.preview.cloudstorage";
            }
            ActivityHelper.openCloudServicePage(mContext, deviceItem, url);
        }

        public final void onPreviewClick(DeviceItem deviceItem, View v) {
            // Used by bind4GService for expired 4G: an authorization notice opens the alert, and
            // anything else is routed by the tag bind4GService set on the preview.
            if (DeviceHelper.isAuthorization(deviceItem.getDevice_notice())) {
                openAlert(deviceItem);
            } else {
                onClickNavService(v, deviceItem);
            }
        }

        /**
         * Uses the UIServiceType that a bind*Service method stored as this view's tag to find the
         * service entry and open its URL. A foreignServiceHook is opened in the browser instead.
         * An untagged view, or a type with no entry, does nothing.
         */
        public void onClickNavService(View v, DeviceItem deviceItem) {
            Object item = v.getTag();
            if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(mContext, deviceItem.foreignServiceHook);
                return;
            }
            if (item instanceof UIServiceType) {
                UIServiceType uiServiceType = (UIServiceType) item;
                ServiceStatusBean itemData = DeviceHelper.getServiceStatusBeanByUIServiceType(deviceItem, uiServiceType);
                if (itemData != null) {
                    String url = itemData.getUrl();
                    if (uiServiceType == UIServiceType.CLOUD) {//在url中添加spm参数
                        url = url + "?spm=home.preview.cloudstorage";
                    }
                    ActivityHelper.openCloudServicePage(v.getContext(), deviceItem, url);
                }
            }
        }

        public final void onExpired4GLayoutClick(DeviceItem deviceItem, View v) {
            DeviceHelper.openExpired4GServicePage(mContext, deviceItem);
        }

        public final void bindAiService(ServiceStatusBean aiService, UIServiceType type) {
            // Skipped while the 4G expired layout is visible. Trial, expired or inactive services
            // show the group with its indicator; normal or soon-to-expire ones show it without.
            if (m4gExpiredLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            int aiIcon = com.tg.app.R.drawable.ic_service_ai;
            stateAiGroup.setTag(type);
            if (aiService.isInTrial() || aiService.isExpired() || aiService.isNonactivated()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateAiGroup, stateAiIndicator);
                smallServiceAi.setImageResource(aiIcon);
            } else if (aiService.isNormal() || aiService.isAboutToExpire()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateAiGroup);
                smallServiceAi.setImageResource(aiIcon);
            }
        }

        public final void bindCarService(ServiceStatusBean carService, UIServiceType type) {
            int carIcon = com.tg.app.R.drawable.ic_service_car;
            // Trial, expired or inactive car services show the indicator; a normal one shows only
            // the icon.
            carService.getMsg();
            stateCarGroup.setTag(type);
            if (carService.isInTrial() || carService.isExpired() || carService.isNonactivated()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateCarGroup, stateCarIndicator);
                smallServiceCar.setImageResource(carIcon);
            } else if (carService.isNormal()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateCarGroup);
                smallServiceCar.setImageResource(carIcon);
            }
        }


        public final void bindLearnService(ServiceStatusBean learnService, UIServiceType type) {
            int learnIcon = com.tg.app.R.drawable.ic_service_learn;
            String message = null;
            message = learnService.getMsg();

            // The learn service shares the cloud group and its tag with the cloud and vip
            // services, so whichever is bound last decides the icon and the click target.
            stateCloudGroup.setTag(type);
            if (learnService.isInTrial() || learnService.isExpired() || learnService.isNonactivated()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateCloudGroup, stateCloudIndicator);
                smallServiceCloud.setImageResource(learnIcon);
            } else if (learnService.isNormal()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateCloudGroup);
                smallServiceCloud.setImageResource(learnIcon);
            }
        }

        public final void bind4GService(DeviceItem deviceItem, ServiceStatusBean vipService, UIServiceType type) {
            // Lifetime-traffic devices show the cloud icon, and the indicator unless the SIM level
            // is "2". Others show the expired layout and a new preview click when expired or
            // inactive, or the 4G icon when normal.
            if (DeviceHelper.isLifetimeTraffic(deviceItem)) {
                int vipIcon = com.tg.app.R.drawable.ic_service_cloud;
                state4GGroup.setTag(type);
                smallService4G.setImageResource(vipIcon);
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, state4GGroup);
                if ( null != deviceItem.getSimServerData()) {
                    boolean isShow = !Objects.equals(deviceItem.getSimServerData().level, "2");
                    ViewUtils.setVisibleOrGone((isShow), state4GIndicator);
                }
            } else {
                int vipIcon = com.tg.app.R.drawable.ic_service_4g;
                state4GGroup.setTag(type);
                if (vipService.isExpired() || vipService.isNonactivated()) {
                    ViewUtils.setVisibleOrGone(m4gExpiredLayout, true);
                    // This replaces the preview click set in onViewHolderBind, sending taps to the
                    // holder's onPreviewClick.
                    selIvPreview.setTag(type);
                    selIvPreview.setOnClickListener(v -> onPreviewClick(deviceItem, v));
                } else if (vipService.isNormal()) {
                    ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, state4GGroup);
                    smallService4G.setImageResource(vipIcon);
                }
            }
        }

        public void setup4gLayout(DeviceItem deviceItem) {
            // Runs last in onViewHolderBind. The expired layout and the clickability of the name,
            // preview and badge follow DeviceItemHelper.is4GServiceExpired alone.
            boolean isShowExpiredLayout = DeviceItemHelper.is4GServiceExpired(deviceItem);
            ViewUtils.setVisibleOrGone(isShowExpiredLayout, m4gExpiredLayout);
            if (m4gExpiredLayout != null) {
                m4gExpiredLayout.setOnClickListener(v -> {
                    onExpired4GLayoutClick(deviceItem, v);
                });
            }
            if (mGoCharge4g != null) {
                mGoCharge4g.setOnClickListener(v -> onGoCharge4gClick(deviceItem, v));
            }
            if (tvDeviceName != null) {
                tvDeviceName.setClickable(!isShowExpiredLayout);
            }
            if (selIvPreview != null) {
                selIvPreview.setClickable(!isShowExpiredLayout);
            }
            if (lifetimeTraffic != null) {
                lifetimeTraffic.setClickable(!isShowExpiredLayout);
            }
        }

        public final void onGoCharge4gClick(DeviceItem deviceItem, View v) {
            DeviceHelper.openExpired4GServicePage(mContext, deviceItem);
        }

        public final void bindCloudService(ServiceStatusBean cloudService, UIServiceType type) {
            int cloudIcon = com.tg.app.R.drawable.ic_service_cloud;
            cloudService.getMsg();
            stateCloudGroup.setTag(type);
            // The indicator is shown for expired, inactive or free-receive services but hidden
            // during a trial. The free-receive hint shows only for free-receive.
            if (cloudService.isInTrial() || cloudService.isExpired() || cloudService.isNonactivated()
                    || cloudService.isFreeReceive()) {
                ViewUtils.setVisibleOrGone(!cloudService.isInTrial(), stateCloudIndicator);
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateCloudGroup);
                smallServiceCloud.setImageResource(cloudIcon);
                ViewUtils.setVisibleOrGone(cloudService.isFreeReceive(), cloudReceiveHint);
            } else if (cloudService.isNormal()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateCloudGroup);
                smallServiceCloud.setImageResource(cloudIcon);
            }
        }

        public final void bindVipService(ServiceStatusBean vipService, UIServiceType type, DeviceItem item) {
            // Active door bells use the cloud icon for their vip service; other devices use the
            // vip icon.
            int vipIcon = DeviceHelper.isActiveDoorBellDevice(item) ? com.tg.app.R.drawable.ic_service_cloud : com.tg.app.R.drawable.ic_service_vip;
            String message = null;
            message = vipService.getMsg();
            stateCloudGroup.setTag(type);
            if (vipService.isInTrial() || vipService.isExpired() || vipService.isNonactivated()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateCloudGroup, stateCloudIndicator);
                smallServiceCloud.setImageResource(vipIcon);
            } else if (vipService.isNormal()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateCloudGroup);
                smallServiceCloud.setImageResource(vipIcon);
            }
        }

        /**
         * 绑定设备卡片的服务状态
         *
         * @param deviceData 设备
         */
        public final void bindServiceIcons(DeviceItem deviceData) {
            // All icon views are hidden first, so only services found in this bind appear.
            // Entrance icons take precedence, and simple feed devices get no service icons.
            // hideServiceViews does not include the 4G expired layout.
            hideServiceViews();
            if (deviceData.hasEntranceIcon()) {
                bindIconEntrances(deviceData, deviceData.iconEntranceBeans);
            } else if (!DeviceItemHelper.isSimpleFeedDevice(deviceData)) {
                if (deviceData.useWifiActivityServiceIcon && DeviceHelper.isWifiDevice(deviceData)) {
                    List<ServiceStatusBean> serviceStatusBeans = deviceData.serviceStatusBeans;
                    if (serviceStatusBeans != null && !serviceStatusBeans.isEmpty()) {
                        boolean isWifiCloudShow = false;
                        for (ServiceStatusBean bean : serviceStatusBeans) {
                            UIServiceType type = DeviceHelper.getServiceType(deviceData, bean.getType());
                            // The WiFi cloud chip is shown for the first cloud bean with a
                            // device-card storage entry, and the remaining beans are skipped.
                            if (isWifiCloudShow) {
                                break;
                            }
                            if (type != null && type == UIServiceType.CLOUD && bean.getConfig() != null) {
                                for (ServiceStatusData cloudServiceStatusData : bean.getConfig()) {
                                    if (cloudServiceStatusData.isDeviceCard() && StringUtils.equalsIgnoreCase(cloudServiceStatusData.getType(), "CLOUD_SERVICE_STORAGE")) {
                                        showWiFiCloudService(cloudServiceStatusData, deviceData);
                                        isWifiCloudShow = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Devices with useServiceIcon use the card status data. Otherwise each bean is
                // sent to the binder for its type, and a type that cannot be resolved stops
                // processing the rest of the beans.
                if (deviceData.useServiceIcon) {
                    bindServiceStatusData(deviceData);
                } else {
                    List<ServiceStatusBean> serviceStatusBeans = deviceData.serviceStatusBeans;
                    if (serviceStatusBeans != null && !serviceStatusBeans.isEmpty()) {
                        for (ServiceStatusBean bean : serviceStatusBeans) {
                            UIServiceType type = DeviceHelper.getServiceType(deviceData, bean.getType());
                            if (type != null) {
                                if (type == UIServiceType.UNLIMITED_VIEWING) {
                                    // A 4G device connected over lan does not show its 4G service.
                                    if (DeviceHelper.is4GDevice(deviceData)
                                            && TextUtils.equals(deviceData.getConnectWay(), "lan")) {
                                        //4g连接方式为lan时 不展示4g服务
                                        continue;
                                    } else {
                                        bind4GService(deviceData, bean, type);
                                    }
                                } else if (type == UIServiceType.WXVOIP) {
                                    bindWxVoipService(bean, deviceData);
                                } else if (type == UIServiceType.AI) {
                                    bindAiService(bean, type);
                                } else if (type == UIServiceType.CLOUD) {
                                    bindCloudService(bean, type);
                                } else if (type == UIServiceType.LEARN) {
                                    bindLearnService(bean, type);
                                } else if (type == UIServiceType.VIP) {
                                    bindVipService(bean, type, deviceData);
                                } else if (type == UIServiceType.CAR) {
                                    bindCarService(bean, type);
                                }
                            } else {
                                return;
                            }
                        }
                    }
                }
            }
        }

        public final void bindWxVoipService(ServiceStatusBean carService, DeviceItem deviceData) {
            // Skipped while the 4G expired layout is visible. The indicator shows only for trial,
            // expired or inactive services.
            if (m4gExpiredLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (carService.isInTrial() || carService.isExpired() || carService.isNonactivated()) {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateWebchatGroup, smallServiceWebchat, stateWebchatIndicator);
            } else {
                ViewUtils.setVisibleOrGone(true, smallServiceStatusLayout, stateWebchatGroup, smallServiceWebchat);
            }
        }

        public final void hideServiceViews() {
            // Every view that a service binder can make visible, except the expired layout.
            View hideIcon[] = new View[]{mHorServiceStatusList, smallServiceStatusLayout, stateWebchatGroup,
                    smallServiceWebchat, stateWebchatIndicator, state4GGroup, stateAiGroup, stateCarGroup, stateCloudGroup,
                    state4GIndicator, stateAiIndicator, stateWiFiCloudGroup, stateWiFiCloudIndicator, tvWiFiCloud,
                    stateCarIndicator, stateCloudIndicator, cloudReceiveHint};
            ViewUtils.setVisibleOrGone(false, hideIcon);
        }

    }

    /**
     * Adds the message list and its empty view to the device card. It always starts with the
     * battery views hidden.
     */
    public class DoorbellViewHolder extends DeviceViewHolder {
        public RecyclerView doorbellEventList;
        public View doorbellEmptyView;

        public DoorbellViewHolder(View itemView) {
            super(itemView, false);
            doorbellEventList = itemView.findViewById(com.tg.app.R.id.device_list_doorbell_event);
            doorbellEmptyView = itemView.findViewById(com.tg.app.R.id.device_list_doorbell_empty);
        }
    }
}
