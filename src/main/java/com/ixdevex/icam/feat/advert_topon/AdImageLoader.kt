/*
 * Gives image views that implement this interface a default Glide-based loadImage, which passes
 * the result to a listener as a Bitmap, or null on failure.
 */
package com.ixdevex.icam.feat.advert_topon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tg.icam.appcommon.android.StringUtils

/**
 * 基于Glide实现加载广告图
 */
interface AdImageLoader {

    fun loadImage(context: Context, url: String, listener: ImageLoadListener?) {
        // An empty url returns without any listener call.
        if (StringUtils.isEmpty(url)) return
        Glide.with(context).load(url).thumbnail(0.5F).into(object : SimpleTarget<Drawable>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                if (listener != null) {
                    listener.onLoaded(null)
                }
            }

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?
            ) {
                // Only a BitmapDrawable result is passed on; any other drawable type calls
                // nothing.
                if (listener != null && resource is BitmapDrawable) {
                    val bitmap: Bitmap = resource.bitmap
                    listener.onLoaded(bitmap)
                }
            }
        })
    }
}
