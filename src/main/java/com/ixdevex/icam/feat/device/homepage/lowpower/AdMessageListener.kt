/*
 * Shows an advertisement row in a multi-item message list by putting one RoundWebview inside the
 * row's root_webview container. The listener keeps that web view between binds. onBind builds a
 * new one only when none exists or the container has no children, and sizes it from the item's
 * adHeight. It then sets up the view's settings and hands the view and the item URL to the
 * WebViewItemHelper it owns. When the helper reports a click, the listener asks the helper to
 * remove the view, and does so on the UI thread.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.RelativeLayout
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.zaldefen.view.RoundWebview
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.helper.WebViewItemHelper
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.tg.data.http.entity.MessageDataBean

class AdMessageListener(
    private val activity: LowPowerHomepageActivity
) : BaseMultiItemAdapter.OnMultiItemAdapterListener<MessageDataBean.ItemsBean, QuickViewHolder> {

    /**
     * The container from the most recently bound holder. It is reassigned on every bind.
     */
    private var rootWebView: ViewGroup? = null
    private val webViewItemHelper = WebViewItemHelper()
    /**
     * One web view shared by all binds. It is reused while the current container still has
     * children, so repeated binds do not rebuild it.
     */
    private var webView: RoundWebview? = null

    override fun onCreate(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_message_ad, parent)
    }

    /**
     * Payload binds go to the interface's default handling.
     */
    override fun onBind(holder: QuickViewHolder, position: Int, item: MessageDataBean.ItemsBean?, payloads: List<Any>) {
        super.onBind(holder, position, item, payloads)
    }

    override fun onBind(holder: QuickViewHolder, position: Int, bean: MessageDataBean.ItemsBean?) {
        rootWebView = holder.getView<ViewGroup>(R.id.root_webview)
        // A rebuild is needed when there is no view yet or the container is empty, for example
        // when a freshly inflated holder is bound.
        if (webView == null || rootWebView?.childCount == 0) {
            // The old view is detached from its parent and destroyed before it is replaced, so
            // only one web view stays alive.
            webView?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                it.destroy()
                webView = null
            }
            // This step matters when the view was null but the container still holds stale
            // children. It clears them before the new view is added.
            if ((rootWebView?.childCount ?: 0) > 0) rootWebView?.removeAllViews()
            webView = RoundWebview(activity)
            // The "120dp" default applies only when the bean or its adHeight is null.
            val height = bean?.adHeight ?: "120dp"
            var heightInt = 0f
            if (!StringUtils.isEmpty(height)) {
                // Example: "250px" becomes "250" and then 250f, which dp2px still converts as dp.
                // Any other suffix leaves the height at 0. A prefix that is not a number makes
                // toFloat throw NumberFormatException.
                if (height.endsWith("px") || height.endsWith("dp")) {
                    // 截取数字部分并去除末尾非数字的 "px" 或 "dp"
                    val numitemHeight = height.substring(0, height.length - 2)
                    heightInt = numitemHeight.toFloat()
                }
            }
            val webViewParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(heightInt)
            )
            webView?.layoutParams = webViewParams
            rootWebView?.addView(this.webView)
        }
        // With an empty URL the view stays in place but is never configured or loaded.
        if (webView != null && !StringUtils.isEmpty(bean?.url)) {
            webView?.settings?.apply {
                this.loadWithOverviewMode = true // 缩放至屏幕的大小
                this.useWideViewPort = true  // 可任意比例缩放
                this.builtInZoomControls = false // 设置内置的缩放控件
                this.setSupportZoom(false) // 关闭缩放
                this.displayZoomControls = false  // 隐藏缩放控件
                this.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            }
            webViewItemHelper.setContext(activity)
            webViewItemHelper.setWebView(webView)
            webViewItemHelper.setWebUrl(bean?.url)
            webViewItemHelper.initWeb(true, true, false)
            // The removal is posted to the UI thread because view-hierarchy changes must run
            // there.
            webViewItemHelper.setOnWebViewClickListener {
                TGThreadPool.executeOnUiThread { webViewItemHelper.removeView() }
            }
        }
    }
}
