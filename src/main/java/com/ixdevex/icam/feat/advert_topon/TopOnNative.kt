/*
 * Adapts an SDK NativeAd from com.anythink to the app's TGNativeAdBean contract. The caller stores
 * the ad with setNativeAd. Getters then read its adMaterial and fall back to empty strings, zero
 * or null. View setters fill one lazily created ATNativePrepareInfo, which prepare passes to the
 * SDK with an ATNativeAdView container, so for non-express ads the setters must run before
 * prepare. The listener setters reach the SDK only if an ad is already stored, and destroy
 * releases the ad and drops the prepare info.
 */
package com.ixdevex.icam.feat.advert_topon

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATEventInterface
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGNativeAdBean
import com.ixdevex.icam.feat.advert.TGNativeAdDislikeListener
import com.tg.icam.appcommon.android.TGLog

internal class TopOnNative : TGNativeAdBean() {

    companion object {
        private const val TAG = "TGAdvertLog_TopOnNative"
    }

    /**
     * The wrapped SDK ad. It is null before setNativeAd and after destroy, and effective reports
     * true only while it is set.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Collects the click, close, title and main image views for the SDK. It is built by
     * createNativePrepareInfo, shared by the view setters and prepare, or replaced by
     * setATNativePrepareInfo.
     */
    private var aTNativePrepareInfo: ATNativePrepareInfo? = null

    /**
     * Builds the info only once, so views from separate setter calls add up in one object instead
     * of each call starting over.
     */
    private fun createNativePrepareInfo() {
        if (null == aTNativePrepareInfo) {
            aTNativePrepareInfo = ATNativePrepareInfo()
        }
    }

    /**
     * Clears both fields after releasing the ad, so later getters return their empty defaults and
     * later setters build a fresh prepare info.
     */
    override fun destroy() {
        nativeAd?.destory()
        nativeAd = null
        aTNativePrepareInfo = null
    }

    override fun effective(): Boolean {
        return null != nativeAd
    }

    /**
     * Equality compares the wrapped ad and the dislike listener, while hashCode uses the ad alone.
     * Two equal beans share the same ad, so their hash codes still match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TopOnNative
        if (nativeAd != other.nativeAd) return false
        if (adDislikeListener != other.adDislikeListener) return false
        return true
    }

    /**
     * Like the getters below, this returns an empty string, zero or null whenever no ad is set or
     * the ad carries no material.
     */
    override fun getAdChoiceIconUrl(): String {
        return nativeAd?.adMaterial?.adChoiceIconUrl ?: ""
    }

    override fun getAdFrom(): String {
        return nativeAd?.adMaterial?.adFrom ?: ""
    }

    override fun getAdIconView(): View? {
        return nativeAd?.adMaterial?.adIconView
    }

    override fun getAdLogo(): Bitmap? {
        return nativeAd?.adMaterial?.adLogo
    }

    override fun getAdLogoView(): View? {
        return nativeAd?.adMaterial?.adLogoView
    }

    override fun getAdMediaView(group: ViewGroup?): View? {
        return nativeAd?.adMaterial?.getAdMediaView(group)
    }

    override fun getCallToActionText(): String {
        return nativeAd?.adMaterial?.callToActionText ?: ""
    }

    /**
     * Reads the same field as getDescriptionText, just as getIconUrl and getIconImageUrl both read
     * iconImageUrl, so each pair always agrees.
     */
    override fun getDesc(): String {
        return nativeAd?.adMaterial?.descriptionText ?: ""
    }

    override fun getDescriptionText(): String {
        return nativeAd?.adMaterial?.descriptionText ?: ""
    }

    override fun getDomain(): String {
        return nativeAd?.adMaterial?.domain ?: ""
    }

    override fun getIconImageUrl(): String {
        return nativeAd?.adMaterial?.iconImageUrl ?: ""
    }

    override fun getIconUrl(): String {
        return nativeAd?.adMaterial?.iconImageUrl ?: ""
    }

    /**
     * Falls back to a new empty list rather than null, so callers can iterate without a check.
     */
    override fun getImageUrlList(): List<String> {
        return nativeAd?.adMaterial?.imageUrlList ?: arrayListOf()
    }

    override fun getMainImageHeight(): Int {
        return nativeAd?.adMaterial?.mainImageHeight ?: 0
    }

    override fun getMainImageUrl(): String {
        return nativeAd?.adMaterial?.mainImageUrl ?: ""
    }

    override fun getMainImageWidth(): Int {
        return nativeAd?.adMaterial?.mainImageWidth ?: 0
    }

    override fun getNativeAdInteractionType(): Int {
        return nativeAd?.adMaterial?.nativeAdInteractionType ?: 0
    }

    /**
     * Unlike the other getters, this one reads from the ad's adInfo rather than its adMaterial.
     */
    override fun getNetworkName(): String {
        return nativeAd?.adInfo?.networkName ?: ""
    }

    override fun getTitle(): String {
        return nativeAd?.adMaterial?.title ?: ""
    }

    override fun getWarning(): String {
        return nativeAd?.adMaterial?.warning ?: ""
    }

    override fun hashCode(): Int {
        return nativeAd?.hashCode() ?: 0
    }

    /**
     * Without an ad this is false, which sends prepare into the non-express branch.
     */
    override fun isNativeExpress(): Boolean {
        return nativeAd?.isNativeExpress ?: false
    }

    override fun onPause() {
        nativeAd?.onPause()
    }

    override fun onResume() {
        nativeAd?.onResume()
    }

    /**
     * Any container that is not an ATNativeAdView, including null, is ignored silently. Express
     * ads are prepared with null info; other ads get the info filled by the setters, created here
     * if no setter ran, in which case it holds no views.
     */
    override fun prepare(group: ViewGroup?) {
        if (group !is ATNativeAdView) return
        if (isNativeExpress()) {
            nativeAd?.prepare(group, null)
        } else {
            createNativePrepareInfo()
            nativeAd?.prepare(group, aTNativePrepareInfo)
        }
    }

    /**
     * Logs the material's fields for diagnostics only. When there is no material, it logs a single
     * line and returns.
     */
    override fun printNativeAdMaterial() {
        val adMaterial = nativeAd?.adMaterial

        if (adMaterial == null) {
            TGLog.i(TAG, "Ad material is null")
            return
        }

        // The labels come from the log text. Any other adType logs as unknown, and a nativeType
        // outside the two listed cases logs nothing.
        when (adMaterial.adType) {
            "1" -> TGLog.i(
                TAG,
                "Ad source type: Video, video duration: ${adMaterial.videoDuration}"
            )

            "2" -> TGLog.i(TAG, "Ad source type: Image")
            else -> TGLog.i(TAG, "Ad source type: Unknown")
        }

        when (adMaterial.nativeType) {
            1 -> TGLog.i(TAG, "Native type: Feed")
            2 -> TGLog.i(TAG, "Native type: Patch")
        }

        val title = adMaterial.title
        val descriptionText = adMaterial.descriptionText
        val nativeType = adMaterial.nativeType

        val adMediaView = adMaterial.adMediaView
        val adIconView = adMaterial.adIconView
        val iconUrl = adMaterial.iconImageUrl
        val mainImageUrl = adMaterial.mainImageUrl
        val mainImageWidth = adMaterial.mainImageWidth
        val mainImageHeight = adMaterial.mainImageHeight
        val videoWidth = adMaterial.videoWidth
        val videoHeight = adMaterial.videoHeight
        val appPrice = adMaterial.appPrice
        val appCommentNum = adMaterial.appCommentNum
        val callToActionText = adMaterial.callToActionText
        val starRating = adMaterial.starRating
        val videoUrl = adMaterial.videoUrl
        val adChoiceIconUrl = adMaterial.adChoiceIconUrl
        val adFrom = adMaterial.adFrom
        val imageUrlList = adMaterial.imageUrlList
        val networkInfoMap = adMaterial.networkInfoMap
        val adAppInfo = adMaterial.adAppInfo
        val nativeAdInteractionType = adMaterial.nativeAdInteractionType
        val videoDuration = adMaterial.videoDuration
        val advertiserName = adMaterial.advertiserName
        // This repeats the nativeType read, so the message shows getNativeType twice with the same
        // value.
        val adType = adMaterial.nativeType
        val adType1 = adMaterial.adType
        val videoObj = adMaterial.nativeCustomVideo
        val iconBitmap = adMaterial.adLogo
        val expressWidth = adMaterial.nativeExpressWidth
        val expressHeight = adMaterial.nativeExpressHeight

        val info = "adMaterial: $adMaterial\n" +
                "getTitle:$title\n" +
                "getDescriptionText:$descriptionText\n" +
                "getNativeType:$nativeType\n" +
                "getAdMediaView:$adMediaView\n" +
                "getAdIconView:$adIconView\n" +
                "getIconImageUrl:$iconUrl\n" +
                "getMainImageUrl:$mainImageUrl\n" +
                "getMainImageWidth:$mainImageWidth\n" +
                "getMainImageHeight:$mainImageHeight\n" +
                "getVideoWidth:$videoWidth\n" +
                "getVideoHeight:$videoHeight\n" +
                "getAppPrice:$appPrice\n" +
                "getAppCommentNum:$appCommentNum\n" +
                "getCallToActionText:$callToActionText\n" +
                "getStarRating:$starRating\n" +
                "getVideoUrl:$videoUrl\n" +
                "getAdChoiceIconUrl:$adChoiceIconUrl\n" +
                "getAdFrom:$adFrom\n" +
                "getImageUrlList:$imageUrlList\n" +
                "getNetworkInfoMap:$networkInfoMap\n" +
                "getAdAppInfo:$adAppInfo\n" +
                "getNativeAdInteractionType:$nativeAdInteractionType\n" +
                "getVideoDuration:$videoDuration\n" +
                "getAdvertiserName:$advertiserName\n" +
                "getNativeType:$adType\n" +
                "getAdType:$adType1\n" +
                "getNativeCustomVideo:$videoObj\n" +
                "getAdLogo:$iconBitmap\n" +
                "getNativeExpressWidth:$expressWidth\n" +
                "getNativeExpressHeight:$expressHeight"

        TGLog.i(TAG, info)
    }

    /**
     * Synchronized on this bean, so render calls on one instance run one at a time. As in prepare,
     * containers that are not ATNativeAdView are ignored.
     */
    @Synchronized
    override fun renderAdContainer(group: ViewGroup?, view: View?) {
        if (group !is ATNativeAdView) return
        nativeAd?.renderAdContainer(group, view)
    }

    /**
     * Replaces any info the view setters built so far; later setter calls write into this new
     * object.
     */
    fun setATNativePrepareInfo(aTNativePrepareInfo: ATNativePrepareInfo) {
        this.aTNativePrepareInfo = aTNativePrepareInfo
    }

    /**
     * Read by equals and forwarded to by the SDK close callback.
     */
    private var adDislikeListener: TGNativeAdDislikeListener? = null
    /**
     * Must follow setNativeAd. With no ad, the listener is stored but never registered with the
     * SDK.
     */
    override fun setAdDislikeListener(adDislikeListener: TGNativeAdDislikeListener) {
        this.adDislikeListener = adDislikeListener
        nativeAd?.setDislikeCallbackListener(object : ATNativeDislikeListener() {
            override fun onAdCloseButtonClick(view: ATNativeAdView?, info: ATAdInfo?) {
                TGLog.i(TAG, "onAdCloseButtonClick p0 = $view, p1 = $info")
                // When the SDK passes no info, both the firm name and the AdInfo are null, and the
                // app listener receives only its uuid.
                val networkFirmName = info?.let {
                    TopOnConfig.getNetworkFirmName(it.networkFirmId)
                }
                adDislikeListener.onAdCloseButtonClick(
                    adDislikeListener.uuid, info?.let {
                        AdInfo(
                            it.adsourceId,
                            it.networkFirmId,
                            it.showId,
                            it.placementId,
                            it.segmentId,
                            it.networkName,
                            networkFirmName
                        )
                    }
                )
            }
        })
    }

    /**
     * Does nothing if no ad has been stored yet, and the listener is not remembered for a later
     * ad.
     */
    fun setAdDownloadListener(eventListener: ATEventInterface) {
        nativeAd?.setAdDownloadListener(eventListener)
    }

    /**
     * Like the other view setters, this creates the shared info if it is missing and then assigns
     * its field. It only affects prepare calls made afterwards.
     */
    override fun setClickViewList(list: List<View?>?) {
        createNativePrepareInfo()
        aTNativePrepareInfo?.clickViewList = list
    }

    override fun setCloseView(view: View?) {
        createNativePrepareInfo()
        aTNativePrepareInfo?.closeView = view
    }

    override fun setMainImageView(view: View?) {
        createNativePrepareInfo()
        aTNativePrepareInfo?.mainImageView = view
    }

    /**
     * Keeps the existing prepare info and registers no listeners. Dislike or download listeners
     * must be set again after this call to reach the new ad.
     */
    fun setNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
    }

    override fun setTitleView(view: View?) {
        createNativePrepareInfo()
        aTNativePrepareInfo?.titleView = view
    }
}
