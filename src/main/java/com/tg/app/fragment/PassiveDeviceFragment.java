/*
 * Shows a day's event messages for one device in a pull-to-refresh list and lets the user open
 * each one. Loading fetches the device's message filter types, then requests pages of messages for
 * the selected day into the shared lampEventMessageBeanList, with page as the shared page counter.
 * A selected message goes one of two ways. If is_pay is 1 it is played in the player, and its
 * event is queried first when it lacks an ossid or a time span. Otherwise its image path is
 * expanded into a list of image names, a preview is shown, and each image is downloaded in turn
 * through OssImageMgr into a banner that the download button can save to the gallery. mPosition
 * and lampEventReplayMessageBean record the current selection, and imageMgr holds the one active
 * download chain, which cancelImageDownload tears down.
 */
package com.tg.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.oss.OnGetOssResultCallback;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.xbanner.XBanner;
import com.tg.app.R;
import com.tg.app.adapter.DoorBellEventAdapter;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.BannerHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.VideoEventHelper;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.network.socket.http.TGHttp;
import com.tg.oss.OssImageMgr;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passive device
 */
public class PassiveDeviceFragment extends VideoBaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    /**
     * Kept as a string because it goes straight into the String-to-String request parameter map as
     * the limit field.
     */
    public static final String PAGE_LIMIT = "30";
    /**
     * Holds the filter types from the last successful filter request, so refresh and load-more
     * reuse them. Before the first success it is empty, not null, so the message request still
     * sends an empty message_type list.
     */
    public final List<String> messageTypes = new ArrayList<>();
    public DoorBellEventAdapter eventAdapter;
    public SelectableRoundedImageView previewImage;
    public RelativeLayout studyInfoLayout;
    /**
     * Stored by loadMessageFilter so that onRefresh and onLoadMore query the same day the user
     * last picked.
     */
    public String selectedDate;
    public final BannerHelper bannerHelper = new BannerHelper();
    /**
     * Null whenever no image download is running; cancelImageDownload destroys and clears it.
     */
    public OssImageMgr imageMgr;
    public TextView downloadButton;

    public static PassiveDeviceFragment newInstance(DeviceItem deviceItem, int displayMode) {
        PassiveDeviceFragment fragment = new PassiveDeviceFragment();
        // newBundle comes from the superclass and packs the device and display mode into the
        // fragment arguments.
        Bundle args = newBundle(deviceItem, displayMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getRecordList(long deviceId, String date, boolean reset) {
        // reset is passed on as isMessageShow; false auto-selects the first message once loaded.
        // The filter types are fetched before the messages. A day's list starts at its first page.
        page = 1;
        loadMessageFilter(mDeviceItem.uuid, deviceId, date, reset);
    }

    @Override
    public boolean hasServer(DeviceItem deviceItem) {
        // True only when server data exists and is not built in. A device with built-in server
        // data counts as having no server, so the study info layout stays visible for it.
        return deviceItem != null && deviceItem.server_data != null && !deviceItem.server_data.built_in;
    }

    @Override
    public void updateServiceUI() {
        // The view update is posted to the UI thread so this can be called from any thread. The
        // null check covers calls made before initView has bound the layout.
        TGThreadPool.executeOnUiThread(() -> {
            if (studyInfoLayout != null) {
                studyInfoLayout.setVisibility(hasServer(mDeviceItem) ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        XBanner banner = view.findViewById(R.id.banner);
        bannerHelper.setBanner(banner);
        // The error view's button and the study info layout both open the VIP service page.
        acCameraShowErrorView.setButOnClickListener(this::onFullScreenButtonClick);
        mDateRecyclerView = view.findViewById(R.id.date_recycler_view);
        studyInfoLayout = view.findViewById(R.id.study_info);
        studyInfoLayout.setOnClickListener(this::onPauseButtonClick);
        studyInfoLayout.setVisibility(hasServer(mDeviceItem) ? View.GONE : View.VISIBLE);
        downloadButton = view.findViewById(R.id.btn_lamp_player_download);
        // The download button's handler is onBackToolbarClick, which saves the current message's
        // image.
        downloadButton.setOnClickListener(this::onBackToolbarClick);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The adapter shares the same list object that handleMessages clears and refills, so
        // notifyDataSetChanged is enough to show new data.
        eventAdapter = new DoorBellEventAdapter(getContext(), lampEventMessageBeanList);
        pullLoadMoreRecyclerView = view.findViewById(R.id.pull_message_recycler_view);
        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setAdapter(eventAdapter);
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
        emptyDataLayout = view.findViewById(R.id.no_user_linearlayout);

        previewImage = view.findViewById(R.id.previewiv);
        // Tapping an entry goes through onMessageSelected, the same path used to auto-select the
        // first message after a load.
        eventAdapter.setListener(this::onMessageSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is discarded; only the inflated door bell message layout is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_door_bell_message, container, false);
        // initView runs first because it assigns pullLoadMoreRecyclerView, the adapter and the
        // other views that the next calls use.
        initView(view);
        setListener();
        initData();
        // The list starts in its refreshing state until the first message request completes and
        // calls setPullLoadMoreCompleted.
        pullLoadMoreRecyclerView.setRefreshing(true);
        initCalendarView(view);
        return view;
    }

    @Override
    public boolean isValidClick() {
        // With no server data at all, a click is never valid, whatever the UI shows.
        if (!hasServiceData(mDeviceItem)) {
            return false;
        }
        if (acCameraShowErrorView.getVisibility() == View.VISIBLE) {
            String errorText = acCameraShowErrorView.getText();
            String emptyText = ResourcesUtil.getString(com.welveto.custom.R.string.message_empty);
            String emptyMessagesText = ResourcesUtil.getString(com.welveto.custom.R.string.select_message_view);
            // 暂无消息或未选择消息时禁止全屏
            if (lampEventMessageBeanList.size() == 0) {
                // With an empty list, a click is refused only when the error text is the
                // empty-message string. With messages loaded it is refused only when the text is
                // the select-a-message hint. Matching ignores case.
                return !StringUtils.equalsIgnoreCase(errorText, emptyText);
            } else {
                return !StringUtils.equalsIgnoreCase(errorText, emptyMessagesText);
            }
        }

        // replay失效或者过期 禁止全屏
        if (relativeLayout.getVisibility() == View.VISIBLE && textView.getVisibility() == View.VISIBLE) {
            String needReplay = textView.getText().toString();
            String expiredMessage = ResourcesUtil.getString(com.welveto.custom.R.string.message_play_replay);
            return !StringUtils.equalsIgnoreCase(needReplay, expiredMessage);
        }

        return true;
    }

    public final boolean hasServiceData(DeviceItem deviceItem) {
        // Looser than hasServer: any server data counts, built in or not.
        return deviceItem != null && deviceItem.server_data != null;
    }

    @Override
    public void onClick(View v) {
        // Open study assistant service page
        DeviceHelper.openStudyAssistantService(mDeviceItem, getActivity());
    }

    // Open vip service page
    private void onFullScreenButtonClick(View view) {
        ActivityHelper.openVIPService(getActivity(), mDeviceItem);
    }

    // Open vip service page
    private void onPauseButtonClick(View view) {
        ActivityHelper.openVIPService(getActivity(), mDeviceItem);
    }

    private void onBackToolbarClick(View view) {
        // The last played or selected message is preferred. Otherwise the bean at mPosition is
        // used, if mPosition is in range. With neither, the click does nothing.
        LampEventMessageBean playMessageBean = null;
        if (lampEventReplayMessageBean != null) {
            playMessageBean = lampEventReplayMessageBean;
        } else {
            if (mPosition > -1 && mPosition < lampEventMessageBeanList.size()) {
                playMessageBean = lampEventMessageBeanList.get(mPosition);
            }
        }
        if (playMessageBean == null) {
            return;
        }

        // download valid only if imageCount > 0
        if (playMessageBean.is_pay == 0 && playMessageBean.image_count > 0) {
            // The banner's current item index decides which downloaded image is saved when the
            // message has several.
            checkStoragePermissionAndSave(getActivity(), bannerHelper.getBannerCurrentItem(), playMessageBean);
        }
    }

    public final void checkStoragePermissionAndSave(Context context, int index, LampEventMessageBean playMessageBean) {
        String noPermissionMessage = ResourcesUtil.getString(com.welveto.custom.R.string.no_permission_to_work_with_image);
        String rejectHint = ResourcesUtil.getString(com.welveto.custom.R.string.enable_permission_storage);
        // Saving runs only from the permission granted callback. The two strings are the messages
        // PermissionUtil shows when storage permission is missing or refused.
        new PermissionUtil(getActivity())
                .checkLegacyStoragePermission(() -> {
                    saveImageAfterPermission(context, index, playMessageBean);
                }, noPermissionMessage, rejectHint);
    }

    public final void saveImageAfterPermission(Context context, int index, LampEventMessageBean playMessageBean) {
        saveImageToAlbum(context, index, playMessageBean);
    }

    public final void saveImageToAlbum(Context context, int index, LampEventMessageBean playMessageBean) {
        // The target is the DCIM folder at the root of external storage.
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
        if (playMessageBean.image_count == 1) {
            // A single-image message is saved from its remote image path. Multi-image messages use
            // the local file the banner already downloaded at index.
            ImageUtils.saveImage(getActivity(), playMessageBean.getImage_path());
        } else {
            String imagePath = bannerHelper.getImagePath(index);
            File srcFile = new File(imagePath);
            File dstFile = new File(path);
            FileUtil.moveData(srcFile, dstFile, true);
            // A media scanner broadcast for the DCIM directory makes the moved file visible to
            // gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);// notify to update gallery UI
        }
        // The success toast is shown after either branch.
        TGToast.showToast(com.welveto.custom.R.string.txt_image_download_succuss);
    }

    @Override
    public void reToolbarHide() {
        TGLog.d("EVENT_PLAY_TOOBAR_HIDE2");
        // Removing pending message 1 before posting it again with a 3000 ms delay means repeated
        // calls restart the countdown instead of queuing several.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void setupSurfaceView(int state) {
        super.setupSurfaceView(state);
        // Devices with a server never show the study info layout, so its visibility changes with
        // state only when hasServer is false. State 2 hides it and any other state shows it.
        if (!hasServer(mDeviceItem)) {
            studyInfoLayout.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        TGLog.i("LampVideoTabFragment", "[onRefresh]");
        // Resetting to page 1 makes handleMessages clear the list before adding the new results.
        // isMessageShow is true, so nothing is auto-selected.
        page = 1;
        loadMessages(messageTypes, mDeviceItem.id, selectedDate, true);
    }

    @Override
    public void onLoadMore() {
        TGLog.i("LampVideoTabFragment", "[onLoadMore]");
        // page is not reset here, so the next page is requested and appended. handleMessages
        // increments page only after a page that contains items.
        loadMessages(messageTypes, mDeviceItem.id, selectedDate, true);
    }

    @Override
    public void onItemClick(int position, long timeStamp, boolean error) {
        super.onItemClick(position, timeStamp, error);
        // Image mode is switched off (preview, banner and download button hidden) before the
        // player is shown.
        previewImage.setVisibility(View.GONE);
        bannerHelper.showBanner(false);
        downloadButton.setVisibility(View.GONE);
        mPlayerView.setVisibility(View.VISIBLE);
        // When error is true or position is out of range, the bean falls back to the last played
        // message, and mPosition and the adapter selection stay unchanged.
        LampEventMessageBean bean = lampEventReplayMessageBean;
        if (!error) {
            if (lampEventMessageBeanList.size() > position && position > -1) {
                mPosition = position;
                bean = lampEventMessageBeanList.get(position);
                lampEventReplayMessageBean = bean;
                eventAdapter.setSelected(position);
            }
        }
        if (null != bean && !StringUtils.isEmpty(bean.ossid)) {
            // A timeStamp of 0 starts playback at the beginning. Otherwise the offset is timeStamp
            // plus a value DateUtil derives from start_ts minus 5000 ms.
            if (timeStamp == 0) {
                bean.startTime = 0;
            } else {
                long disv = DateUtil.getTimestampFiveSec(bean.start_ts - 5 * 1000);//the difference of the start time period minus five seconds
                bean.startTime = timeStamp + disv;
            }
            fillPage(bean);
        }
        // mediaSyncStart is called even when no bean had an ossid and nothing was filled.
        mPlayerView.getPlayerView().mediaSyncStart();
    }

    /**
     * @param types         message types to filter by
     * @param deviceId      device id
     * @param dateStr       date
     * @param isMessageShow if false, select the first message
     */
    public final void loadMessages(final List<String> types, final long deviceId, final String dateStr, final boolean isMessageShow) {
        // The parameters are built as strings, then converted to JSON below so that message_type
        // can be added as a list.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceId));
        String nowDate = DateUtil.getTodayDate();
        long start_timestamp = 0;
        long end_timestamp = 0;
        // Any date string other than the localized today label gives the whole day, from 00:00:00
        // to 23:59:59, a span of 86399 seconds. Today runs from its midnight up to the current
        // time. All values are whole seconds from millisecond times divided by 1000.
        if (!TextUtils.equals(dateStr, safetyGetResources().getString(com.welveto.custom.R.string.playback_today))) { // select specific date
            start_timestamp = DateUtil.get2MillisYMDHHMMSS(dateStr + " 00:00:00") / 1000;
            end_timestamp = DateUtil.get2MillisYMDHHMMSS(dateStr + " 23:59:59") / 1000;
        } else { // select today
            start_timestamp = DateUtil.get2MillisYMDHHMMSS(nowDate + " 00:00:00") / 1000;
            end_timestamp = System.currentTimeMillis() / 1000;
        }
        params.put("start_timestamp", String.valueOf(start_timestamp));
        params.put("end_timestamp", String.valueOf(end_timestamp));
        params.put("page", String.valueOf(page));
        params.put("limit", PAGE_LIMIT);

        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(params));
        // Null types, as used after a failed filter request, leave message_type out entirely, so
        // no type filter is applied.
        if (types != null) {
            jsonObject.put("message_type", types);
        }
        TGLog.i("LampVideoTabFragment", "[getMessage] params = " + jsonObject);
        // The request is made through DoorBellHelper. The success callback posts back to the UI
        // thread, because handleMessages touches views and the shared list.
        DoorBellHelper.getMessageVisitorList(jsonObject, new DoorBellHelper.MessageListener<MessageDataBean>() { //request message list
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onSuccess(MessageDataBean messageDataBean) {
                TGThreadPool.executeOnUiThread(() -> handleMessages(messageDataBean, isMessageShow));
            }

            /**
             * handle message bean
             * @param isMessageShow if false, select the first message
             * @param messageDataBean messageDataBean
             */
            public final void handleMessages(MessageDataBean messageDataBean, boolean isMessageShow) {
                TGLog.i("LampVideoTabFragment", "[getMessage] onSuccess : content = " + messageDataBean);
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // Page 1 replaces the list and later pages append to it. Clearing happens before
                // the null or empty check, so an empty first page leaves the list empty.
                if (page == 1) {
                    lampEventMessageBeanList.clear();
                }
                if (messageDataBean != null && messageDataBean.getItems() != null && messageDataBean.getItems().size() > 0) {
                    TGLog.i("LampVideoTabFragment", "[getMessage] onSuccess :    item = " + messageDataBean.getItems().size());
                    for (MessageDataBean.ItemsBean item : messageDataBean.getItems()) {
                        TGLog.i("LampVideoTabFragment", "[getMessage] onSuccess :     ------ item = " + item);
                        LampEventMessageBean doorBellEventMessageBean = new LampEventMessageBean();
                        // The image oss id is preferred, and the plain oss id is used when it is
                        // null or empty.
                        doorBellEventMessageBean.ossid = item.getOssIdImage() != null && !item.getOssIdImage().isEmpty() ? item.getOssIdImage() : item.getOssId();
                        doorBellEventMessageBean.image = true;
                        String path = item.getImage_path();
                        if (!StringUtils.isEmpty(path)) {
                            doorBellEventMessageBean.start_image_path = path;
                        }
                        doorBellEventMessageBean.is_pay = item.getIsPay();
                        doorBellEventMessageBean.end_image_path = item.getImage_path();
                        // start_time and end_time are parsed from the yyyy-MM-dd HH:mm:ss format
                        // into milliseconds. show_start_ts keeps the list's start time, while
                        // queryVideoEvent may later overwrite start_ts.
                        doorBellEventMessageBean.show_start_ts = doorBellEventMessageBean.start_ts = DateUtil.string2Millis(item.getStart_time(), "yyyy-MM-dd HH:mm:ss");
                        doorBellEventMessageBean.end_ts = DateUtil.string2Millis(item.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                        TGLog.i("LampVideoTabFragment", "start_ts : " + doorBellEventMessageBean.start_ts + ", end_ts = " + doorBellEventMessageBean.end_ts);
                        doorBellEventMessageBean.tag_msg = item.getTagMsg();
                        doorBellEventMessageBean.tag_name = item.getTagName();
                        doorBellEventMessageBean.tag_icon = item.getTag_icon();
                        doorBellEventMessageBean.uuid = mDeviceItem.uuid;
                        lampEventMessageBeanList.add(doorBellEventMessageBean);
                    }

                    pullLoadMoreRecyclerView.setVisibility(View.VISIBLE);
                    if (page == 1 && lampEventMessageBeanList.size() == 0) {
                        emptyDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyDataLayout.setVisibility(View.GONE);
                    }
                    // page advances only when items arrived, so an empty page makes the next
                    // load-more ask for the same page again.
                    page++;

                    // false, which comes only through getRecordList, opens the first message.
                    // true, from refresh, load-more or getRecordList, clears the selection and
                    // shows the select-a-message hint.
                    if (!isMessageShow) {
                        onMessageSelected(0);
                    } else {
                        mPosition = -1;
                        eventAdapter.setSelected(mPosition);
                        // show the select message hint
                        setErrorText(ResourcesUtil.getString(com.welveto.custom.R.string.select_message_view));
                    }
                }
                // Checked after either branch, so it also covers a null or empty first page. For
                // isMessageShow false the full error view is shown. For true only its text
                // changes, and setErrorText does that only while the error view is visible.
                if (lampEventMessageBeanList.size() == 0) {
                    pullLoadMoreRecyclerView.setVisibility(View.GONE);
                    emptyDataLayout.setVisibility(View.VISIBLE);
                    // show the empty message hint
                    if (!isMessageShow) {
                        showErrorView();
                    } else {
                        mPosition = -1;
                        eventAdapter.setSelected(mPosition);
                        setErrorText(ResourcesUtil.getString(com.welveto.custom.R.string.message_empty));
                    }
                }
                eventAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * request message filter list uuid for visitors
     *
     * @param uuid          device uuid
     * @param deviceId      device id
     * @param dateStr       date
     * @param isMessageShow isMessageShow
     */
    public final void loadMessageFilter(String uuid, long deviceId, String dateStr, boolean isMessageShow) {
        // getRecordList has already set page to 1. This method fetches the filter types, then
        // always calls loadMessages once, whether the fetch succeeds or fails.
        TGLog.i("LampVideoTabFragment", "[getMessageFilter] params = " + uuid);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", uuid);
        // Recorded before the request so that refresh and load-more use the new date even if the
        // filter request fails.
        selectedDate = dateStr;
        TGHttp.getInstance().getVisitorMessageFilter(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<List<String>>() {
            @Override
            public void onResponseError(int code, String message) {
                super.onResponseError(code, message);
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // On either error the messages are loaded without a type filter, and messageTypes
                // keeps its previous contents.
                loadMessages(null, deviceId, dateStr, isMessageShow);
            }

            @Override
            public void onOtherError(String error) {
                super.onOtherError(error);
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                loadMessages(null, deviceId, dateStr, isMessageShow);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(List<String> messageFilters) {
                TGLog.i("LampVideoTabFragment", "[getMessageFilter] onSuccess ...");
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();

                // messageTypes is replaced, not merged, so later refresh and load-more calls send
                // exactly this list.
                messageTypes.clear();
                messageTypes.addAll(messageFilters);
                loadMessages(messageFilters, deviceId, dateStr, isMessageShow);
            }
        });
    }

    public void imageResult(List<String> allPath, LampEventMessageBean doorBellEventMessageBean) {
        // Any earlier download chain is stopped and the banner cleared before a new chain starts.
        cancelImageDownload();

        // download ALL images
        downloadImage(allPath, doorBellEventMessageBean);
    }

    /*
        p1.jpg
        p1_2-2.jpg
        p1_4-4.jpg
    */
    public final List<String> parseImagePaths(String imgPath) {
        // The query string and directories are stripped, and the file name always comes first in
        // the list. A name shaped like prefix_A-B.ext with numeric A and B also adds
        // prefix_A-i.ext for each i from B+1 to A. For example p1_4-2.jpg gives p1_4-2.jpg,
        // p1_4-3.jpg and p1_4-4.jpg, while p1.jpg or p1_4-4.jpg give only themselves.
        List<String> allImages = new ArrayList<>();
        int q = imgPath.indexOf("?");
        String sub = imgPath;
        if (q != -1) {
            sub = imgPath.substring(0, q);
        }
        String[] split = sub.split("\\/");
        String lastSeg = split[split.length - 1]; // pic name

        allImages.add(lastSeg);
        if (!StringUtils.isEmpty(lastSeg) && lastSeg.contains("_")) {
            String[] splitByDot = lastSeg.split("\\.");
            // Names with more than one dot or more than one underscore fail these length checks
            // and stay a single image.
            if (splitByDot.length == 2) {
                String leftPart = splitByDot[0];
                String[] segmentSplit = leftPart.split("_");
                if (segmentSplit.length == 2) {
                    String rightPart = segmentSplit[1];
                    if (rightPart.contains("-")) {
                        String[] splitED = rightPart.split("-");
                        if (splitED.length == 2
                                && StringUtils.isNumeric(splitED[0])
                                && StringUtils.isNumeric(splitED[1])
                        ) {
                            int start = Integer.parseInt(splitED[1]);
                            int end = Integer.parseInt(splitED[0]);
                            for (int i = start + 1; i <= end; i++) {
                                String name = String.format("%s_%s-%s.%s", segmentSplit[0], splitED[0], i, splitByDot[1]);
                                allImages.add(name);
                            }
                        }
                    }
                }
            }
        }
        return allImages;
    }

    /**
     * download all pictures list one by one
     *
     * @param allPath                  all images list
     * @param doorBellEventMessageBean doorBellEventMessageBean
     */
    public void downloadImage(List<String> allPath, LampEventMessageBean doorBellEventMessageBean) {
        TGLog.d("LampVideoTabFragment", "downloadImage2 list " + joinWithSpaces(allPath)
                + ",start_ts = " + doorBellEventMessageBean.start_ts + ",device_id = " + mDeviceItem.id
                + ", ossid = " + doorBellEventMessageBean.ossid);
        // The manager is built with the message start time, the image name list, the device id and
        // the ossid. Its callbacks drive the download chain: init fetches index 0, and every later
        // result asks for the next index.
        imageMgr = new OssImageMgr(getContext()
                , doorBellEventMessageBean.start_ts
                , allPath
                , String.valueOf(mDeviceItem.id)
                , doorBellEventMessageBean.ossid
                , new OnGetOssResultCallback() {
            @Override
            public void onOssSuccess(byte[] result, long index) {
                int realIndex = (int) index;
                // The downloaded bytes are written to a file through the manager, and that local
                // path becomes the banner entry that saveImageToAlbum later moves.
                String path = imageMgr.getSaveImageFile(getActivity(), realIndex, result);
                TGLog.d("LampVideoTabFragment", "onOssSuccess path = " + path);
                BannerHelper.EntryBean entry = new BannerHelper.EntryBean();
                entry.setUrl(path);
                bannerHelper.addData(entry);
                requestNextImage();
            }

            @Override
            public void onOssOtherError(String error) {
                TGLog.d("LampVideoTabFragment", "onOssOtherError = " + error);
                // A failed image is logged and skipped, so the chain continues and that image is
                // simply missing from the banner.
                requestNextImage();
            }

            @Override
            public void onOssFailed(String error, int code) {
                TGLog.d("LampVideoTabFragment", "onOssFailed = " + error + code);
                requestNextImage();
            }

            @Override
            public void onOssInitSuccess() {
                TGLog.d("LampVideoTabFragment", "onOssInitSuccess");
                // The banner is cleared only once the manager is ready. The null check covers a
                // cancel that happened while init was pending.
                bannerHelper.clear();
                if (imageMgr != null) {
                    imageMgr.getFile(0L);
                }
            }
        });
    }

    public final void requestNextImage() {
        // The next fetch is started first. The banner refresh is then posted to the UI thread,
        // since these callbacks may not run there.
        downloadNextImage();
        TGThreadPool.executeOnUiThread(this::refreshAfterImagesLoaded);
    }

    public final void downloadNextImage() {
        if (imageMgr != null) {
            int nextIndex = imageMgr.getNextIndex();
            // -1 from getNextIndex stops the chain.
            if (nextIndex != -1) {
                imageMgr.getFile(nextIndex);
            }
        }
    }

    public final void refreshAfterImagesLoaded() {
        if (imageMgr != null) {
            // The banner is refreshed and shown only when getIndex returns -1. Any other value
            // leaves the banner hidden while the preview stays up.
            if (imageMgr.getIndex() == -1) {
                bannerHelper.refresh();
                showBannerView();
            }
        }
    }

    public final void showErrorView() {
        // The player container stays visible because the error view is shown inside it with the
        // empty-message text. All image-mode views are hidden.
        mPlayerView.setVisibility(View.VISIBLE);
        acCameraShowErrorView.setVisibility(View.VISIBLE);
        acCameraShowErrorView.setEmptyDataText(ResourcesUtil.getString(com.welveto.custom.R.string.message_empty));
        relToolbar.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.GONE);
        TGLog.d("autoCameraLoading5");
        llPlayerIcon.setVisibility(View.GONE);
        TGLog.d("PassiveDeviceFragment", "showBanner3");
        // A zero-length animation resets the toolbar's position and opacity at once, and clearing
        // the listener stops an earlier animation listener from acting on it.
        relToolbar.animate().translationY(0).alpha(1.0f).setDuration(0).setListener(null).start();
        bannerHelper.showBanner(false);
        downloadButton.setVisibility(View.GONE);
        lampPlayerProgressView.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }

    public final String joinWithSpaces(List<String> strings) {
        StringBuilder sb = new StringBuilder();
        // Each element is followed by one space, so ["a", "b"] gives "a b " with a trailing space.
        // This is used only for the log line.
        for (String s : strings) {
            sb.append(s).append(" ");
        }
        return sb.toString();
    }

    // update the error text while the error view is shown
    public final void setErrorText(String text) {
        if (acCameraShowErrorView != null) {
            if (acCameraShowErrorView.getVisibility() == View.VISIBLE) {
                acCameraShowErrorView.setEmptyDataText(text);
            }
        }
    }

    public final void onMessageSelected(int position) {
        // Playback state and any image download are torn down before any bounds check, so an
        // out-of-range position still stops the current content.
        clearPlayerData();
        cancelImageDownload();
        if (position > -1 && position < lampEventMessageBeanList.size()) {
            LampEventMessageBean doorBellEventMessageBean = lampEventMessageBeanList.get(position);
            relativeLayout.setVisibility(View.GONE);
            TGLog.d("autoCameraLoading6");
            if (doorBellEventMessageBean != null) {
                if (doorBellEventMessageBean.is_pay == 1) {
                    // paid message: play the event video, querying the event first if needed
                    if (!StringUtils.isEmpty(doorBellEventMessageBean.ossid) && (doorBellEventMessageBean.start_ts != doorBellEventMessageBean.end_ts)) {
                        onItemClick(position, 0, false);
                    } else {
                        queryVideoEvent(mDeviceItem.id, position);
                    }
                } else {
                    // free message: show the event images
                    mPosition = position;
                    eventAdapter.setSelected(position);
                    String imgPath = doorBellEventMessageBean.getImage_path();
                    mPlayerView.setVisibility(View.GONE);
                    // parseImagePaths always returns at least the file name itself, so image_count
                    // is at least 1 here and the download button's image_count check passes.
                    List<String> allImags = parseImagePaths(imgPath);
                    TGLog.d("path = " + imgPath);

                    //init
                    clearPlayerData();
                    mPlayerFinished = false;
                    mPlayerStarted = false;
                    relativeLayout.setVisibility(View.GONE);
                    TGLog.d("autoCameraLoading7");
                    mPlayerView.getPlayerView().mediaSyncStart();
                    doorBellEventMessageBean.image_count = allImags.size();
                    // Storing the bean here makes the download button and onItemClick fall back to
                    // this message.
                    lampEventReplayMessageBean = doorBellEventMessageBean;
                    // With several images, the first one is previewed while all of them download
                    // into the banner. A single image is only previewed, and saveImageToAlbum
                    // saves it straight from its path.
                    if (allImags.size() > 1) {
                        showImagePreview(imgPath);
                        imageResult(allImags, doorBellEventMessageBean);
                    } else {
                        if (!StringUtils.isEmpty(imgPath)) {
                            showImagePreview(imgPath);
                        }
                    }
                }
            }
        }
    }

    public final void showImagePreview(String imgPath) {
        bannerHelper.showBanner(false);
        lampPlayerProgressView.setVisibility(View.GONE);
        acCameraShowErrorView.setVisibility(View.GONE);
        llPlayerIcon.setVisibility(View.GONE);
        TGLog.d("PassiveDeviceFragment", "showBanner2");
        relToolbar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        relToolbar.animate().translationY(0).alpha(1.0f).setDuration(0).setListener(null).start();

        // The preview view is not made visible until the load callback reports a bitmap.
        // onPreviewLoaded posts that to the UI thread.
        ImageUtils.loadImage(getContext(), previewImage, imgPath
                , false, false,
                bitmap -> onPreviewLoaded(bitmap));
    }

    public final void showPreview() {
        previewImage.setVisibility(View.VISIBLE);
    }

    public final void hidePreview() {
        previewImage.setVisibility(View.GONE);
    }

    public final void onPreviewLoaded(Bitmap bitmap) {
        TGThreadPool.executeOnUiThread(this::showPreview);
    }

    public final void showBannerView() {
        // The banner is rebuilt from the entries added during the download chain before it is
        // shown.
        bannerHelper.initBanner(getActivity());
        bannerHelper.showBanner(true);
        mPlayerView.setVisibility(View.GONE);
        relToolbar.setVisibility(View.VISIBLE);
        llPlayerIcon.setVisibility(View.GONE);
        TGLog.d("PassiveDeviceFragment", "showBanner1");
        downloadButton.setVisibility(View.VISIBLE);
        relToolbar.animate().translationY(0).alpha(1.0f).setDuration(0).setListener(null).start();
        lampPlayerProgressView.setVisibility(View.GONE);
        acCameraShowErrorView.setVisibility(View.GONE);
        // The preview is hidden 500 ms later, and only when the banner holds at least one image.
        // If every download failed, the preview remains the only picture.
        if (bannerHelper.getRealCount() > 0) {
            // hide the preview once the banner has images
            TGThreadPool.executeOnUiThreadDelayed(this::hidePreview, 500);
        }
    }

    public final void cancelImageDownload() {
        if (imageMgr != null) {
            // The task is cancelled before the manager is destroyed. Setting imageMgr to null
            // makes later callbacks from the old chain skip their null-guarded steps.
            imageMgr.onCancelTask();
            imageMgr.onDestroy();
            imageMgr = null;
        }
        bannerHelper.clear();
        bannerHelper.showBanner(false);
    }

    @Override
    public void onDestroyView() {
        // Downloads are stopped before the view is torn down, so callbacks do not keep filling the
        // banner after that.
        cancelImageDownload();
        super.onDestroyView();
    }

    public final void queryVideoEvent(long deviceId, int position) {
        // The bean is captured now and compared by identity in the callback, because the list may
        // be cleared or reloaded before the query returns.
        LampEventMessageBean queried = lampEventMessageBeanList.get(position);
        // The event is looked up by device id and the message start time in seconds.
        VideoEventHelper.queryVideoEvent(deviceId, queried.start_ts / 1000, new VideoEventHelper.VideoEventListener<EventMessageBean>() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onSuccess(EventMessageBean eventMessageBean) {
                TGThreadPool.executeOnUiThread(() -> {
                    if (eventMessageBean != null && position < lampEventMessageBeanList.size() && lampEventMessageBeanList.get(position) == queried) {
                        LampEventMessageBean bean = lampEventMessageBeanList.get(position);
                        // The ossid is replaced only when the event has a plain ossid, and even
                        // then the image ossid is preferred when it is present.
                        if (!StringUtils.isEmpty(eventMessageBean.getOssid()))
                            bean.ossid = eventMessageBean.getOssidImage() != null && !eventMessageBean.getOssidImage().isEmpty() ? eventMessageBean.getOssidImage() : eventMessageBean.getOssid();
                        String startTime = eventMessageBean.getStart_time();
                        String endTime = eventMessageBean.getEnd_time();
                        if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
                            // The event returns times in seconds, which are multiplied by 1000 to
                            // milliseconds. Only when both are present is the message played, from
                            // its start.
                            bean.start_ts = Long.parseLong(eventMessageBean.getStart_time()) * 1000;
                            bean.end_ts = Long.parseLong(eventMessageBean.getEnd_time()) * 1000;
                            onItemClick(position, 0, false);
                            eventAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                // Errors are only logged, so the message stays unplayed with no hint shown.
                Log.d("PassiveDeviceFragment", "errorCode = " + errorCode + ", errorInfo = " + errorInfo);
            }
        });
    }
}
