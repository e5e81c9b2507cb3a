/*
 * Shows the QR code a battery camera scans to learn the network. The code holds four lines: a
 * fresh five-character random code, the SSID, the password and the stored user id. While the code
 * is shown, the screen is set to manual mode at full brightness; the saved mode and level are
 * restored on Next and again in onDestroyView. Next passes the random code to the progress screen,
 * which uses it to ask the match service whether the device joined. onActivityCreated depends on
 * onCreateView having read the arguments and bound the image view.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.zaldefen.view.PopupWindowHelper;
import com.brirolin.base.toolkit.ScreenBrightUtils;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.tg.app.R;

public class BatteryQRCodeFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "BatteryQRCodeFragment";
    public String ssid;
    public ImageView qrCodeImage;
    public String randomCode;
    /**
     * The brightness mode and level captured before the screen is brightened, so they can be
     * written back later.
     */
    public int originalScreenMode;
    public int originalBrightness;
    public String password;

    /** Used by the framework to recreate the page; the network comes back from the arguments. */
    public BatteryQRCodeFragment() {
    }

    /**
     * The network details travel in the arguments so they can be read back in onCreateView.
     */
    public BatteryQRCodeFragment(String ssid, String password) {
        Bundle args = new Bundle();
        args.putString("ssid", ssid);
        args.putString("password", password);
        setArguments(args);
    }
    private void showTipPopup() {
        mPopupWindowHelperHelper.showPopupWindow(
                getActivity(),
                R.layout.battery_add_qrcode_tip_pop,
                getView(), Gravity.CENTER);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        generateQrCode();
        saveAndMaximizeBrightness();
    }

    @Override
    public void onDestroyView() {
        ScreenBrightUtils.setScreenMode(mActivity, originalScreenMode);
        ScreenBrightUtils.setScreenBrightness(mActivity, originalBrightness);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_battery_add_next) {
            // The saved brightness mode and level are restored here, before moving to the
            // progress screen, and again in onDestroyView.
            ScreenBrightUtils.setScreenMode(mActivity,originalScreenMode);
            ScreenBrightUtils.setScreenBrightness(mActivity,originalBrightness);
            // The cast requires the page to be hosted by AddFragmentTabActivity; the toolbar is
            // hidden for the progress screen.
            final AddFragmentTabActivity activity = (AddFragmentTabActivity)getActivity();
            activity.setToolBarVisibility(View.GONE);
            StatusNavUtils.setStatusBarColor(activity, Color.parseColor("#DAE8FF"));
            // The same random code that was put in the QR payload identifies this device in the
            // progress screen's match queries.
            BatteryProgressFragment fragment = new BatteryProgressFragment(randomCode);
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_lan_add_container, fragment, "BatteryProgressFragment")
                    .commitAllowingStateLoss();
        } else if (id == R.id.nothing_hear_text_view) {
            showTipPopup();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_qrcode, container, false);
        view.findViewById(R.id.btn_battery_add_next).setOnClickListener(this);
        qrCodeImage = view.findViewById(R.id.qrcode_image_view);
        Button nextButton = view.findViewById(R.id.btn_battery_add_next);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.nothing_hear_text_view).setOnClickListener(this);
        if (getArguments() != null) {
            ssid = getArguments().getString("ssid");
            password = getArguments().getString("password");
        }
        return view;
    }
    public final void saveAndMaximizeBrightness() {
        originalScreenMode = ScreenBrightUtils.getScreenMode(mActivity);
        originalBrightness = ScreenBrightUtils.getScreenBrightness(mActivity);
        // Only automatic mode is switched to manual; the saved mode lets onDestroyView switch it
        // back.
        if (originalScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            ScreenBrightUtils.setScreenMode(mActivity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // 255 is the top of the system brightness range of 0 to 255.
        ScreenBrightUtils.setScreenBrightness(mActivity, 255);
    }
    public final Bitmap createQrBitmap(String content, int width, int height) {
       return  DeviceWiFiConfiguration.createQrCode(content, width, height);
    }
    public final void generateQrCode() {
        // The user id comes from shared preferences and is -1 when none is stored, so the payload
        // then carries "-1".
        String userId = String.valueOf(mActivity.getSharedPreferences("iCam365", 0).getInt("pre_user_id", -1));
        randomCode = StringUtils.getRandomStr(5);
        // An empty or missing password is written as the text "null", so the password line is
        // never empty.
        if (TextUtils.isEmpty(password)) {
            password = "null";
        }
        // For example, code "ab12c", SSID "Home", no password and user 42 give
        // "ab12c\nHome\nnull\n42".
        String content = String.format("%s\n%s\n%s\n%s", randomCode, ssid, password, userId);
        // The bitmap is a square with sides equal to the screen width minus 10 px.
        Bitmap qrCodeBitmap = createQrBitmap(content,
                getScreenWidth() - 10,
                getScreenWidth() - 10);
        qrCodeImage.setImageBitmap(qrCodeBitmap);
    }

    /**
     * Sets up the tip popup: which touches it accepts, its close button, and restoring the
     * activity's window attributes when it is dismissed.
     */
    final PopupWindowHelper mPopupWindowHelperHelper = new PopupWindowHelper() {
        @Override
        public void setTouchable() {
            setTouchableImpl(true, false, false);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void setPopupWindowListener(@NonNull View popupWindowView) {

            // Whichever way the popup closes, the dismiss listener puts back the activity window
            // attributes the helper saved.
            mPopupWindowHelperHelper.setOnDismissListener(this::restoreOldAttributes);
            popupWindowView.findViewById(R.id.battery_add_qrcode_tip_close).setOnClickListener(v->dismissOnClick(v));
            // The interceptor returns false, so touches are never intercepted and reach the popup
            // normally.
            mPopupWindowHelperHelper.getPopupWindow().setTouchInterceptor((v, event) -> false);
        }

        private void restoreOldAttributes() {
            mPopupWindowHelperHelper.setOldAttributes(BatteryQRCodeFragment.this.getActivity());
        }

        private void dismissOnClick(View view){
            mPopupWindowHelperHelper.dismissPopupWindow();
        }
    };
}
