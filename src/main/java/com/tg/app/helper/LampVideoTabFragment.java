/*
 * Fragment for a lamp device's study video tab: it loads one day's event records from the server,
 * lists them with a total study time, and plays the chosen event in the inherited player.
 * getRecordList fetches off the main thread, then on the UI thread refills
 * lampEventMessageBeanList, rescales timestamps through updateTotalDuration and sets the first
 * selection. hasServer, true for a lamp or read-companion service, decides most branches: with
 * service, taps play events; without it, the player hides and buttons and the dialog open the
 * study assistant service. initView must run before any fetch, since it creates eventAdapter and
 * studyInfoView.
 */
package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.adapter.LampEventAdapter;
import com.tg.app.fragment.VideoBaseFragment;
import com.tg.app.widget.PrePositionListDialog;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class LampVideoTabFragment extends VideoBaseFragment {
    /**
     * Both stay null until initView runs, and the fetch callback and updateTotalDuration
     * dereference them.
     */
    public LampEventAdapter eventAdapter;
    public TextView studyInfoView;

    public static LampVideoTabFragment newInstance(DeviceItem data, int videoIndex) {
        LampVideoTabFragment videoTabFragment = new LampVideoTabFragment();
        videoTabFragment.setArguments(VideoBaseFragment.newBundle(data, videoIndex));
        return videoTabFragment;
    }

    /**
     * The range is built by appending 00:00:00 and 23:59:59 to date and converting in the phone's
     * default time zone, so it spans one local calendar day. Only a first load (fetchMoreData
     * false) may auto-play or show the empty-day player; fetchMoreData true always leaves nothing
     * selected.
     */
    @Override
    public void getRecordList(long deviceId, String date,boolean fetchMoreData) {
        TimeZone timeZone = TimeZone.getDefault();
        //时间戳
        HashMap<String, String> param = new HashMap<>();
        param.put("device_id", String.valueOf(deviceId));
        param.put("start_ts", DateUtil.getTimeStamp(date + " 00:00:00", timeZone));
        param.put("end_ts", DateUtil.getTimeStamp(date + " 23:59:59", timeZone));

        // Results are observed on a new background thread, so all list and view work is posted to
        // the UI thread. Only onSuccess is overridden here, so nothing in this fragment reacts to
        // a failed request.
        TGHttp.getInstance().getAssistant(param).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                .subscribe(new ClientObserver<List<LampEventMessageBean>>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(List<LampEventMessageBean> content) {
                        TGLog.d("content = "+content);
                        TGThreadPool.executeOnUiThread(() -> {
                            // The list is cleared even for a null or empty response, so an empty
                            // day never keeps the previous day's events.
                            lampEventMessageBeanList.clear();
                            if (null != content && content.size() > 0) {
                                lampEventMessageBeanList.addAll(content);
                            }
                            // Must follow the refill: it multiplies each start_ts and end_ts by
                            // 1000 in place, and onItemClick later treats them as milliseconds.
                            updateTotalDuration();
                            if (null != content && content.size() > 0) {
                                mDateStudyVideoRecyclerView.setVisibility(View.VISIBLE);
                                emptyDataLayout.setVisibility(View.GONE);
                                // When fetchMoreData is false and the device has service, the first
                                // event starts playing; otherwise nothing stays selected.
                                if (!fetchMoreData){
                                    if (hasServer(mDeviceItem)) {
                                        onItemClick(0, 0, false);
                                    } else {
                                        mPosition = -1;
                                        eventAdapter.setSelected(-1);
                                    }
                                }else {
                                    mPosition = -1;
                                    eventAdapter.setSelected(-1);
                                }

                            } else {
                                mDateStudyVideoRecyclerView.setVisibility(View.GONE);
                                emptyDataLayout.setVisibility(View.VISIBLE);
                                // On an empty day, fetchMoreData false shows the player with the "no
                                // video today" text; true only clears the selection.
                                if (!fetchMoreData){
                                    showPlayerUi();
                                }
                                else {
                                    mPosition = -1;
                                    eventAdapter.setSelected(-1);
                                }

                            }
                            // One full refresh covers both the new contents and the selection set
                            // above.
                            eventAdapter.notifyDataSetChanged();
                        });

                    }
                });
    }

    /**
     * Sums end_ts minus start_ts as seconds and converts each bean's timestamps to milliseconds in
     * the same pass, so it must run exactly once per freshly loaded list. For example events of
     * 3000 and 2400 seconds give 5400, so hour 1 and minute 30; leftover seconds are dropped.
     */
    @SuppressLint("SetTextI18n")
    public final void updateTotalDuration() {
        int duration = 0;
        for (LampEventMessageBean temp : lampEventMessageBeanList) {
            duration += temp.end_ts - temp.start_ts;
            temp.start_ts = temp.start_ts * 1000;
            temp.end_ts = temp.end_ts * 1000;
        }
        int hour = duration / 60 / 60;
        int minute = duration / 60 % 60;

        String format = ResourcesUtil.getString(R.string.txt_lamp_sduty_total_time);
        String timeInfo = String.format(format, hour, minute);
        studyInfoView.setText(timeInfo);
    }

    /**
     * Re-applies the service-dependent layout and passes the current service state to the adapter.
     */
    private void refreshServiceState() {
        updateServiceViews();
        eventAdapter.setServiceState(hasServer(mDeviceItem));
    }

    /**
     * Whatever the dialog reports, the study assistant service page opens; view, position and
     * action code are ignored.
     */
    public final void onPrePositionSelected(View view, int position, int actionCode) {
        DeviceHelper.openStudyAssistantService(mDeviceItem, getActivity());
    }

    /**
     * Read-companion devices may play even without a service; any other device without service
     * gets the dialog instead of playback.
     */
    private void onAdapterItemClick(int position) {
        if (hasServer(mDeviceItem) || DeviceHelper.isReadCompanionDevice(mDeviceItem)) {
            TGLog.d("LampVideoTabFragment", "=== onItemClick ===");
            onItemClick(position, 0, false);
        } else {
            showPrePositionDialog();
        }
    }

    public final void showPrePositionDialog() {
        PrePositionListDialog dialog = new PrePositionListDialog(getActivity()).builder(0, 999);
        dialog.setListener((view, position, actionCode) -> onPrePositionSelected(view, position, actionCode));
        dialog.show();
    }

    private void onReplayClick(View v) {
        DeviceHelper.openStudyAssistantService(mDeviceItem, getActivity());
    }

    @Override
    public void onPause() {
        TGLog.d("LampVideoTabFragment", "lampVideoTabFr");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        TGLog.d("LampVideoTabFragment", "onStop view");
    }

    @Override
    public void onClick(View v) {
        DeviceHelper.openStudyAssistantService(mDeviceItem, getActivity());
    }

    /**
     * This single test gates playback, the service panel, click validity and the adapter's service
     * state.
     */
    @Override
    public boolean hasServer(DeviceItem item) {
        return DeviceHelper.hasLampServer(item) || DeviceHelper.hasReadCompanionServer(item);
    }

    @Override
    public void updateServiceUI() {
        TGThreadPool.executeOnUiThread(() -> this.refreshServiceState());
    }

    @Override
    public void setupSurfaceView(int format) {
        super.setupSurfaceView(format);
        // After the base setup, the study total is hidden when format equals 2 and shown for any
        // other value.
        studyInfoView.setVisibility(format == 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isValidClick() {
        if (!hasServer(mDeviceItem)) {
            return false;
        }

        if (lampEventMessageBeanList.size() == 0 && acCameraShowErrorView.getVisibility() == View.VISIBLE) {
            String errorString = ResourcesUtil.getString(R.string.today_not_find_video);
            return !StringUtils.equalsIgnoreCase(acCameraShowErrorView.getText(), errorString);
        }

        if (relativeLayout.getVisibility() == View.VISIBLE && textView.getVisibility() == View.VISIBLE) {
            String replayString = ResourcesUtil.getString(R.string.message_play_replay);
            return !StringUtils.equalsIgnoreCase(textView.getText().toString(), replayString);
        }
        return true;
    }

    @Override
    public void autoCameraLoading() {
        relativeLayout.setVisibility(View.GONE);
        isPlayToolbarShow = false;
        ActivityHelper.showLoading(getActivity(), mPlayerView);
        relToolbar.setVisibility(View.GONE);
        lampPlayerProgressView.setVisibility(View.GONE);
    }

    @Override
    public void reToolbarHide() {
        TGLog.d("EVENT_PLAY_TOOBAR_HIDE2");
        // Removing pending message 1 before resending restarts the 3-second delay, so repeated
        // calls push it back instead of queuing several.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDeviceItem is left unchanged.
        if (getArguments() != null) {
            mDeviceItem = getArguments().getParcelable("ext_device_info");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view returned by super is discarded in favour of this layout; initView runs
        // first so the adapter and view fields exist for the later setup calls and any record
        // fetch.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.tg.app.R.layout.activity_lamp_study, container, false);
        initView(view);
        setListener();
        initData();
        initCalendarView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        updateServiceViews();
        acCameraShowErrorView.setButOnClickListener(v -> onReplayClick(v));

        mDateRecyclerView = view.findViewById(com.tg.app.R.id.date_recycler_view);
        studyInfoView = view.findViewById(com.tg.app.R.id.study_info);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        mDateStudyVideoRecyclerView = view.findViewById(com.tg.app.R.id.lamp_message_recycler_view);
        emptyDataLayout = view.findViewById(com.tg.app.R.id.no_user_linearlayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mDateStudyVideoRecyclerView.setLayoutManager(layoutManager);

        // The adapter is given lampEventMessageBeanList, the list getRecordList clears and refills
        // before notifyDataSetChanged.
        eventAdapter = new LampEventAdapter(getContext(), lampEventMessageBeanList);
        eventAdapter.setServiceState(hasServer(mDeviceItem));

        eventAdapter.setListener(position -> onAdapterItemClick(position));
        mDateStudyVideoRecyclerView.setAdapter(eventAdapter);
    }

    /**
     * Without service the error view becomes a prompt for the study service, whose button reaches
     * onReplayClick; player, toolbar and progress bar are hidden.
     */
    public final void updateServiceViews() {
        if (hasServer(mDeviceItem)) {
            mPlayerView.setVisibility(View.VISIBLE);
            acCameraShowErrorView.setVisibility(View.GONE);
        } else {
            mPlayerView.setVisibility(View.GONE);
            acCameraShowErrorView.setVisibility(View.VISIBLE);
            acCameraShowErrorView.hideErrorImage();
            acCameraShowErrorView.setText(getString(R.string.lamp_start_sitting));
            acCameraShowErrorView.setTextTip(getString(R.string.txt_lamp_service_info));
            acCameraShowErrorView.setButtonText(getString(R.string.txt_try_look));
            lampPlayerProgressView.setVisibility(View.GONE);
            relToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Used for an empty first load: player and error view both show, and the no-video-today text
     * is set only with service, which isValidClick later compares against.
     */
    private void showPlayerUi() {
        mPlayerView.setVisibility(View.VISIBLE);
        acCameraShowErrorView.setVisibility(View.VISIBLE);
        if (hasServer(mDeviceItem)) {
            String errorString = ResourcesUtil.getString(R.string.today_not_find_video);
            acCameraShowErrorView.setEmptyDataText(errorString);
        }
        relToolbar.setVisibility(View.VISIBLE);
        llPlayerIcon.setVisibility(View.GONE);
        TGLog.d("PassiveDeviceFragment", "showBanner9");
        lampPlayerProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int position, long offset, boolean relative) {
        // With relative false, a valid index selects that event and remembers it in
        // lampEventReplayMessageBean; with relative true, or an index such as -1 or the list size,
        // the last remembered event replays. Events without an ossid are not loaded, but
        // mediaSyncStart still runs.
        super.onItemClick(position, offset, relative);

        LampEventMessageBean lampEventMessageBean = lampEventReplayMessageBean;

        if (!relative) {
            if (lampEventMessageBeanList.size() > position && position > -1) {
                mPosition = position;
                lampEventMessageBean = lampEventMessageBeanList.get(position);
                lampEventReplayMessageBean = lampEventMessageBean;
                eventAdapter.setSelected(position);
            }
        }

        if (lampEventMessageBean != null && !StringUtils.isEmpty(lampEventMessageBean.ossid)) {
            // Offset 0 plays from the start; otherwise the start is offset plus
            // getTimestampFiveSec of start_ts minus 5000, start_ts already being milliseconds.
            if (offset == 0) {
                lampEventMessageBean.startTime = 0;
            } else {
                long tempOffset = lampEventMessageBean.start_ts - 5000L;
                lampEventMessageBean.startTime = offset + DateUtil.getTimestampFiveSec(tempOffset);
            }
            fillPage(lampEventMessageBean);
        }

        mPlayerView.getPlayerView().mediaSyncStart();
    }

    /**
     * Same as the two-argument factory but also stores the channel in the argument bundle.
     */
    public static LampVideoTabFragment newInstance(DeviceItem data, int videoIndex, int channel) {
        LampVideoTabFragment videoTabFragment = new LampVideoTabFragment();
        videoTabFragment.setArguments(VideoBaseFragment.newBundle(data, videoIndex, channel));
        return videoTabFragment;
    }

}
