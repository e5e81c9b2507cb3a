package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativePrepareExInfo
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.ixdevex.icam.feat.advert.AdShowMode
import com.ixdevex.icam.feat.advert.TGNativeAdBean

/**
 * Puts a self-rendered native ad into views: the texts go into the layout's text views in order
 * (title, description, call to action) and the main image into its first image view.
 */
object MediationNativeAdUtil {

    private val imageLoader = object : AdImageLoader {}

    /**
     * Fills [selfView] from [nativeAd] and records in [prepareInfo] the views the ad registers
     * for clicks. In the small mode the icon stands in for the main image.
     */
    @JvmStatic
    fun nativeAdBindSelfRenderView(
        context: Context,
        nativeAd: TGNativeAdBean,
        selfView: View,
        adWidth: Int,
        adHeight: Int,
        adShowMode: AdShowMode,
        prepareInfo: ATNativePrepareExInfo
    ) {
        val texts = mutableListOf<TextView>()
        val images = mutableListOf<ImageView>()
        collect(selfView, texts, images)
        texts.getOrNull(0)?.text = nativeAd.title
        texts.getOrNull(1)?.text = nativeAd.descriptionText.ifEmpty { nativeAd.desc }
        texts.getOrNull(2)?.text = nativeAd.callToActionText
        val imageUrl = if (adShowMode == AdShowMode.AD_MODE_SMALL) nativeAd.iconImageUrl else nativeAd.mainImageUrl
        images.firstOrNull()?.let { image ->
            if (adWidth > 0 && adHeight > 0 && adShowMode == AdShowMode.AD_MODE_BIG) {
                image.layoutParams = image.layoutParams?.apply {
                    width = adWidth
                    height = adHeight
                }
            }
            imageLoader.loadImage(context, imageUrl.orEmpty()) { bitmap -> bitmap?.let { image.setImageBitmap(it) } }
            prepareInfo.mainImageView = image
        }
        texts.firstOrNull()?.let { prepareInfo.titleView = it }
        prepareInfo.clickViewList = mutableListOf(selfView)
        prepareInfo.creativeClickViewList = texts.drop(2).toMutableList<View>()
    }

    /**
     * Builds the view of a native ad that fills a banner slot: its image above its title and
     * description, sized [width] x [height] when both are positive.
     */
    @JvmStatic
    fun getViewFromNativeAd(activity: Activity?, nativeAd: NativeAd?, adInfo: ATAdInfo?, width: Int, height: Int): View? {
        val context = activity ?: return null
        val ad = nativeAd ?: return null
        val material = ad.adMaterial
        val adView = ATNativeAdView(context)
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val title = TextView(context).apply { text = material.title }
        val desc = TextView(context).apply { text = material.descriptionText }
        content.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        content.addView(title)
        content.addView(desc)
        imageLoader.loadImage(context, material.mainImageUrl.orEmpty()) { bitmap -> bitmap?.let { image.setImageBitmap(it) } }
        ad.renderAdContainer(adView, content)
        ad.prepare(adView, ATNativePrepareInfo().apply {
            titleView = title
            mainImageView = image
            clickViewList = mutableListOf<View>(content)
        })
        if (width > 0 && height > 0) {
            adView.layoutParams = ViewGroup.LayoutParams(width, height)
        }
        return adView
    }

    private fun collect(view: View, texts: MutableList<TextView>, images: MutableList<ImageView>) {
        when (view) {
            is TextView -> texts.add(view)
            is ImageView -> images.add(view)
            is ViewGroup -> for (i in 0 until view.childCount) collect(view.getChildAt(i), texts, images)
        }
    }
}
