/*
 * Shows a QR code that carries the chosen Wi-Fi network, the current user id and a fresh bind
 * token, and waits for the user to confirm before returning the token to the caller. onCreate
 * reads the SSID and password from the intent, builds the view, wires its buttons and then calls
 * generateQrCode, which encodes the configuration once the image view has a width. While the
 * screen is resumed, brightness is forced to maximum, and the saved mode and brightness are put
 * back on pause. Next finishes with OK and the token, and the back, hardware back and
 * other-binding-type paths all finish with cancel.
 */
package com.brirolin.feature.device.binding.qrcode

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.ScreenBrightUtils
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceQrcodeDisplayBinding
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TGLog

@Destination(
    url = "router://brirolin-ai/binding/qrcode/display",
    description = "设备添加|展示配网二维码"
)
class DeviceBindingQrcodeDisplayActivity : LifecycleComponentsActivity(){

    private companion object {
        const val TAG = "_DeviceBinding__DeviceBindingQrcodeDisplayActivity_"

        const val EMPTY_PASSWORD = "null"
    }

    private lateinit var binding: ActivityBindingDeviceQrcodeDisplayBinding

    /**
     * Captured in every onResume and written back in onPause, so each pause restores the value
     * that was active just before that resume.
     */
    private var previousScreenBrightness: Int = 0

    private var previousScreenMode: Int = 0

    /**
     * Set by generateQrCode and sent back through Next. Next reads the field when it is clicked,
     * so it returns whatever token is encoded in the code on screen.
     */
    private var bindToken: String = ""

    private var wifiSsid: String = ""

    /**
     * Never empty once onCreate has run, because an empty or missing extra is replaced with
     * EMPTY_PASSWORD.
     */
    private var wifiPwd: String = ""

    /**
     * Must run after binding is assigned, since it posts to binding.qrcode.
     */
    private fun generateQrCode() {
        bindToken = DeviceWiFiConfiguration.createBindToken()
        TGLog.i(TAG, "[generateQrCode] bindToken: $bindToken")
        val wifiConfig = DeviceWiFiConfiguration.createWiFiConfig(
            wifiSsid,
            wifiPwd,
            HttpConfigurations.getInstance().userId().toString(),
            bindToken
        )
        // the configuration contains the Wi-Fi password, so only its length is logged
        TGLog.i(TAG, "[generateQrCode] wifiConfig length: ${wifiConfig?.length}")
        // Posting defers the work until after layout, so measuredWidth holds the real width. The
        // bitmap is square at that size, for example 900 px wide gives 900 x 900.
        binding.qrcode.post {
            val size = binding.qrcode.measuredWidth
            val bmp = DeviceWiFiConfiguration.createQrCode(wifiConfig, size, size)
            binding.qrcode.setImageBitmap(bmp)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.basic_brand_color_0)
        )

        // Android requires window features to be requested before content is added, so this has to
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        wifiSsid = intent.getStringExtra("param_selected_wifi_ssid") ?: ""

        wifiPwd = intent.getStringExtra("param_selected_wifi_password") ?: ""

        // A missing or empty password is encoded as the four-character text "null", not as an
        // empty field.
        if (TextUtils.isEmpty(wifiPwd)){
            wifiPwd = EMPTY_PASSWORD
        }

        TGLog.i(TAG, "[onCreate] wifiSsid: $wifiSsid")

        // Only whether the password was empty is logged, never the password itself.
        TGLog.i(TAG, "[onCreate] wifiPwd empty: ${wifiPwd == EMPTY_PASSWORD}")

        binding = ActivityBindingDeviceQrcodeDisplayBinding.inflate(layoutInflater).apply {
            setContentView(this.root)
            supportActionBar?.hide()
            back.onClicked {
                this@DeviceBindingQrcodeDisplayActivity.finishCancel()
            }

            // The enabled state of Next follows the checkbox only from the first change. Before
            // that, it keeps whatever the layout sets.
            checked.isChecked = false

            checked.setOnCheckedChangeListener { _, isChecked ->
                next.isEnabled = isChecked
            }

            next.onClicked { _ ->
                this@DeviceBindingQrcodeDisplayActivity.finishOk(Intent().apply {
                    putExtra("param_device_bind_token", bindToken)
                })
            }

            Glide.with(this@DeviceBindingQrcodeDisplayActivity)
                .asGif()
                .load(R.mipmap.device_binding_qrcode_display_sample)
                .into(animation)

            otherBindingType.onClicked {
                this@DeviceBindingQrcodeDisplayActivity.finishCancel()
            }
        }

        generateQrCode()
    }

    /**
     * Routes hardware back through finishCancel, so the caller gets a cancel result rather than
     * the default finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishCancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Undoes onResume in the reverse order: first the mode, then the brightness.
        ScreenBrightUtils.setScreenMode(this, previousScreenMode)
        ScreenBrightUtils.setScreenBrightness(this, previousScreenBrightness)
    }

    override fun onResume() {
        super.onResume()
        previousScreenMode = ScreenBrightUtils.getScreenMode(this)
        previousScreenBrightness = ScreenBrightUtils.getScreenBrightness(this)
        // When the saved mode is 1, it is switched to 0 before the brightness is raised. The saved
        // value is still 1, so onPause puts it back.
        if (previousScreenMode == 1) {
            ScreenBrightUtils.setScreenMode(this, 0)
        }
        ScreenBrightUtils.setScreenBrightnessMax(this)
    }
}
