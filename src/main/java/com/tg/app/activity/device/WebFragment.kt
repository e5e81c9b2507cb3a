/*
 * Shows a web page for one device in a RoundWebview, set up from fragment arguments. newInstance
 * packs the page path and DeviceItem into a Bundle. onCreateView passes the activity, the web
 * view, the path prefixed with TG_STATIC and the device to WebViewHelper, then calls initWeb last.
 * A test button triggers the helper's script call, and onDestroy removes the helper's view.
 */
package com.tg.app.activity.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.zaldefen.view.RoundWebview
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.tg.app.R
import com.tg.data.bean.DeviceItem
import com.tg.app.WebViewHelper

class WebFragment : Fragment() {
    private val webViewHelper = WebViewHelper();

    /**
     * Read from the arguments on first use, and stays null when the fragment was created without
     * arguments.
     */
    private val deviceItem: DeviceItem? by lazy {
        arguments?.getParcelable("arg_device_item")
    }

    // 得到设备的 Feature
    private val deviceFeature: DeviceItem? by lazy {
        arguments?.getParcelable("arg_device_item")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_web, container, false)

        val webView = root.findViewById<RoundWebview>(R.id.webView)
        val testBtn = root.findViewById<Button>(R.id.testBtn)
        testBtn.setOnClickListener {
            webViewHelper.jsCallFunc()

        }


        webViewHelper.setContext(activity);
        webViewHelper.setWebView(webView)
        webViewHelper.setWebUrl(CoreApiUrl.TG_STATIC + arguments?.getString("webUrl"));
        webViewHelper.setDeviceItem(deviceItem)
        // Called after all the setters, so the helper already has its context, view, URL and
        // device before setup.
        webViewHelper.initWeb(true, true, false)

        return root;

    }

    override fun onDestroy() {
        super.onDestroy()
        webViewHelper.removeView()
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, deviceItem: DeviceItem): Fragment {
            val fragment = WebFragment()

            val args = Bundle()
            // These keys must match the ones read back in deviceItem and onCreateView.
            args.putString("webUrl", url)
            args.putParcelable("arg_device_item", deviceItem)

            fragment.arguments = args
            return fragment
        }
    }


}
