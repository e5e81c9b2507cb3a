/*
 * Runs the location-permission step of device binding. It finishes with an OK result once
 * ACCESS_FINE_LOCATION is held, which is checked in onCreate, onResume and the permission result.
 * The back button and the back key both finish it with a cancel result. On each resume without the
 * permission it opens the system request, but it skips the request if a rejection was recorded
 * less than MINIMAL_PERMISSION_CHECK_DURATION earlier. A settings button opens the app's details
 * page so the user can grant the permission there; coming back triggers the onResume check again.
 */
package com.brirolin.feature.device.binding.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.PhoneUtils
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.SystemConfigureUtils
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.now
import com.brirolin.base.toolkit.onClicked
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDevicePermissionBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

@Destination(
    description = "设备添加|权限申请",
    url = "router://brirolin-ai/binding/permission"
)
class DeviceBindingPermissionActivity : LifecycleComponentsActivity() {

    companion object {
        private const val TAG = "_DeviceBinding_BindingPermissionActivity_"
        private const val PERMISSION_REQUEST_CODE = 5555
        private const val MINIMAL_PERMISSION_CHECK_DURATION = 1000
    }

    /**
     * Starts at 0, so the first resume check passes whenever now() is above
     * MINIMAL_PERMISSION_CHECK_DURATION.
     */
    private var lastRejectPermissionMoment = 0L

    private var binding: ActivityBindingDevicePermissionBinding? = null

    /**
     * Builds a package: URI for this app and starts the system app-details settings screen with
     * it.
     */
    private fun launchApplicationDetail() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun locationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Maker-specific hints are used only when the system language is Chinese. The checks run in
     * order, so the first matching maker wins. Other makers and other languages get the generic
     * tip.
     */
    private fun permissionDescResId(): Int {
        return if (SystemConfigureUtils.isChinese(this)) {
            when {
                PhoneUtils.isMi() -> R.string.enable_location_permission_detail_tips_xiaomi
                PhoneUtils.isHW() -> R.string.enable_location_permission_detail_tips_huawei
                PhoneUtils.isOppo() -> R.string.enable_location_permission_detail_tips_oppo
                else -> R.string.enable_location_permission_detail_tips
            }
        } else {
            R.string.enable_location_permission_detail_tips
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // finishOk() does not return from onCreate, so the layout below is still set up even
        // though the activity is closing.
        if (locationPermissionGranted()) {
            finishOk()
        }

        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat
                .getColor(
                    this,
                    R.color.basic_neutral_variant_color_02
                )
        )

        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added.
        @Suppress("DEPRECATION")
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val root = ActivityBindingDevicePermissionBinding.inflate(layoutInflater)
        setContentView(root.root)

        supportActionBar?.hide()

        root.back.onClicked {
            finishCancel()
        }

        root.setting.onClicked {
            launchApplicationDetail()
        }

        root.desc.text = getText(permissionDescResId())

        binding = root
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here and mapped to a cancel result, the same as the back
        // button.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCancel()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Other request codes are ignored. An empty grantResults, as when the request is
        // interrupted, counts as a rejection and sets the timestamp.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finishOk()
            } else {
                lastRejectPermissionMoment = now()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (locationPermissionGranted()) {
            finishOk()
        } else {
            // Don't ask again right after a rejection, otherwise the dialog would loop on resume
            if (now() - lastRejectPermissionMoment > MINIMAL_PERMISSION_CHECK_DURATION) {
                // Example: a rejection recorded at now()=5000 blocks a resume at 5400, because 400
                // is not above 1000. A resume at 6500 asks again.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    PERMISSION_REQUEST_CODE
                )
            }
        }
    }
}
