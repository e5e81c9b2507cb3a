/*
 * Shows a live camera view for a car device and adds a map view from the car module in a frame
 * below it. When the car module returns no map view, the frame is hidden and every map call in the
 * lifecycle methods is skipped. Start, stop, resume, pause, state saving and destroy are each
 * passed on to the map after the base fragment handles them. The PTZ controls are turned off, the
 * layout switches between map and talk controls with screen orientation, and setClicked limits
 * when the base click state can be turned on.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.data.bean.DeviceFeature;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.LogUtils;
import com.tg.app.widget.RecordAudioView;
import com.zaldefen.view.WaveView;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.car.IMapView;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;

public class CarLiveFragment extends CameraLiveViewFragment {

    private IMapView mTGMapView;
    private FrameLayout mFrameLayout;

    private View mMapCardView;
    private View mMicPhoneLayout;

    /**
     * Builds the fragment with the argument bundle made by the inherited newBundle, so the base
     * class can read the feature and device from its arguments.
     */
    public static CarLiveFragment newInstance(DeviceFeature deviceFeature, DeviceItem deviceItem){
        CarLiveFragment liveViewFragment = new CarLiveFragment();
        liveViewFragment.setArguments(newBundle(deviceFeature, deviceItem));
        return liveViewFragment;
    }

    /**
     * The map view is forwarded only after super, and only if it exists, because getMapView may
     * return null.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mTGMapView != null)
            mTGMapView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTGMapView != null)
            mTGMapView.stop();
    }

    /**
     * Left empty, so the flag is ignored and this fragment never changes whether PTZ commands are
     * sent.
     */
    @Override
    public void setSendPTZCmd(boolean sendPTZCmd) {
    }

    /**
     * Returning GONE keeps the PTZ control view hidden for car devices.
     */
    @Override
    public int getPtzControlViewVisible() {
        return View.GONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Besides its own views, this fills inherited fields (cameraView, relMicPhone,
        // btnSpeaking, btnSpeakingLand, waveView, mPlayerResolutionLayout) that the base class and
        // configurationView depend on.
        View view = inflater.inflate(R.layout.fragment_car_live, container, false);
        cameraView = view.findViewById(R.id.cameraview);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.fl_map_container);
        // A null map view is allowed: the container is hidden and each later map call checks for
        // null.
        mTGMapView = TGBusiness.getCarModule().getMapView(getContext());
        if (mTGMapView != null) {
            mFrameLayout.addView(mTGMapView);
        } else {
            mFrameLayout.setVisibility(View.GONE);
        }
        // Must run after mTGMapView is assigned, because init does nothing when it is null. The
        // same bundle gets the map state written by onSaveInstanceState.
        init(savedInstanceState);
        relMicPhone = (RelativeLayout) view.findViewById(R.id.rel_camera_live_micphone);
        btnSpeaking = (RecordAudioView) view.findViewById(R.id.btn_camera_live_speaking);
        //按住
        btnSpeaking.setRecordAudioListener(this);
        btnSpeakingLand = (RecordAudioView) view.findViewById(R.id.btn_camera_live_speaking_land);
        btnSpeakingLand.setRecordAudioListener(this);
        waveView = (WaveView) view.findViewById(R.id.camera_live_waveview);
        mMapCardView = view.findViewById(R.id.rel_map_cardView);
        mMicPhoneLayout = view.findViewById(R.id.camera_live_speaking_land_layout);
        mPlayerResolutionLayout = view.findViewById(R.id.camera_live_player_resolution_land_layout);
        // Runs last, after the views are bound, so the override below decides the starting click
        // state from the device's status.
        setClicked(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mTGMapView != null) {
            mTGMapView.setDeviceItem(mDeviceItem);
        }
    }

    @Override
    public void onResume() {
        // On each resume, map gestures are turned back on and drive-move info is requested for
        // this device's uuid, with false as the first argument.
        super.onResume();
        if (mTGMapView != null) {
            mTGMapView.setAllGesturesEnabled(true);
            LogUtils.d("onResume ");
            mTGMapView.getDriveMoveInfo(false, mDeviceItem.uuid);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mTGMapView != null)
            mTGMapView.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Map state goes into the same bundle that init later passes to the map's own init when
        // the fragment is recreated.
        super.onSaveInstanceState(outState);
        if (mTGMapView != null)
            mTGMapView.saveInstanceState(outState);
    }


    @Override
    protected void configurationView(int config) {
        // Reads the inherited isLandscape flag after super has run. Landscape hides the map card
        // and the portrait talk button and shows the landscape mic layout. Portrait does the
        // reverse.
        super.configurationView(config);
        if (isLandscape) {
            mMapCardView.setVisibility(View.GONE);
            btnSpeaking.setVisibility(View.GONE);
            mMicPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            mMapCardView.setVisibility(View.VISIBLE);
            btnSpeaking.setVisibility(View.VISIBLE);
            mMicPhoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTGMapView != null)
            mTGMapView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Three cases: if the device is offline and a non-null host is not locally connected, the
     * state is forced off. Otherwise, if the device has a car server and is not the primary car,
     * the requested value is passed on. In every other case it is forced off. The cast means the
     * host activity must be a CameraViewActivity.
     */
    @Override
    public void setClicked(boolean clicked) {//处理只显示视频
        CameraViewActivity activity = (CameraViewActivity) getActivity();
        if (!DeviceHelper.isOnline(mDeviceItem) && activity != null && !activity.isLocalConnect()) {
            super.setClicked(false);
        } else if(DeviceHelper.hasCarServer(mDeviceItem) && !DeviceHelper.isCarPrimary(mDeviceItem)){
            super.setClicked(clicked);
        } else {
            super.setClicked(false);
        }
    }

    private void init(Bundle savedInstanceState) {
        if (mTGMapView != null) {
            mTGMapView.init(savedInstanceState);
            // The listener ignores speed updates. When the map asks about permissions, it answers
            // with a fresh PermissionUtil check against the current activity.
            mTGMapView.setTGMapViewMoveListener(new IMapView.TGMapViewMoveListener() {
                @Override
                public void onSpeed(double speedKm) {

                }

                @Override
                public boolean onCheckPermissions() {
                    PermissionUtil permissionUtil = new PermissionUtil(getActivity());
                    return permissionUtil.checkPermissions(getActivity());
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //所有申请权限回调回来都在这里处理，注意区别
        if(requestCode == 0){
            // Only request code 0 is handled. If any grant is refused, a settings dialog with the
            // location message is shown. If all are granted, the map either runs the
            // phone-location action at once (when its location already succeeded) or marks phone
            // location as ready.
            if (!PermissionUtil.verifyPermissions(grantResults)){
                PermissionUtil permissionUtil = new PermissionUtil(getContext());
                permissionUtil.showDialog(getResources().getString(R.string.permission_settings_title),
                        getResources().getString(R.string.permission_settings_location));
            }else{
                if (mTGMapView != null) {
                    if (mTGMapView.isLocationSuccess()){
                        mTGMapView.onClickPhoneLocation();
                    } else {
                        mTGMapView.setLocationSuccessPhone(true);
                    }
                }
            }
        }
    }
}
