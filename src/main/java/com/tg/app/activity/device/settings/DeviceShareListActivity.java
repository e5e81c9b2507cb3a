/*
 * Lists the accounts a device is shared with and lets the user cancel a share. deviceId comes from
 * the DeviceSettingsInfo extra, and each onResume builds a new adapter and reloads the list
 * through TGHttp, so returning from ShareActivity shows fresh data. The activity and adapter share
 * the shareUsers list, which is changed in place and followed by notifyDataSetChanged. A delete
 * runs from the adapter callback to showDialo for confirmation and then to deleteShare, which
 * removes the row locally on success instead of reloading.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.adapter.DeviceShareAdapter;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.CancelShareBean;
import com.tg.data.http.entity.ShareUser;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceShareListActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public DeviceShareAdapter adapter;
    /**
     * Passed to the adapter by reference; it is only cleared, filled and trimmed, never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    public List<ShareUser> shareUsers = new ArrayList<ShareUser>();

    public LinearLayout noDataLayout;

    public long deviceId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_device_share_list);
        hideActionBar();
        initView();
        DeviceSettingsInfo info = getIntent().getParcelableExtra("settings_ext_device_info");
        // Set after initView, which works because the add button's listener reads deviceId only
        // when clicked.
        deviceId = info.deviceID;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(com.tg.app.R.id.rv_device_share_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        noDataLayout = (LinearLayout) findViewById(com.tg.app.R.id.ll_device_share_no_data);
        findViewById(com.tg.app.R.id.device_share_list_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceShareListActivity.this, ShareActivity.class);
                intent.putExtra("ext_device_id", deviceId);
                startActivity(intent);
            }
        });
        TextView nameTv = (TextView) findViewById(com.tg.app.R.id.device_name);
        nameTv.setText(R.string.share_list);
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the list is fetched once per visit and a
        // new adapter replaces the previous one.
        initAdapter();
    }

    public final void initAdapter() {
        adapter = new DeviceShareAdapter(DeviceShareListActivity.this, shareUsers);
        recyclerView.setAdapter(adapter);
        loadShareList();
        adapter.setOnDeleteDeviceClickListener(new DeviceShareAdapter.onDeleteDeviceClickListener() {
            @Override
            public void onDelete(int position) {
                showDialo(position);
            }
        });
    }

    private void loadShareList() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The id is sent in its decimal string form under device_id.
        params.put("device_id", String.valueOf(deviceId));
        TGHttp.getInstance().getShareList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<ShareUser>>() {
                    @Override
                    public void onOtherError(String msg) {

                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator shown at the start of the request.
                        hideLoading();
                    }

                    @Override
                    public void onResponseError(int errCode, String errorMessage) {
                        // Only these two codes produce a toast; other codes and onOtherError leave
                        // the current rows and visibility as they are.
                        if (errCode == 50721) {
                            showToast(R.string.deviceid_empty);
                        } else if (errCode == 50723) {
                            showToast(R.string.device_notyou);
                        }
                    }

                    @Override
                    public void onSuccess(List<ShareUser> shareUserBeans) {
                        // A null response is treated like an empty one: the list is cleared and
                        // the no-data layout replaces the recycler.
                        shareUsers.clear();
                        if (shareUserBeans != null)
                            shareUsers.addAll(shareUserBeans);
                        if (shareUsers != null && shareUsers.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            // Only the non-empty branch notifies the adapter; in the empty branch
                            // the recycler is hidden, so its old rows are not seen.
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public void showDialo(int p) {
        int position = p;
        ShareUser shareUser = shareUsers.get(position);
        // The label prefers the phone number and falls back to email when the phone is empty;
        // deleteShare uses the same rule to build the account parameter.
        String account = !TextUtils.isEmpty(shareUser.getPhone()) ? shareUser.getPhone() : shareUser.getEmail();
        TGAlertDialog alertDialog = new TGAlertDialog(this).builder()
                .setMessage(String.format(getString(R.string.delete_share_tip), account))
                .setPositiveButton(R.string.brirolin_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The user is read again from shareUsers at confirm time, using the
                        // position captured when the dialog opened.
                        deleteShare(shareUsers.get(position), position);
                    }
                }).setNegativeButton(getString(R.string.brirolin_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        alertDialog.show();
    }


    /**
     * Ignores a null user. Sends the account and device id to cancelShare; on success only the
     * local list changes, while errors leave the list and rows untouched.
     */
    public final void deleteShare(final ShareUser shareUser,final int position) {
        if (shareUser == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("account", !TextUtils.isEmpty(shareUser.getPhone()) ? shareUser.getPhone() : shareUser.getEmail());
        params.put("device_id", String.valueOf(deviceId));
        showLoading();
        TGHttp.getInstance().cancelShare(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<CancelShareBean>>() {
                    @Override
                    public void onOtherError(String msg) {

                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onResponseError(int errCode, String errorMessage) {

                    }

                    @Override
                    public void onSuccess(List<CancelShareBean> cancelShareBeanList) {
                        // Removes by the captured index rather than by user, then shows either the
                        // remaining rows or the no-data layout.
                        shareUsers.remove(position);
                        if (shareUsers != null && shareUsers.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
