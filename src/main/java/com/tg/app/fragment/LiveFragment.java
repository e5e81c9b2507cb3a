/*
 * Base for live-view fragments that binds the player container and loading indicator and manages a
 * wake session for battery-powered devices. keepAwake and leaveAwakeMode act only when
 * DeviceHelper reports the current device as battery-powered. Both share one lazily created
 * AwakeInstruction built over the inherited device facade. onStop calls leaveAwakeMode, so
 * stopping the fragment always requests leaving the awake state.
 */
package com.tg.app.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.brirolin.core.media.source.impl.live.LiveResolutions;
import com.brirolin.core.universal.instructions.AwakeInstruction;
import com.tg.app.R;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TGLog;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveFragment extends LiveBaseFragment {
    final List<LiveResolutions> resolutions = new ArrayList<>();

    protected int currentResolution = 5;

    @Override
    public boolean doMessage(@NonNull Message msg) {
        super.doMessage(msg);

        final int what = msg.what;
        // Whatever the base class does with the message, this override reports it as unhandled by
        // returning false.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        playerContainer = (RelativeLayout) findViewById(R.id.player_container);
        loadingView = findViewById(R.id.loading);
        // Views are looked up after super.initView(), and the loading indicator is forced visible
        // each time the view is initialised.
        loadingView.setVisibility(View.VISIBLE);
    }

    public void keepAwake() {
        if (DeviceHelper.isBatteryDevice(mDevice)) {
            // The instruction is created on first use and reused by leaveAwakeMode, so both calls
            // go through the same AwakeInstruction object.
            if (awakeInstruction == null) {
                awakeInstruction = new AwakeInstruction(deviceFacade);
            }
            awakeInstruction.keepAwake(ret -> {
                if (ret.getSuccess()) {
                    TGLog.i("CarHomeFragment", "keepAwake success");
                } else {
                    TGLog.i("CarHomeFragment", "keepAwake failed");
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        leaveAwakeMode();
    }

    public final void leaveAwakeMode() {
        if (DeviceHelper.isBatteryDevice(mDevice)) {
            if (awakeInstruction == null) {
                awakeInstruction = new AwakeInstruction(deviceFacade);
            }
            awakeInstruction.leaveAwake(ret -> {
                if (ret.getSuccess()) {
                    TGLog.i("CarHomeFragment", "leaveAwake success");
                } else {
                    TGLog.i("CarHomeFragment", "leaveAwake failed");
                }
            });
        }
    }
}
