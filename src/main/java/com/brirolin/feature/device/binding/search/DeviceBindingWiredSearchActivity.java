/*
 * Searches the local network for wired devices with DeviceLanSearch and feeds each reported serial
 * into the base search screen as a SearchedDevice. search runs the base flow and then creates and
 * starts a new scanner, and onDestroy stops it. A scanner timeout is routed back to this
 * activity's onSearchTimeout, which adds a not-found tip after the base handling.
 */
package com.brirolin.feature.device.binding.search;

import com.brirolin.ai.core.router.annotations.Destination;
import com.brirolin.base.toolkit.KtActivityUtilsKt;
import com.brirolin.base.toolkit.Tips;
import com.brirolin.module.add.lan.DeviceLanSearch;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@Destination(
        url = "router://brirolin-ai/binding/search/wired",
        description = "设备添加|有线设备搜索"
)
public final class DeviceBindingWiredSearchActivity extends DeviceBindingSearchActivity {

    /**
     * 扫描器
     */
    @Nullable
    private DeviceLanSearch scanner;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read into a local so the null check and the stop call use the same reference.
        final DeviceLanSearch scanner = this.scanner;
        if (null == scanner) {
            return;
        }
        scanner.stop();
    }

    @Override
    public void onSearchTimeout() {
        super.onSearchTimeout();
        Tips.show("没搜到！！！");
    }

    @Override
    public boolean shouldShowDeviceNotFound() {
        return false;
    }

    @Override
    public void search() {
        super.search();
        this.scanner = DeviceLanSearch.create(this, new DeviceLanSearch.Callback() {
            @Override
            public void onRefresh(@Nullable List<String> devices) {
                // Results are dropped when KtActivityUtilsKt.valid reports false for this
                // activity.
                if (!KtActivityUtilsKt.valid(DeviceBindingWiredSearchActivity.this)) {
                    return;
                }
                final List<SearchedDevice> filtered = new ArrayList<>();
                // A null list refreshes with an empty list; each serial becomes a SearchedDevice
                // whose first argument is null.
                if (null != devices) {
                    for (String sn : devices) {
                        filtered.add(new SearchedDevice(null, sn));
                    }
                }
                refresh(filtered);
            }


            @Override
            public void onSearchTimeout() {
                if (!KtActivityUtilsKt.valid(DeviceBindingWiredSearchActivity.this)) {
                    return;
                }
                DeviceBindingWiredSearchActivity.this.onSearchTimeout();
            }
        });

        // Guards the start call against a null result from create.
        if (null == scanner) {
            return;
        }
        scanner.start();
    }
}
