/*
 * Hosts the "mine" page by attaching a MineViewContainer to an inflated container view. It
 * forwards the container's loading callbacks to BaseFragment's showLoading and hideLoading.
 * Callers pass a DeviceListFragment through setDeviceListFragment, and it must be set before
 * onCreateView for the device count and the two-way link to be made. Each time the page is shown a
 * native ad is requested, and hiding the page turns ad display off.
 */
package com.tg.app.activity.device.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.blankj.utilcode.util.ScreenUtils;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.tg.app.R;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;

public class MineFragment extends BaseFragment {
    /**
     * Uses the same tag string as HomeFragment, so log lines from both carry one tag.
     */
    public static final String TAG = "HomeFragmentTAG";

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /* Views */
    public ViewGroup container;
    public MineViewContainer mineViewContainer;

    /* Objects */
    public DeviceListFragment deviceListFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_brirolin_common_container, container, false);

        // Mine container
        mineViewContainer = new MineViewContainer(getActivity());
        // Height is (screen width - 60dp) * 9 / 16 + 109dp in integer pixels. Example: 1080px wide
        // at density 3 gives (1080 - 180) * 9 / 16 = 506, plus 327, for 833.
        int height = (UIUtil.getScreenWidth(requireActivity()) - DimenUtil.dp2px(TGApplicationBase.getApplication(), 60.0F)) * 9 / 16 + DimenUtil.dp2px(TGApplicationBase.getApplication(), 109.0F);
        mineViewContainer.attach(this.container, height);
        mineViewContainer.setCallback(new MineViewContainer.Callback() {
            @Override
            public void onClickButton() {

            }

            @Override
            public void onLogoutStart() {

            }

            @Override
            public void hideLoadingView() {
                hideLoading();
            }

            @Override
            public void showLoadingView(String defaultText) {
                showLoading(defaultText);
            }
        });

        // The link and count are set only if the device list was provided before view creation.
        // Calling setDeviceListFragment later does not update the container.
        if (deviceListFragment != null) {
            mineViewContainer.setDeviceCount(deviceListFragment.getDeviceCount());
            deviceListFragment.setMineViewContainer(mineViewContainer);
        }

        return this.container;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TGLog.i(TAG, "[onHiddenChanged] hidden:" + hidden);
        // Hiding turns ad display off. Showing again requests a new ad with the same height
        // formula used in onCreateView.
        if (hidden) {
            if (mineViewContainer != null) {
                mineViewContainer.setShowAd(false);
            }
        } else {
            if (mineViewContainer != null) {
                int height = (UIUtil.getScreenWidth(requireActivity()) - DimenUtil.dp2px(TGApplicationBase.getApplication(), 60.0F)) * 9 / 16 + DimenUtil.dp2px(TGApplicationBase.getApplication(), 109.0F);
                mineViewContainer.loadMeListNativeAd(height, new TGAdvertEventCallback() {
                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdClosed(@Nullable String showTime) {

                    }

                    @Override
                    public void onAdShown(AdInfo oAdInfo) {

                    }

                    @Override
                    public void onAdLoaded(@Nullable Boolean loaded) {
                        // The shown ad uses a different height: screen width minus 40dp, for
                        // example 1080 - 120 = 960 at density 3.
                        int height = ScreenUtils.getScreenWidth() - DimenUtil.dp2px(TGApplicationBase.getApplication(), 40.0F);
                        // Reads the container field when the callback fires, not when the callback
                        // was created.
                        getMineViewContainer(MineFragment.this).showNativeAd(height);
                    }

                    @Override
                    public void adAdShowing() {

                    }

                    // Reports that loading never times out.
                    @Override
                    public boolean isLoadAdTimeOut() {
                        return false;
                    }

                    // The ad may always be shown.
                    @Override
                    public boolean canShowAd() {
                        return true;
                    }

                    @Override
                    public void onAdLoadFail(@NonNull String errorCode, @NonNull String errorMsg) {

                    }
                });
            }
        }
    }

    /**
     * Returns the field, which is null before onCreateView.
     */
    public static MineViewContainer getMineViewContainer(MineFragment fragment) {
        return fragment.mineViewContainer;
    }

    public void setDeviceListFragment(DeviceListFragment fragment) {
        this.deviceListFragment = fragment;
    }

    /**
     * The BACK key clicked.
     *
     * @return true, consume BACK key. false, DO NOT consume BACK key
     */
    public boolean onBackKeyClicked() {
        return false;
    }
}
