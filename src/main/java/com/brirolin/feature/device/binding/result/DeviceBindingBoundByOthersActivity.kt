/*
 * Shows the result screen for a device looked up by uuid. onCreate reads the uuid from the
 * launching intent, wires three buttons and immediately posts an owner query, whose reply fills
 * the owner text. A share request posted from a button either confirms and routes home or shows
 * the server message. Both the back button and the hardware back key route to the device home
 * instead of simply finishing.
 */
package com.brirolin.feature.device.binding.result

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceBoundBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

@Destination(
    url = "router://brirolin-ai/binding/result/bound-by-other",
    description = "设备添加|已被其他人绑定"
)
class DeviceBindingBoundByOthersActivity : LifecycleComponentsActivity()
{

    /**
     * Assigned at the end of onCreate, before the owner query is sent, so the response handler can
     * write to it.
     */
    private lateinit var binding: ActivityBindingDeviceBoundBinding
    private var deviceUuid: String = ""

    companion object {
        @Deprecated(message = "")
        private const val TAG = "_DeviceBinding__DeviceBindingBoundByOthersActivity_"

        @Deprecated(message = "")
        private const val PATH_QUERY_OWNER = "/app/device/query/owner"

        @Deprecated(message = "")
        private const val PATH_REQUEST_SHARE = "/app/device-share"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(
                this,
                R.color.basic_neutral_variant_color_02
            )
        )
        // orEmpty keeps deviceUuid non-null when the extra is absent, and both requests send this
        // value as their uuid parameter.
        deviceUuid = intent.getStringExtra(
            "param_device_uuid"
        )
            .orEmpty()
        // Window features must be requested before setContentView or Android throws, so this call
        // stays above the inflate and set steps.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = ActivityBindingDeviceBoundBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.bindAsNew.onClicked {
            finishOk()
        }
        binding.back.onClicked {
            launchHome()
        }
        binding.requestShare.onClicked {
            postShareRequest()
        }

        this.binding = binding

        requestOwnerName()
    }

    /**
     * A completed reply goes to onOwnerNameResponse and a failure Throwable goes to
     * onOwnerNameError, which only shows its message.
     */
    private fun requestOwnerName() {
        Http {
            post(PATH_QUERY_OWNER) {
                params(
                    "uuid" to deviceUuid
                )
                receive { _, r ->
                    onOwnerNameResponse(r)
                }
                error {
                    onOwnerNameError(it)
                }
            }
        }
    }

    private fun postShareRequest() {
        Http {
            post(PATH_REQUEST_SHARE) {
                params(
                    "uuid" to deviceUuid
                )
                receive { _, r ->
                    onShareRequestResponse(r)
                }
                error {
                    onShareRequestError(it)
                }
            }
        }
    }

    private fun bindDevice() {
    }

    /**
     * Returning true consumes the back key, so the default finish never runs and launchHome takes
     * its place; other keys fall through.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            launchHome()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun launchHome() {
        // The home route is launched with NEW_TASK and CLEAR_TOP, which close activities stacked
        // above an existing home instance, including this screen.
        Router.from(this)
            .to("router://brirolin-ai/device/home")
            .activityFlag(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .launch()
    }

    private fun onOwnerNameError(error: Throwable) {
        Tips.show(error.message)
    }

    private fun onOwnerNameResponse(response: HttpResponse) {

        // Only a successful reply with a JSON primitive payload changes the text. A null, object
        // or array payload leaves the default text, and runCatching swallows any exception from
        // reading or formatting.
        if (response.isSuccess) {
            // Failures while showing the owner name are ignored
            runCatching {
                response.data?.run {
                    if (isJsonPrimitive) {
                        val ownerName = response.data?.asString
                        binding.owner.text = String.format(
                            getString(R.string.txt_device_owner_info_1),
                            ownerName
                        )
                    }
                }
            }
        } else {
            Tips.show(response.message)
        }
    }

    private fun onShareRequestError(error: Throwable) {
        Tips.show(error.message)
    }

    private fun onShareRequestResponse(response: HttpResponse) {
        // On success the user leaves for home after the tip. On failure the screen stays, so the
        // share button can be tried again.
        if (response.isSuccess) {
            Tips.show(R.string.txt_send_request)
            launchHome()
        } else {
            Tips.show(response.message)
        }
    }
}
