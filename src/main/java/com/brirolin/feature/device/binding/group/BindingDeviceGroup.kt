/*
 * Gson-mapped node in a tree of device binding types, passed between screens as JSON. launch sends
 * a node that has children to the type list screen, with the whole node serialized under
 * "param_device_group". A leaf node goes to DeviceChain with both its JSON and its bindType.
 */
package com.brirolin.feature.device.binding.group

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.feature.device.binding.chain.DeviceChain
import java.io.Serializable

@NotProguard
data class BindingDeviceGroup(
    @SerializedName("name") var name: String? = "",
    @SerializedName("desc") var desc: String? = "",
    @SerializedName("type") var bindType: String? = "",
    @SerializedName("icon") var icon: String? = "",
    @SerializedName("extra") var extra: BindingDeviceSupport? = null,
    @SerializedName("child") var child: List<BindingDeviceGroup>? = emptyList(),
): Serializable {
    private fun asJson(): String {
        return Gson().toJson(this)
    }

    @JvmOverloads
    fun launch(context: Context, bundle: Bundle? = null) {
        // A null child list counts as size 0, so null and empty children both take the leaf
        // branch.
        if ((child?.size ?: 0) > 0) {
            Router.from(context)
                .to("router://brirolin-ai/binding/type")
                .param("param_device_group", asJson())
                .launch()
        } else {
            // A leaf whose bindType is null launches nothing.
            bindType?.let {
                DeviceChain.launch(context, Bundle().also { newBundle ->
                    bundle?.let { newBundle.putAll(bundle) }
                    newBundle.putString("param_device_group", asJson())
                    newBundle.putString("param_bind_type", it)
                })
            }
        }
    }

}
