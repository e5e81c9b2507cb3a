/*
 * Binds a download listener to a TopOn native ad so that its call-to-action TextView follows the
 * app download state. Each SDK download callback posts a new label to the UI thread, moving
 * through start, pause, resume, finish, fail and installed. Events that happen before
 * setDownloadSetting has attached the listener do not reach the view.
 */
package com.ixdevex.icam.feat.advert_topon

import android.widget.TextView
import com.anythink.china.api.ATAppDownloadListener
import com.anythink.core.api.ATAdInfo
import com.ixdevex.icam.feat.advert.TGNativeAdBean
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGThreadPool

/**
 * 下载类原生广告的下载监听工具类，根据下载状态更新按钮文案
 *
 */
object DownloadSettingUtil {

    @JvmStatic
    fun setDownloadSetting(tgNativeAdBean: TGNativeAdBean, ctaView: TextView?) {
        // Returns unless the interaction type is exactly 1 and a view is given; any other ad keeps
        // its button text untouched by this method.
        if (tgNativeAdBean.nativeAdInteractionType != 1 || null == ctaView) return
        // An ad with no call-to-action text, or one that is not a TopOnNative, is left alone; the
        // is-check also smart-casts the bean so setAdDownloadListener can be called on it.
        if (StringUtils.isEmpty(tgNativeAdBean.getCallToActionText()) || tgNativeAdBean !is TopOnNative) return
        tgNativeAdBean.setAdDownloadListener(object : ATAppDownloadListener {
            override fun onDownloadStart(
                adInfo: ATAdInfo, totalBytes: Long, currBytes: Long, fileName: String,
                appName: String
            ) {
                // A TextView may only be changed on the UI thread, so this callback and every one
                // below post their text change through the UI thread helper.
                TGThreadPool.executeOnUiThread {
                    ctaView.text = "暂停下载"
                }
            }

            override fun onDownloadUpdate(
                adInfo: ATAdInfo, totalBytes: Long, currBytes: Long, fileName: String,
                appName: String
            ) {
                TGThreadPool.executeOnUiThread {
                    // Each progress update sets the same pause-download label as the start, so
                    // repeated updates only rewrite identical text.
                    ctaView.text = "暂停下载"
                }
            }

            override fun onDownloadPause(
                adInfo: ATAdInfo, totalBytes: Long, currBytes: Long, fileName: String,
                appName: String
            ) {
                TGThreadPool.executeOnUiThread {
                    // A paused download switches the label to resume-download.
                    ctaView.text = "恢复下载"
                }
            }

            override fun onDownloadFinish(
                adInfo: ATAdInfo, totalBytes: Long, fileName: String, appName: String
            ) {
                TGThreadPool.executeOnUiThread {
                    ctaView.text = "立即安装"
                }
            }

            override fun onDownloadFail(
                adInfo: ATAdInfo, totalBytes: Long, currBytes: Long, fileName: String, appName: String
            ) {
                TGThreadPool.executeOnUiThread {
                    // A failed download resets the label to start-download.
                    ctaView.text = "开始下载"
                }
            }

            override fun onInstalled(adInfo: ATAdInfo, fileName: String, appName: String) {
                TGThreadPool.executeOnUiThread {
                    ctaView.text = "打开应用"
                }
            }
        })

    }
}
