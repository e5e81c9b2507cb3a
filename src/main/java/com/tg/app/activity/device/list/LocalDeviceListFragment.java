/*
 * Shows a device list built only from items stored in the local ObjectBox store, not fetched from
 * elsewhere. It sets isLocalList before the base view is built, hides the message and add-helper
 * UI, and reloads stored items on resume, on activity restart and after a deletion. Tapping a
 * device compares the phone's current Wi-Fi SSID with the device uuid. A non-empty, different SSID
 * opens a dialog that offers deletion. Otherwise local AP connection is enabled and the device is
 * opened. Back and drawer actions finish the host activity.
 */
package com.tg.app.activity.device.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.add.AddFragmentTabActivity;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class LocalDeviceListFragment extends DeviceListBaseFragment {

    public static final String TAG = "LocalDeviceListFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 本地设备列表
        isLocalList = true;

        // isLocalList is already true when the base onCreateView runs. The views changed below
        // (drawMenu, mAdapter, addDeviceHelper) exist only after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        drawMenu.setBackgroundResource(R.mipmap.icon_device_list_back);
        mAdapter.setLocal(true);
        addDeviceHelper.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void buildAdapter() {
        btnMessage.setVisibility(View.GONE);
        listAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        llMessageLayout.setVisibility(View.GONE);
        if (llShadowLayout != null) {
            llShadowLayout.setBackground(null);
        }
        // The count argument is ignored by this override, which loads the full stored list every
        // time.
        getCameraList(10);
    }

    /**
     * No paging, because getCameraList loads every stored item at once.
     */
    @Override
    public void onLoadMore(@Nullable DeviceItem refNode) {
        // do nothing
    }

    @Override
    public void getCameraList(final int fetchCount) {
        // Stays null if the store accessor returns null. In that case the list ends up empty and
        // updateUI still runs.
        List<DeviceItem> deviceItems = null;
        if (ObjectBoxUtil.getDeviceItem() != null) {
            deviceItems = ObjectBoxUtil.getDeviceItem().query().build().find();
        }
        if (deviceItems == null) {
            Log.i(TAG, "getCameraList: deviceItems = null");
        } else {
            Log.i(TAG, "getCameraList: deviceItems.size = " + deviceItems.size());
        }
        // Clearing before refilling lets deleted items disappear from the shown list.
        deviceList.clear();
        if (null != deviceItems && deviceItems.size() > 0) {
            deviceList.addAll(deviceItems);
        }
        updateUI();
    }

    @Override
    public void onViewClick() {
        CameraHub.getInstance().setEnableLocalApConnect(true);
        TGLog.i(TAG, "setEnableLocalApConnect  true  onViewClick  ");
        Intent intent = new Intent(getActivity(), AddFragmentTabActivity.class);
        // Enables local AP connection, then opens the add-device screen with ext_add_device_type
        // set to 4.
        intent.putExtra("ext_add_device_type", 4);
        startActivity(intent);
    }


    @Override
    public void onItemClick(int position, int code) {
        // Marks the item open and online in memory before deciding. Example: SSID "HomeNet" with
        // uuid "ABC" shows the dialog, while an empty SSID or an SSID equal to the uuid opens the
        // device.
        DeviceItem item = deviceList.get(position);
        item.is_open = 1;
        item.is_online = 1;
        WifiAp wifiAp = NetworkUtil.getConnectWifiSSID(getActivity());
        if (!TextUtils.isEmpty(wifiAp.ssid) && !wifiAp.ssid.equals(item.uuid)) {
            showLocalPlayFailDialog(position, item);
        } else {
            CameraHub.getInstance().setEnableLocalApConnect(true);
            openDevice(item, code);
        }
    }

    @Override
    public boolean onBackKeyClicked() {
        // Finishes the host activity and reports the key as consumed.
        getActivity().finish();
        return true;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        btnMessage.setVisibility(View.GONE);
    }

    @Override
    public void onDrawerClicked() {
        getActivity().finish();
    }

    @Override
    public void onActivityRestart() {
        super.onActivityRestart();
        getCameraList(10);
    }

    @SuppressLint("StringFormatInvalid")
    public final void showLocalPlayFailDialog(int pos, DeviceItem item) {
        new TGAlertDialog(getActivity()).builder()
                .setTitle(com.welveto.custom.R.string.local_play_fail)
                .setMessage(String.format(getString(com.welveto.custom.R.string.local_play_fail_msg), item.uuid))
                .setPositiveButton(com.welveto.custom.R.string.brirolin_confirm, view -> {}).setNegativeButton(getString(com.welveto.custom.R.string.local_device_delete), view -> {
                    deleteLocalDevice(item, view);
                }).show();
    }

    public final void deleteLocalDevice(DeviceItem item, View view) {
        // Removes the stored item by its id, deletes the thumbnail cached under its uuid, then
        // reloads the list so the UI drops it.
        ObjectBoxUtil.getDeviceItem().remove(item.id);
        LocalThumbnailUtils.getInstance().deleteBitmap(item.uuid);
        getCameraList(10);
    }
}
