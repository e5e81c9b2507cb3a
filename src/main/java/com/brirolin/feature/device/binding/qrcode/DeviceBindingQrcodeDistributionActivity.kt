/*
 * Runs a camera QR scanner and, for each accepted scan result, finds the device type for the
 * scanned uuid and launches the binding flow configured for that type. Scan results pass through
 * onQrcodeRecognized, which throttles them, vibrates and shows a loading dialog. It then hands a
 * non-null uuid to requireSpecificTypeDistribution, which calls DeviceTypeQuery, reads a per-type
 * configuration from ConfigurationPlatform, parses it into a BindingDeviceGroup and launches it
 * with the uuid. Separately, onCreate loads a group configuration that the other-binding-type
 * button passes to the type-selection route. The scanner starts on resume and stops on pause, and
 * onDestroy releases the scanner, the dialog and the stored subscription.
 */
package com.brirolin.feature.device.binding.qrcode

import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.DisplayUtils
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.now
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.parse
import com.brirolin.base.ui.design.BasicBottomLoadingDialog
import com.brirolin.feature.configure.platform.ConfigurationPlatform
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceQrcodeDistributionBinding
import com.brirolin.feature.device.binding.group.BindingDeviceGroup
import com.brirolin.module.add.query.DeviceTypeQuery
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TGLog
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Destination(
    url = "router://brirolin-ai/binding/qrcode/distribution",
    description = "设备添加|扫码分发"
)
open class DeviceBindingQrcodeDistributionActivity : LifecycleComponentsActivity() {

    private companion object {
        const val TAG = "_DeviceBinding__DeviceBindingQrcodeDistributionActivity_"
        const val VIBRATE_DURATION_MILLISECONDS = 80L
        /**
         * The minimum gap between accepted scans, measured as the difference between two now()
         * readings.
         */
        const val RECOGNITION_INTERVAL = 1000
    }

    private lateinit var binding: ActivityBindingDeviceQrcodeDistributionBinding

    /**
     * Written both by the group read in onCreate and by each per-type read, so it holds whichever
     * subscription was assigned last. onDestroy disposes only that one.
     */
    private var disposable: Disposable? = null

    /**
     * Starts at 0, so the first scan passes the throttle as long as now() exceeds
     * RECOGNITION_INTERVAL.
     */
    private var recentlyRecognizedMoment: Long = 0

    private var recognizingDialog: BasicBottomLoadingDialog? = null

    /**
     * Stays empty until the asynchronous read started in onCreate delivers a value. Until then,
     * launchDeviceTypeDistribution shows a tip instead of navigating.
     */
    private var configurationGroup = ""

    /**
     * Called from onCreate before setContentView, because requestWindowFeature must come before
     * any content is added.
     */
    private fun configureWindow(){
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        supportActionBar?.hide()
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setTranslucentStatus(this)
    }

    private fun hideLoading(){
        if (recognizingDialog?.isShowing == true) {
            recognizingDialog?.dismiss()
        }
    }

    private fun launchDeviceTypeDistribution(){
        if (TextUtils.isEmpty(configurationGroup)){
            Tips.show("group configuration empty")
            return
        }
        Router.from(this)
            .to("router://brirolin-ai/binding/type")
            .param("param_device_group", configurationGroup)
            .launch()
    }

    /**
     * Nothing is launched when the configuration is null or when parsing yields null.
     */
    private fun launchSpecificTypeDistribution(configuration: String?, uuid: String?) {
        configuration?.let {
            val bundle = Bundle()
            bundle.putString("param_device_uuid", uuid)
            val group = Gson().parse(configuration, BindingDeviceGroup::class.java)
            group?.launch(this, bundle)
        }
    }

    private fun onQrcodeRecognized(uuid: String?) {
        TGLog.i(TAG, "[onQrcodeRecognized] $uuid")
        // Example: if a scan was accepted at 5000, a result at 5600 gives 600, which is not over
        // 1000, so it is dropped with no vibration. A result at 6100 is accepted. The timestamp
        // and vibration are updated even when uuid is null, but only a non-null uuid starts a
        // query.
        if (now() - recentlyRecognizedMoment > RECOGNITION_INTERVAL){
            recentlyRecognizedMoment = now()
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(VIBRATE_DURATION_MILLISECONDS)
            uuid?.let {
                showLoading()
                requireSpecificTypeDistribution(it)
            }
        }
    }

    /**
     * Every path out of this method, whether the configuration read succeeds or fails, the uuid is
     * not found, or the query errors, dismisses the loading dialog, so it never stays up after a
     * single scan.
     */
    private fun requireSpecificTypeDistribution(uuid: String) {
        DeviceTypeQuery.create().request(uuid, object : DeviceTypeQuery.Callback{
            override fun onSuccess(deviceType: String?) {
                TGLog.i(TAG, "[requireSpecificTypeDistribution][onSuccess] deviceType = $deviceType")
                // The configuration key ends with the device type returned by the query, so each
                // type maps to its own distribution configuration.
                disposable = ConfigurationPlatform.read("device.binding.qrcode.distribution.$deviceType")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ configuration ->
                        hideLoading()
                        launchSpecificTypeDistribution(configuration, uuid)
                    }, { error ->
                        hideLoading()
                        TGLog.i(TAG, "[requireSpecificTypeDistribution][read] error = ${error.message}")
                        Tips.show("Error while reading configuration: ${error.message}")
                    })
            }
            override fun onUuidNotFound() {
                hideLoading()
                Tips.show("uuid not exist")
            }
            override fun onError(errorCode: Int, msg: String?) {
                hideLoading()
                Tips.show("Error while query device type: $errorCode, $msg")
            }
        })
    }

    private fun showLoading(){
        // Dismissing first means a dialog that is already visible is closed and then shown again,
        // rather than stacked.
        hideLoading()
        recognizingDialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureWindow()
        recognizingDialog = BasicBottomLoadingDialog(this)
        recognizingDialog?.setMessage("设备识别中...")
        binding = ActivityBindingDeviceQrcodeDistributionBinding.inflate(layoutInflater).apply {
            setContentView(this.root)
            // The status bar is made translucent in configureWindow, so the header is pushed down
            // by the status bar height to sit below it.
            val params = this.top.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = DisplayUtils.statusBarHeight(this@DeviceBindingQrcodeDistributionActivity)
            this.top.layoutParams = params
            this.top.left_2.onClicked {
                this@DeviceBindingQrcodeDistributionActivity.finishCancel()
            }
            this.top.left_2.setImageResource(R.drawable.basic_icon_arrow_back_l_light)
            this.otherBindingType.onClicked {
                launchDeviceTypeDistribution()
            }
            this.noScanResult.onClicked { }
            this.qrCodeScan.setOnQrCodeScanListener { result ->
                onQrcodeRecognized(result)
            }
            // 一个设备类型，对应一种配网流程
            disposable = ConfigurationPlatform.read("device.binding.by.type")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { configuration ->
                    configurationGroup = configuration
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scanner view along with the activity, after onPause has already stopped it.
        binding.qrCodeScan.onDestroy()
        hideLoading()
        disposable?.let {  disposable ->
            if(disposable.isDisposed.not()){
                disposable.dispose()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishCancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Scanning stops while the screen is not in the foreground and restarts in onResume.
        binding.qrCodeScan.onStop()
    }

    override fun onResume() {
        super.onResume()
        binding.qrCodeScan.onStart()
    }
}
