/*
 * Builds a horizontal row with one TGNativeImageView per image string, each padded by 5dp and
 * sharing the row's width equally through weight 1. setImageList removes the existing children
 * before adding new ones, so each call replaces the row instead of appending to it.
 */
package com.ixdevex.icam.feat.advert_topon.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils
import com.ixdevex.icam.feat.advert_topon.TGNativeImageView

/**
 * 多图模式广告视图
 * 以横向排列样式展示广告图片
 */
class MultiImageAdView : LinearLayout {
    /**
     * Converted from dp to pixels once, when the view is constructed, and used for all four sides
     * of every image.
     */
    private val padding = SizeUtils.dp2px(5F)

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
    }

    fun setImageList(imageList: List<String>, width: Int, height: Int) {
        // With an empty list the row is only cleared, and the loop never runs, so the division by
        // imageList.size is never reached.
        removeAllViews()
        for (imageUrl in imageList) {
            val screenWidth = resources.displayMetrics.widthPixels
            val nativeImageView = TGNativeImageView(context).apply {
                setImage(imageUrl)
                setPadding(padding, padding, padding, padding)
            }
            // 根据图片数量与宽高比计算图片高度
            val defaultWidth = screenWidth * 68 / imageList.size / 120
            // The height defaults to 68/120 of the screen width divided by the image count; for
            // example, a 1080px screen with 3 images gives 1080*68/3/120 = 204px.
            val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                defaultWidth
            ).apply {
                // When both dimensions are positive, the height follows their ratio instead; for
                // example, 16x9 images on a 1080px screen with 3 images give 1080*9/3/16 = 202px.
                // A zero width keeps the default and never divides.
                if (width > 0 && height > 0) {
                    this.height = screenWidth * height / imageList.size / width
                }
                weight = 1F
            }
            addView(nativeImageView, layoutParams)
        }
    }
}
