/*
 * Lets the user choose or type the Wi-Fi name and password that a device should join, then passes
 * them on to the next step of adding the device. The list is filled by updateWifiList from the
 * intent extra or a fresh scan, and a one-second timer then appends newly seen SSIDs. Next goes
 * one of two ways. In AP-scan mode for non-lock-bell types, connectWifi sends the credentials to
 * the bound camera over its connection. Otherwise the user goes to the QR code screen. Camera
 * callbacks (failed connect, connected, IO control type 32775) re-enter that flow or hand off to
 * the connect screen.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.TGBottomFullDialog;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.R;
import com.tg.app.adapter.WifiAdapter;
import com.tg.app.bean.WifiItem;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the camera listener and the click listener, so its fields carry the connection state
 * that the UI callbacks and camera callbacks share.
 */
public class ApSetWifiActivityEx extends BaseActivity implements OnICameraListener, View.OnClickListener
{
    public static final String TAG = ApSetWifiActivityEx.class.getSimpleName();
    public static final String EXT_WIFI_UUID = "wifi_uuid";
    public static final String EXT_WIFI_NETWORK = "wifi_network";
    public static final String EXT_WIFI_PWD = "wifi_network_pwd";
    public  static final String EXT_WIFI_LIST = "wifi_list";

    public static final String EXT_DEVICE_BLUETOOTH = "device_bluetooth";
    public static final String EXT_UUID = "uuid";


    public static final String EXT_DEVICE_TYPE = "device_type";
    public static final String EXT_GO_ADD_HOME_WHEN_RE_ADD = "EXT_GO_ADD_HOME_WHEN_RE_ADD";

    /**
     * receiveUpdateConnectStates reconnects while connectRetryCount is below this. Once the count
     * equals it, the next failure hands off to the connect activity.
     */
    public static final int MAX_CONNECT_RETRIES = 4;

    public EditText wifiNameEdit;
    public EditText wifiPasswordEdit;
    public ListView wifiListView;
    public BottomFullDialog tipDialog;
    public String wifiUuid;
    public String deviceType;
    public Button nextButton;
    public WifiAdapter wifiAdapter;
    /**
     * wifiItems and scanResults are appended together, and onWifiItemSelected reads the same index
     * from both, so entries must match position by position.
     */
    public final List<WifiItem> wifiItems = new ArrayList<>();
    public final List<ScanResult> scanResults = new ArrayList<>();

    Handler handler = new Handler();
    public ScanResult selectedScanResult;
    public Camera camera;

    public String bindToken;
    /**
     * Zero means unset. gotoScanQrcode fills it only when zero, while connectWifi overwrites it
     * each time it hands off or sends.
     */
    public long connectStartTime = 0L;
    public int connectRetryCount;
    public SoundPlayerManager soundPlayerManager;
    /**
     * Holds only the delayed sound callback, so releaseSoundPlayer can clear it wholesale without
     * touching the scan timer on handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initView()
    {
        wifiNameEdit = findViewById(R.id.device_ap_add_set_wifi_name);
        wifiPasswordEdit = findViewById(R.id.device_ap_add_set_wifi_password);
        wifiListView = findViewById(R.id.device_ap_add_set_wifi_list);
        nextButton = findViewById(R.id.btn_before_add_next);
        nextButton.setOnClickListener(this);


        findViewById(R.id.btn_device_ap_add_more).setOnClickListener(this);
        CheckBox checkBox = findViewById(R.id.device_ap_add_checkbox);

        // The listener is attached before setChecked(true), so a change in checked state reaches
        // onShowPasswordToggled and switches the field to visible text.
        setListener();
        ActivityHelper.setButtonEnable(nextButton,false);
        checkBox.setChecked(true);
    }

    private void setListener() {
        // checkbox ，wifi_edit_pwd, wifi_edit_sid ,back_toolbar
        CheckBox checkBox = findViewById(R.id.device_ap_add_checkbox);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            onShowPasswordToggled(buttonView, isChecked);
        });

        wifiPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        wifiNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the user edits the name away from the picked SSID, the selection is
                // dropped, and isPasswordRequired then returns false.
                if(selectedScanResult != null && !TextUtils.equals(selectedScanResult.SSID,s)){
                    selectedScanResult = null;
                }
                if(!TextUtils.isEmpty(s)){
                    // Keeps the cursor at the end, for example after setText fills the name from
                    // the list.
                    wifiNameEdit.setSelection(s.length());
                }
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.back_toolbar).setOnClickListener(this);
    }

    // 让 next 按钮置灰
    private void updateNextButtonState() {
        if(TextUtils.isEmpty(wifiNameEdit.getText().toString()))
        {
            ActivityHelper.setButtonEnable(nextButton,false);
            return;
        }

        if(selectedScanResult != null)
        {
            String currentPassword = wifiPasswordEdit.getText().toString();
            if(isPasswordRequired()){
                if(TextUtils.isEmpty(currentPassword) || currentPassword.length() < 8)
                {
                    ActivityHelper.setButtonEnable(nextButton,false);
                    return;
                }
            }

        }

        // 用户填充了 wifi 名称， 且置灰规则不满足，那么可以点击 next
        ActivityHelper.setButtonEnable(nextButton,true);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 9428, cancel closes this screen and OK rebuilds the list.
        if(requestCode == 9428)
        {
            if(resultCode == RESULT_CANCELED)
            {
                finish();
            }else if(resultCode == RESULT_OK)
            {
                updateWifiList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_before_add_next)
        {
            String wifiArg = wifiNameEdit.getText().toString();
            onNextStep();
        }
        else if (id == R.id.btn_device_ap_add_more)
        {
            // Toggles the list's visibility; the soft keyboard is hidden when the list is shown.
            if(wifiListView.getVisibility() == View.GONE)
            {
                wifiListView.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }else
            {
                wifiListView.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.back_toolbar)
        {
            showCancelAddDialog();
        }
    }

    @Override
    public void onBackPressed() {
        showCancelAddDialog();
    }

    /**
     * Confirm action of the cancel dialog. It removes the device Wi-Fi and disconnects any bound
     * camera before returning RESULT_CANCELED and opening the device list.
     */
    public final void exitToDeviceList(View view) {
        BizWiFiUtil.removeDeviceWifi();
        if(camera != null)
            camera.disconnect();
        setResult(RESULT_CANCELED);
        ActivityHelper.gotoDeviceListPage(this);
        finish();
    }

    private void showCancelAddDialog() {
        // The positive button runs exitToDeviceList; the negative button only logs the view id.
        DialogUtil.openDialog(this, com.welveto.custom.R.string.notice_4g_car,
                com.welveto.custom.R.string.confirm_to_add_4g_car,
                com.welveto.custom.R.string.brirolin_confirm,
                com.welveto.custom.R.string.cancle_add_4g_car, this::exitToDeviceList, v -> TGLog.d(TAG,"v id =" + v.getId()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        TGLog.d("ApSetWifiActivityEx onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_set_wifi_new);
        initView();
        hideActionBar();
        wifiItems.clear();

        wifiUuid = getIntent().getStringExtra(EXT_WIFI_UUID);
        deviceType = getIntent().getStringExtra(EXT_DEVICE_TYPE);
        String bindUid = getIntent().getStringExtra(EXT_UUID);
        // A bind uid that lacks the AP name prefix gets it prepended, so "ABC123" becomes prefix +
        // "ABC123". An empty uid leaves camera null, and later steps then take their camera ==
        // null branches.
        if(!StringUtils.isEmpty(bindUid) && !bindUid.startsWith(ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine()) )
        {
          bindUid = ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine() + bindUid;
        }
        bindCamera(bindUid);

        wifiAdapter = new WifiAdapter(this, wifiItems);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener((parent,view,pos,id) -> onWifiItemSelected(parent,view,pos,id));

        // Without fine location permission the guide activity opens instead, and the list is
        // filled later through onActivityResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            updateWifiList();
        }else
        {
            LocationGrantGuideActivity.launch(this);
        }

    }

    /**
     * Reposts itself every 1000 ms until onDestroy removes it, so the list keeps picking up
     * networks while the screen exists.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            TGLog.d("result =========== = " );
            addNewWifiItems();
            handler.postDelayed(this, 1000);//每隔1s执行

        }
    };

    /**
     * Appends only SSIDs that don't start with the AP name prefix and aren't already listed. The
     * adapter is notified only when at least one entry was added.
     */
    public final void addNewWifiItems() {
        boolean hasNew = false;
        List<ScanResult> scanResults = ApSearchDeviceListActivity.getWifiList(getApplicationContext(), null, false);

        if (scanResults.size() > 0) {
            for (ScanResult result : scanResults) {
                if (!result.SSID.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())) {
                    if (!hasWifiItem(result.SSID))
                    {
                        TGLog.d("===result.SSID ======" + result.SSID);
                        this.scanResults.add(result);
                        String pwd = ObjectBoxUtil.getPassword(result.SSID);
                        WifiItem item = new WifiItem(result.SSID, pwd);
                        wifiItems.add(item);
                        hasNew = true;
                    }
                }
            }
            if (hasNew) {
                wifiAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear scan comparing each item's uuid field with the SSID; the comparison is exact, with no
     * trimming or case folding.
     */
    public final boolean hasWifiItem(String ssid)
    {
        for(WifiItem item : wifiItems)
        {
            if(item.uuid.equals(ssid))
                return true;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan timer first so it can't fire after destruction, then detaches from the
        // camera and drops it from the hub.
        handler.removeCallbacks(timeRunnable);
        if(camera != null)
        {
            camera.unregisterICameraListener(this);
            CameraHub.getInstance().removeCamera(camera);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        releaseSoundPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location services must be on before the Wi-Fi state is checked. If Wi-Fi is off, the
        // user is prompted to enable it; otherwise a new scan is requested.
        if(WiFiScanManager.scanner().isLocationEnabled(this))
        {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                DialogUtil.openWifi(ActivityHelper.getActivityContext(this));
            } else {
                wifiManager.startScan();
            }
        }else
        {
            DialogUtil.openGpsService(this);
        }

        // Re-created on every resume because onPause destroys the player.
        prepareSoundPlayer();
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        switch (type)
        {
            // Only type 32775 is handled; any other type is ignored.
            case 32775:
                gotoConnectActivity();
                break;
        }
    }

    @Override
    public void receiveUpdateConnectStates(int states) {
        switch (states)
        {
            // Failures 1 to 4 each reconnect and increment the count (0→1 … 3→4). Once the count
            // is 4, the next failure opens the connect activity. connectWifi presets the count to
            // 4, so after it the first failure hands off at once. The count never exceeds 4.
            case Camera.CONNECTION_STATE_CONNECT_FAILED:
                if(connectRetryCount < MAX_CONNECT_RETRIES && camera != null){
                    camera.connect();
                    ++connectRetryCount;
                }
                else if(connectRetryCount == MAX_CONNECT_RETRIES)
                    gotoConnectActivity();
                break;
            // Re-enters onNextStep. With the camera now connected, connectWifi takes its sending
            // branch.
            case Camera.CONNECTION_STATE_CONNECTED:
                onNextStep();
                break;
        }
    }


    public final void updateWifiList()
    {
        // Seeded from the caller's list, with a fresh scan as the fallback when the extra is null
        // or empty. scanResults is cleared here, but wifiItems is not.
        List<ScanResult> list = getIntent().getParcelableArrayListExtra(EXT_WIFI_LIST);

       if(list != null)  TGLog.d("list ===== " + list.size());
        if(list == null || list.size() == 0)
        {
            list = ApSearchDeviceListActivity.getWifiList(getApplicationContext(), null, false);
        }

        TGLog.i(TAG,"updateWifiList: list = " + list);
        scanResults.clear();
        scanResults.addAll(list);
        if(list.size() > 0)
        {
            for(ScanResult result : list)
            {
                String pwd = ObjectBoxUtil.getPassword(result.SSID);
                TGLog.d("pwd =====" + (StringUtils.isEmpty(pwd) ? "" : "******"));
                WifiItem item = new WifiItem(result.SSID, pwd);
                wifiItems.add(item);
                // Prefills from the first SSID with a stored non-empty password while the password
                // field is empty. A stored "null" leaves the field empty, so a later entry can
                // overwrite the name again.
                if(!StringUtils.isEmpty(pwd) && StringUtils.isEmpty(wifiPasswordEdit.getText().toString()))
                {
                    if(!"null".equals(pwd)){
                        wifiPasswordEdit.setText(pwd);
                    }else {
                        wifiPasswordEdit.setText("");
                    }

                    wifiNameEdit.setText(result.SSID);
                    CheckBox checkBox = findViewById(R.id.device_ap_add_checkbox);
                    checkBox.setChecked(true);
                }
            }
            wifiAdapter.notifyDataSetChanged();

        }

        // Starts the one-second timer that keeps appending networks through addNewWifiItems.
        startWifiScanTimer();
    }

    /**
     * Reuses the hub's camera for this uid if one exists, otherwise creates a Cs2Camera. It
     * registers this activity for callbacks; onDestroy unregisters it.
     */
    public final void bindCamera(String uid)
    {
        if(!StringUtils.isEmpty(uid))
        {
            camera = CameraHub.getInstance().getCamera(uid);
            if(camera == null)
            {
                camera = new Cs2Camera(uid);
            }
            camera.registerICameraListener(this);
        }
    }

    private void onNextStep()
    {
        // AP-scan mode sends credentials straight to the camera, while lock-bell types always use
        // the QR code path.
        if(
            TGGlobalConfigHelper.getInstance().isAddDeviceByScanAp() &&
            !DeviceTypeHelper.isLockBell(deviceType)
        )
        {
            connectWifi();
        }
        else
        {
            runGotoScanQrcode();
        }
    }

    /**
     * Checked shows the password in plain text and unchecked masks it. The cursor is moved back to
     * the end after the switch.
     */
    public final void onShowPasswordToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked)
        {
            wifiPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else
        {
            wifiPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        String currentPassword = wifiPasswordEdit.getText().toString();
        if(!TextUtils.isEmpty(currentPassword))
            wifiPasswordEdit.setSelection(currentPassword.length());
    }

    private void onWifiItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Relies on scanResults and wifiItems holding matching entries at pos. A stored "null"
        // password shows as an empty field.
        selectedScanResult = scanResults.get(pos);
        wifiNameEdit.setText(this.selectedScanResult.SSID);

        WifiItem item = wifiItems.get(pos);
        if(!"null".equals(item.getPassword())){
            wifiPasswordEdit.setText(item.getPassword());
        }else {
            wifiPasswordEdit.setText("");
        }

        // A 5 GHz SSID only triggers the tip dialog; it stays selected.
        if(isSsid5GHz(selectedScanResult.SSID)){
            showTipDialog();
        }

        wifiListView.setVisibility(View.GONE);
    }

    public   boolean is5GHz(int freqMHz)
    {
        // Exclusive bounds: 5180 gives true, 2412 gives false, and exactly 4900 or 5900 gives
        // false.
        return (freqMHz > 4900 && freqMHz < 5900);
    }
    private boolean  isSsid5GHz(String ssid)
    {
        TGLog.d("ssid = " +ssid);
        // Checks a fresh scan result rather than the selected ScanResult. The first SSID match
        // decides the result, and no match returns false.
        List<ScanResult> wifiList = TGWifiUtil.noSameName(TGWifiUtil.getWifiScanResult(ApSetWifiActivityEx.this));
        for (ScanResult result: wifiList) {
            TGLog.i(TAG, "result ssid =" + result.SSID+",result.frequency = " + result.frequency);
            if (result.SSID.equals(ssid))
                return is5GHz(result.frequency);

        }

        return false;
    }

    public final boolean isPasswordRequired()
    {
        // Only a list selection is checked, so a typed name with no selection never requires a
        // password.
        if(selectedScanResult == null)
            return false;

        // For example, "[WPA2-PSK-CCMP][ESS]" contains "PSK" and returns true, while "[ESS]"
        // returns false.
        return selectedScanResult.capabilities.contains("WEP")
            || selectedScanResult.capabilities.contains("PSK")
            || selectedScanResult.capabilities.contains("EAP");
    }

    public final void gotoScanQrcode()
    {
        if(camera != null)
        {
            // Drops the camera from the hub before leaving, since the QR code flow doesn't use
            // this connection.
            CameraHub.getInstance().removeCamera(camera);
        }
        Intent it = new Intent(getBaseContext(), ScanQrcodeEntryActivity.class);

        // The name is trimmed but the password is passed exactly as typed. wifiUuid is sent as
        // both the Wi-Fi uuid and the bind token.
        String wifiSSID = wifiNameEdit.getText().toString().trim();
        String wifiPwd = wifiPasswordEdit.getText().toString();

        it.putExtra("device_from_histroy", "device_from_scan_ex");
        it.putExtra("wifi_uuid", wifiUuid);
        it.putExtra("wifi_network", wifiSSID);
        it.putExtra("wifi_network_pwd", wifiPwd);
        it.putExtra("bind_token", wifiUuid);
        it.putExtra("device_type", deviceType);
        if(connectStartTime == 0)
        {
            connectStartTime = System.currentTimeMillis();
        }
        it.putExtra("ext_bind_statr_times", connectStartTime);
        startActivity(it);

        // Finishing makes the QR code screen replace this one.
        finish();
    }

    public final void runGotoScanQrcode()
    {
        // Posting to the UI thread lets this be called from any thread, including camera
        // callbacks.
        runOnUiThread(() ->{
            gotoScanQrcode();
        });
    }

    private void connectWifi()
    {
        TGLog.d("connectWifi");

        // If a camera is bound but the phone's current SSID differs from camera.uid, the flow goes
        // straight to the connect activity. For example, a phone still on "Home" hands off here.
        if(camera != null && !TextUtils.equals(NetworkUtil.getConnectWifiSSID(this).ssid, camera.uid))
        {
            connectStartTime = System.currentTimeMillis();
            gotoConnectActivity();
            return;
        }

        String name = wifiNameEdit.getText().toString().trim();
        String pwd = wifiPasswordEdit.getText().toString();
        TGLog.d("name = " + name);
        // Returns silently on an empty name, or when a secured selection has an empty password.
        if(StringUtils.isEmpty(name) || (isPasswordRequired() && StringUtils.isEmpty(pwd)))
            return;


        if(camera == null)
        {
            gotoConnectActivity();
        }
        else if(!camera.isConnected())
        {
            // Presetting the count to the maximum means a single failed connect hands off instead
            // of retrying.
            connectRetryCount = 4;
            camera.connect();
        }
        else
        {
            // Each send uses a new bind token. A user id of 0 or less is logged remotely unless
            // local AP connect is enabled.
            int userId = PreferenceUtil.getInt(this, "pre_user_id");
            bindToken = DeviceWiFiConfiguration.createBindToken();
            if(userId <= 0 && !CameraHub.getInstance().isEnableLocalApConnect()){
                String username = PreferenceUtil.getString(this, "pre_username");
                LogUtils.uploadLogE("app 添加", String.format("uuid:%s 用户名:%s  用户id 为0", camera.uid, username));
            }

            TGLog.i(TAG, "Cs2Camera IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_REQ");


            connectStartTime = System.currentTimeMillis();
            // Sends IO control type 32774 carrying the name, password, user id and bind token
            // encoded together.
            camera.sendIOCtrl(32774, AVIOCTRLDEFs.EcpQrcodeContent.parseContent(name, pwd, userId, bindToken));
            // 3 秒后恢复成默认网络
            TGThreadPool.getMainHandler().postDelayed(()->{
                // Clears the process-wide network binding 3 seconds after sending, so later
                // traffic uses the system default network.
                ConnectivityManager.setProcessDefaultNetwork(null);
            },3000);
            // Any later connect failure then opens the connect activity instead of retrying.
            connectRetryCount = MAX_CONNECT_RETRIES;
        }
    }

    private void startWifiScanTimer()
    {
        handler.postDelayed(timeRunnable, 1000);
    }

    private void gotoConnectActivity()
    {
        // bindToken is null here unless connectWifi has reached its sending branch. The camera is
        // removed from the hub before handing off.
        String name = wifiNameEdit.getText().toString().trim();
        String pwd = wifiPasswordEdit.getText().toString();
        long wifiChangeTime = System.currentTimeMillis();
        TGLog.d("receiveIOCtrlData" + (wifiChangeTime - connectStartTime));
        if(camera != null)
        {
            CameraHub.getInstance().removeCamera(camera);
        }
        ActivityHelper.goToConnectActivity(ApSetWifiActivityEx.this, name, pwd, wifiUuid, bindToken, connectStartTime, "wifi");

    }
    /**
     * 该方法用来播放 选择您的WiFi！这段声音
     */
    private void prepareSoundPlayer()
    {
        // Lock-bell types get no sound, and releaseSoundPlayer skips them to match.
        if(DeviceTypeHelper.isLockBell(deviceType))
            return;

        if(soundPlayerManager != null){
            // Destroys any previous player so resumes don't stack players. Playback is delayed
            // 1000 ms on mainHandler so onPause can cancel it.
            soundPlayerManager.destroy();
        }
        soundPlayerManager = SoundPlayerManager.create(this);
        mainHandler.postDelayed(this::playWifiChooseSound,1000);
    }

    public final void playWifiChooseSound()
    {
        // The null check guards the delayed call; it runs only if a player exists when the
        // callback fires.
        if(soundPlayerManager != null){
            String wifiChoose = DeviceAddSoundConstants.WifiChoose(this);
            soundPlayerManager.download(wifiChoose,true);
        }
    }

    private void releaseSoundPlayer()
    {
        if(!DeviceTypeHelper.isLockBell(deviceType))
        {
            // Removes the pending delayed play as well as destroying the player.
            mainHandler.removeCallbacksAndMessages(null);
            if(soundPlayerManager != null)
            {
                soundPlayerManager.destroy();
            }
        }
    }

    /**
     * Builds a new dialog on each call, replacing tipDialog. Back presses and outside touches
     * can't close it; only the add-again button dismisses it.
     */
    public void showTipDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_wifi_tip, null);


        tipDialog = new TGBottomFullDialog(this, view);
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();

        view.findViewById(R.id.device_4g_add_again).setOnClickListener(v -> {
            onAddAgainClicked(v);
        });
    }

    private void onAddAgainClicked(View v) {
        dismissDialog(tipDialog);
    }

    private void dismissDialog(BottomFullDialog tipDialog) {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }
}
