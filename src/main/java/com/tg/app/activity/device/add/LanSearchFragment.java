/*
 * Runs one LAN search for devices while an animated circle plays, then reports the uuids found.
 * The search callbacks copy each result list and schedule a single completion message one second
 * later for each round. The handler then stops the search and the animation. It either passes the
 * uuids to the listener in a Bundle or shows a dialog that offers another search or closes the
 * activity.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseFragment;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.module.add.lan.DeviceLanSearch;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.util.LogUtils;
import com.tg.app.widget.CircleView;
import com.tg.appcommon.android.TGAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 局域网搜索Fragment
 */
public class LanSearchFragment extends BaseFragment {
    /**
     * Bundle key for the ArrayList<String> of found uuids handed to the listener.
     */
    public static final String EXT_LAN_SEARCH_RESULT = "ext_lan_search_result";
    public static final String TAG = "LanSearchFragment";
    public CircleView circleView;
    public static final int MSG_SEARCH_DONE = 1;
    public ArrayList<String> deviceList;
    /**
     * Becomes true once a completion message is scheduled for the current round, so later
     * callbacks cannot push the deadline back; searchDevice clears it.
     */
    public boolean messagePending = false;

    public OnAddDeviceListener listener;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @SuppressLint("DefaultLocale")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH_DONE) {
                if (null != lanSearch) {
                    lanSearch.stop();
                }
                circleView.stopAnim();
                // An empty list after the wait leads to the retry dialog. A non-empty one is
                // reported only if a listener has been set.
                if (deviceList.size() > 0) {
                    if (null != listener) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList(EXT_LAN_SEARCH_RESULT, deviceList);
                        listener.onSearchDevice(bundle);
                    }
                } else {
                    //搜索一次
                    LogUtils.uploadLogN("LanSearch", String.format("\u7528\u6237ID\uff1a%d\uff0c\u8fdb\u884c\u4e00\u6b21\u6709\u7ebf\u641c\u7d22\uff0c\u672a\u641c\u7d22\u5230\u8bbe\u5907", PreferenceUtil.getInt(getContext(), "pre_user_id")));
                    new TGAlertDialog(mActivity).builder()
                            .setMessage(R.string.not_lan_device)
                            .setPositiveButton(R.string.search_again, this::onSearchAgainClicked)
                            .setNegativeButton(getString(R.string.brirolin_cancel), this::onCancelSearchClicked)
                            .show();
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which the plain
            // Handler leaves empty.
            return false;
        }

        public final void onSearchAgainClicked(View view) {
            searchDevice();
        }

        public final void onCancelSearchClicked(View view) {
            mActivity.finish();
        }
    });
    public DeviceLanSearch lanSearch;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One list is kept for the fragment's life. onRefresh replaces its contents each time, so
        // it holds the latest snapshot.
        deviceList = new ArrayList<>();
        lanSearch = DeviceLanSearch.create(getContext(), new DeviceLanSearch.Callback() {
            @Override
            public void onRefresh(List<String> uuids) {
                deviceList.clear();
                deviceList.addAll(uuids);
                // The first refresh of a round schedules completion 1000 ms later. Later refreshes
                // in that window only update the list, so the handler reports whatever arrived
                // within that second.
                if (!messagePending) {
                    handler.removeMessages(MSG_SEARCH_DONE);
                    // 延时结束本次搜索
                    handler.sendEmptyMessageDelayed(MSG_SEARCH_DONE, 1000);
                    messagePending = true;
                }
            }

            @Override
            public void onSearchTimeout() {
                // A timeout takes the same one-second path, unless a refresh has already scheduled
                // completion.
                if (!messagePending) {
                    // 延时结束本次搜索
                    handler.removeMessages(MSG_SEARCH_DONE);
                    handler.sendEmptyMessageDelayed(MSG_SEARCH_DONE, 1000);
                    messagePending = true;
                }
            }
        });
        // 首次启动后，主动搜索设备
        searchDevice();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.tg.app.R.layout.fragment_lan_search, container, false);
        circleView = (CircleView) view.findViewById(com.tg.app.R.id.circle_view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending message stops the handler from touching views or the activity after
        // the fragment is destroyed.
        lanSearch.stop();
        handler.removeMessages(MSG_SEARCH_DONE);
    }

    /**
     * Called at start and from "search again". It re-arms the pending flag so the next round can
     * schedule its completion. deviceList is not cleared here.
     */
    public void searchDevice() {
        messagePending = false;
        circleView.startAnim();
        lanSearch.start();
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }
}
