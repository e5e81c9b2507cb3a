/*
 * Runs the last step of adding a device, where the user names the device. onCreate reads the
 * device extras from the intent, strips a "&4g" suffix from 15-character uuids, then queries cloud
 * device info, the device type and service status, and syncs the timezone. Every outcome of the
 * type query leads to a suggested-name request that fills a RecyclerView; tapping a suggestion
 * copies it into the edit box. The finish button sends the rename request, and its result goes
 * through the handler, which uploads the add report and then routes to a third-party callback, the
 * install guide, the lock-bell password screen, a tip dialog or the device list. Back presses are
 * swallowed.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.base.BaseActivity;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.feature.device.query.DeviceAdditionalQuery;
import com.brirolin.feature.device.query.DeviceQuery;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.brirolin.module.device.info.DeviceInfoServiceManager;
import com.tg.app.TGSdk;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.binding.DeviceTypeQuery;
import com.tg.app.activity.device.squeal.SquealConfig;
import com.tg.app.adapter.SetNameAdapter;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.ChangeDeviceNameBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.login.activity.LockBellSetPasswordActivity;
import com.tg.network.http.TimeZoneUtils;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApSetNameActivity extends BaseActivity implements View.OnClickListener {
   public static final String TAG = "ApSetNameActivityTAG";

   /**
    * Backing list shared with the adapter; it is refilled by requestNameList and its flags are
    * rewritten by setFlag.
    */
   public final ArrayList<SettingData> settingDataList = new ArrayList<>();
   public RecyclerView nameListView;
   public EditText nameEditText;
   public Button finishButton;
   public SetNameAdapter adapter;
   /**
    * Last name marked by setFlag; the text watcher compares the edit box against it to tell a
    * picked name from a hand edit. It is never cleared, only replaced.
    */
   public String selectedName;

   /**
    * Read from the "device_id" extra, defaulting to 0; sent as a string to the rename, name-list,
    * timezone and SquealConfig calls.
    */
   public long deviceId = 0L;
   /**
    * A value of 1 sends gotoNextActivity to TipDialogActivity instead of the device list, unless
    * the type is lock bell or WiFi.
    */
   public int authStatus;
   public String deviceIccid; // 4G相关
   public int simNotice = 1;
   public String uuid;//搜索到设备的 uuid
   /**
    * Keeps the intent value unchanged, so fetchDeviceServiceStatus can still detect the 4G form
    * after uuid has been stripped.
    */
   public String rawUuid;
   /**
    * Set only when the service query succeeds and its map has a non-null entry for uuid; otherwise
    * it stays null.
    */
   public DeviceServiceStatusBean serviceStatus;
   public DeviceItem deviceItem;
   /**
    * Kept only so onDestroy can dispose the service-status query.
    */
   public Disposable queryDisposable;

   /**
    * Starts from the "device_type" extra and is replaced when queryDeviceType succeeds, which
    * changes both the name-list request and the routing in the handler.
    */
   public String deviceType;
   public static final int MSG_SET_NAME = 0;

   /**
    * Built during construction on the main thread, so it uses the main looper; the rename observer
    * posts here so the result handling and navigation run on the UI thread.
    */
   public final Handler handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(@NonNull Message msg) {
         switch (msg.what) {
            case MSG_SET_NAME:
               // arg1 is 1 for success and 0 for failure; arg2 carries the server error code but
               // is not read here.
               int isSetSuccess = msg.arg1;
               String name = nameEditText.getText().toString().trim();
               if (isSetSuccess == 1) {
                  TGToast.showToast(R.string.setting_success);
               } else {
                  //设置失败
                  TGToast.showToast(R.string.setting_fail);
                  // On failure the flow still continues; only the name reported to a third-party
                  // app becomes empty.
                  name = "";
               }

               // The report's isSucceed is set true whether or not the rename worked.
               DeviceAddReportBean addReportBean = DeviceAddReport.getInstance().getReportBean();
               if (addReportBean != null) {
                  addReportBean.endTime = System.currentTimeMillis();
                  DeviceAddReport.getInstance().setReportBean(addReportBean);
                  addReportBean.isSucceed = true;
                  DeviceAddReport.getInstance().upload();
               }
               TGLog.i(TAG, "SET_NAME_SUCCESS :");
               boolean isThirdApp = TGSdk.getInstance().isThirdPartyApp();
               TGLog.i(TAG, "handleMessage: isThirdApp = " + isThirdApp);

               // The third-party path ends the flow here with finish, so none of the routing below
               // runs.
               if (isThirdApp) {
                  JSONObject jsonObject = new JSONObject();
                  try {
                     jsonObject.put("uuid", getIntent().getStringExtra("device_uuid"));
                     jsonObject.put("name", name);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  String callBackData = jsonObject.toJSONString();
                  TGLog.i(TAG, "param = " + callBackData);

                  TGSdk.getInstance().notifyThirdPartyApp(1, callBackData); // 通知第三方应用添加设备的结果
                  // 设备添加流程结束，finish掉当前页面
                  ApSetNameActivity.this.finish();
                  return false;
               }

               // Battery devices open the install guide with request code 0; onActivityResult
               // resumes with gotoNextActivity once the guide reports completion.
               if (DeviceTypeHelper.isBatteryDevice(deviceType)) {
                  //电池ipc
                  if (deviceItem == null) {
                     // deviceItem is null when neither the intent nor queryDeviceInfo supplied
                     // one, so a minimal item with only uuid and id is built.
                     deviceItem = new DeviceItem();
                     deviceItem.uuid = uuid;
                     deviceItem.id = deviceId;
                  }
                  InstallGuideActivity.start(ApSetNameActivity.this, deviceItem, 0);
                  return false;
               }
               gotoNextActivity();
         }
         return false;
      }
   });

   public final void initRecyclerView() {
      nameListView = findViewById(com.tg.app.R.id.device_ap_add_name_list);
      nameListView.setVisibility(View.GONE);
      // The list stays hidden until requestNameList returns at least one name.
      adapter = new SetNameAdapter(settingDataList, this);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      // 设置布局管理器
      nameListView.setLayoutManager(layoutManager);
      // 设置适配器
      nameListView.setAdapter(adapter);
      nameListView.setAdapter(adapter);
      adapter.setOnItemClickListener(position -> {
         String name = settingDataList.get(position).getName();
         // setText fires onTextChanged before setFlag(position) runs; when selectedName differs,
         // that callback first clears all flags with setFlag(-1), and the next line marks the
         // tapped row and updates selectedName.
         nameEditText.setText(name);
         if (!StringUtils.isEmpty(name)) {
            nameEditText.setSelection(name.length());
         }
         setFlag(position);
      });
   }

   @Override
   public void initView() {
      initRecyclerView();
      nameEditText = findViewById(com.tg.app.R.id.device_ap_add_set_device_name);
      finishButton = findViewById(com.tg.app.R.id.btn_add_finish);
      finishButton.setOnClickListener(this);
      // Alpha only dims the button; it stays clickable, and submitDeviceName ignores blank text.
      finishButton.setAlpha(0.4F);

      nameEditText.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
               finishButton.setAlpha(0.4F);
            } else {
               finishButton.setAlpha(1.0F);
            }
            // setFlag(-1) matches no index, so it unmarks every row but leaves selectedName
            // unchanged.
            if (!TextUtils.equals(selectedName, s)) {
               setFlag(-1);
            }
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only a RESULT_OK carrying arg_tap_completed=true continues the flow; any other return from
      // the install guide leaves this screen open.
      if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("arg_tap_completed", false)) {
         gotoNextActivity();
      }
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == com.tg.app.R.id.btn_add_finish) {
         submitDeviceName();
      }
   }

   /**
    * 提交修改 后go入另外一个页面
    */
   private void submitDeviceName() {

      // With local AP connect enabled, the rename is not sent and the button does nothing.
      if (CameraHub.getInstance().isEnableLocalApConnect()) {
         return;
      }

      // Text is trimmed, so whitespace-only input counts as empty and nothing is sent.
      String name = nameEditText.getText().toString().trim();
      if (!TextUtils.isEmpty(name)) {
         showLoading();
         TGLog.i(TAG, "setDeviceName name = " + name);
         // No schedulers are set; the observer only posts messages, so the handler does the UI
         // work.
         DeviceInfoServiceManager.createDeviceNameModifyService()
               .request(String.valueOf(deviceId), name)
               .subscribe(new Observer<RxResponse<ChangeDeviceNameBean>>() {
                  @Override
                  public void onSubscribe(Disposable d) {

                  }

                  @Override
                  public void onNext(RxResponse<ChangeDeviceNameBean> bean) {
                     TGLog.i(TAG, "setDeviceName onNext  ");
                     if (bean != null && bean.isSuccess) {
                        handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 1, 0));
                     } else {
                        // A null response sends error code 0.
                        handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 0, bean != null ? bean.errorCode : 0));
                     }
                  }

                  @Override
                  public void onError(Throwable e) {
                     TGLog.i(TAG, "setDeviceName onError  ");
                     // An error still posts a failure message, so the user moves on to the next
                     // screen anyway.
                     hideLoading();
                     handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 0, 0));
                  }

                  @Override
                  public void onComplete() {
                     TGLog.i(TAG, "setDeviceName onComplete  ");
                     hideLoading();
                  }
               });
      }

   }

   /**
    * Lock bell is checked before WiFi, so a type matching both opens the password screen. The
    * lock-bell and 4G branches do not finish this activity.
    */
   public final void gotoNextActivity() {
      Intent intent = new Intent();
      TGLog.i(TAG, "gotoActivity :" + DeviceTypeHelper.isLockBell(deviceType));
      if (DeviceTypeHelper.isLockBell(deviceType)) {
         gotoLockBellPassword();
         return;
      }
      if (DeviceTypeHelper.isWifiDevice(deviceType)) {
         intent.setClass(getBaseContext(), DeviceListActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
         return;
      }
      if (authStatus == 1) {
         //是4G设备
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("device_id", deviceId);
         intent.putExtra("authStatus", deviceIccid);
         intent.setClass(getBaseContext(), TipDialogActivity.class);
         startActivity(intent);
      } else {
         intent.setClass(getBaseContext(), DeviceListActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
      }
   }

   public final void gotoLockBellPassword() {
      // Password-related extras are forwarded from this activity's own intent; isModifyPassword
      // defaults to 0.
      Intent intent = new Intent(this, LockBellSetPasswordActivity.class);
      intent.putExtra("wifi_uuid", uuid);
      intent.putExtra("start_type", "lock_bell_add_device_password");
      intent.putExtra("pre_user_password", getIntent().getStringExtra("pre_user_password"));
      intent.putExtra("start_bind_info", getIntent().getStringExtra("start_bind_info"));
      intent.putExtra("isModifyPassword", getIntent().getIntExtra("isModifyPassword", 0));
      startActivity(intent);
   }

   /**
    * Sends deviceId, deviceType and uuid; deviceType is whatever queryDeviceType left, or the
    * intent value if that query failed.
    */
   public final void requestNameList() {
      TGLog.i(TAG, "getNameList wifi = " + WifiToolkit.getCurWifi());
      HashMap<String, String> params = new HashMap<>();
      params.put("device_id", String.valueOf(deviceId));
      params.put("device_type", deviceType);
      params.put("uuid", uuid);
      TGLog.i(TAG, "deviceid:" + deviceId + ", type=" + deviceType + " uuid=" + uuid);
      TGHttp.getInstance().getNameList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ClientObserver<List<String>>() {
               @Override
               public void onOtherError(String msg) {
                  TGLog.d(TAG, "onOtherError = " + msg);
                  // A message equal to the login-required string is only logged; any other message
                  // triggers retryAfterError. onResponseError below only logs and never retries.
                  String errorMsg = TGApplicationBase.getApplicationContext().getResources().getString(R.string.login_error_tips_need_login);
                  if (msg != null && msg.equals(errorMsg)) {
                     TGLog.e(TAG, "onOtherError need login !!!!! ");
                  } else {
                     retryAfterError();
                  }
               }

               @Override
               public void onResponseError(int code, String msg) {
                  TGLog.d(TAG, "errorCode " + code + ", onResponseError" + msg);
               }

               @Override
               public void onSuccess(List<String> result) {
                  // The old suggestions are dropped first. If the result is empty, the list is not
                  // shown, and it is not hidden again if an earlier request had shown it.
                  settingDataList.clear();
                  for (String name : result) {
                     TGLog.d(TAG, "s = " + name);
                     SettingData data = new SettingData(name, 0);
                     settingDataList.add(data);
                  }
                  if (!settingDataList.isEmpty()) {
                     nameListView.setVisibility(View.VISIBLE);
                  }
                  adapter.notifyDataSetChanged();
               }
            });
   }

   /**
    * Disconnects the device WiFi, then reruns queryDeviceType after 1000 ms. That query calls
    * requestNameList again, so each further onOtherError schedules another round.
    */
   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
   private void retryAfterError() {
      // 去除Wifi连接
      BizWiFiUtil.removeDeviceWifi();
      // 延迟一段时间后重新查询设备类型
      TGThreadPool.executeOnUiThreadDelayed(this::queryDeviceType, 1000L);
   }

   public final void fetchDeviceServiceStatus() {
      // Skipped when uuid is empty, and also for a 4G-form raw uuid such as a 12-character id plus
      // "&4g" (15 characters).
      if (TextUtils.isEmpty(uuid)) {
         return;
      }
      if (!StringUtils.isEmpty(rawUuid) && rawUuid.length() == 15 && rawUuid.toLowerCase().endsWith("&4g")) {
         return;
      }

      List<String> uuidList = new ArrayList<>();
      uuidList.add(uuid);
      TGLog.i(TAG, "fetchDeviceServiceStatus start");

      // doOnSubscribe shows the loading dialog; both success and error hide it again.
      queryDisposable = DeviceAdditionalQuery.queryService(uuidList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(this::onQuerySubscribed)
            .subscribe(this::onServiceStatusFetched, throwable -> hideLoading());

   }

   public final void syncTimezone() {
      TimeZoneUtils.setTimezone(String.valueOf(deviceId));
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The window feature must be requested before setContentView, or the platform throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(com.tg.app.R.layout.fragment_ap_set_name);
      hideActionBar();
      // Views are bound before the extras are read; the handler and watcher depend on them.
      initView();
      deviceId = getIntent().getLongExtra("device_id", 0);
      authStatus = getIntent().getIntExtra("authStatus", 0);
      deviceIccid = getIntent().getStringExtra("device_iccid");
      simNotice = getIntent().getIntExtra("sim_NOTICE", 1);
      rawUuid = getIntent().getStringExtra("device_uuid");
      uuid = rawUuid;
      deviceItem = getIntent().getParcelableExtra("device_item");
      // 对于UUID特殊处理。。。
      if (!StringUtils.isEmpty(uuid) && uuid.length() == 15 && uuid.toLowerCase().endsWith("&4g")) {
         // Example: a 15-character value made of a 12-character id plus "&4G" becomes the
         // 12-character id; the check is case-insensitive. Every query below uses this stripped
         // uuid.
         uuid = uuid.substring(0, uuid.length() - "&4g".length());
         TGLog.i(TAG, "getDeviceType mUUID = " + uuid);
      }
      deviceType = getIntent().getStringExtra("device_type");

      // 通过UUID去云端请求设备信息和设备类型
      queryDeviceInfo();
      queryDeviceType();
      syncTimezone();
      SquealConfig.addNewDeviceId(String.valueOf(deviceId));

      fetchDeviceServiceStatus();
   }

   /**
    * The content is cast unchecked to a uuid-keyed map; a failed response leaves serviceStatus
    * untouched.
    */
   public final void onServiceStatusFetched(RxResponse response) throws Exception {
      TGLog.i(TAG, "fetchDeviceServiceStatusDis :" + response.isSuccess);
      hideLoading();
      if (response.isSuccess) {
         Map<String, DeviceServiceStatusBean> map = (Map<String, DeviceServiceStatusBean>) response.content;
         if (map != null && !map.isEmpty() && map.containsKey(uuid)) {
            DeviceServiceStatusBean bean = map.get(uuid);
            if (bean != null) {
               serviceStatus = bean;
            }
         }
      }
   }

   public final void onQuerySubscribed(Disposable disposable) throws Exception {
      showLoading();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (queryDisposable != null) {
         // Dispose stops the service-query callbacks after the activity is gone; the other
         // requests are not tracked.
         queryDisposable.dispose();
      }
   }

   /**
    * 禁止返回
    */
   @Override
   public void onBackPressed() {
   }

   /**
    * Marks the row at index with flag 1 and records its name as selectedName, and sets flag 0 on
    * all other rows. An out-of-range index such as -1 just clears every row.
    */
   public void setFlag(int index) {
      for (int i = 0; i < settingDataList.size(); i++) {
         if (i == index) {
            settingDataList.get(i).setFlag(1);
            selectedName = settingDataList.get(i).getName();
         } else {
            settingDataList.get(i).setFlag(0);
         }
      }
      adapter.notifyDataSetChanged();
   }

   @Override
   public boolean shouldSetStatusBarColor() {
      return true;
   }

   public final void queryDeviceInfo() {
      TGLog.i(TAG, "queryDeviceInfo uuid = " + uuid);
      showLoading();
      // Loading is shown before the request; onNext and the terminal callbacks may each call
      // hideLoading, which the override below tolerates.
      DeviceQuery.INSTANCE.querySingleFull(uuid)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.Observer<RxResponse<DeviceItem>>() {
               @Override
               public void onSubscribe(Disposable d) {

               }

               @Override
               public void onNext(RxResponse<DeviceItem> response) {
                  TGLog.i(TAG, "queryDeviceInfo onNext ");
                  hideLoading();
                  if (response != null && response.isSuccess) {
                     // Only a successful response replaces deviceItem, so on failure the
                     // parcelable from the intent is kept.
                     deviceItem = response.content;
                  }
               }

               @Override
               public void onError(Throwable e) {
                  TGLog.i(TAG, "[onError] ");
                  hideLoading();
               }

               @Override
               public void onComplete() {
                  TGLog.i(TAG, "queryDeviceInfo onComplete ");
                  hideLoading();
               }
            });
   }


   public final void queryDeviceType() {
      // With an empty uuid, neither the type query nor the name list is requested, so no
      // suggestions appear.
      if (!StringUtils.isEmpty(uuid)) {
         DeviceTypeQuery.create().request(uuid, new DeviceTypeQuery.Callback() {
            @Override
            public void onSuccess(@NonNull DeviceTypeBean data) {
               // The type is updated before requestNameList, so the name request uses the cloud
               // type. The error and not-found callbacks keep the intent type.
               deviceType = data.getDevice_type();
               requestNameList();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
               requestNameList();
            }

            @Override
            public void onUuidNotFound() {
               requestNameList();
            }
         });
      }
   }

   @Override
   public void hideLoading() {
      // The dialog is cancelled only while it is showing, so repeated calls from several callbacks
      // do nothing extra.
      if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
         mLoadingDialog.cancel();
      }
   }
}
