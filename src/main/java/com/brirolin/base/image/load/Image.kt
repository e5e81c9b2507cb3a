/*
 * Loads an image from a URL or local path into an ImageView through Glide. It picks cache settings
 * from the form of the source and skips the work once the hosting Activity is finishing or
 * destroyed.
 */
package com.brirolin.base.image.load

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

object Image {
    fun load(context: Context, iv: ImageView, source: String?) {
        // Null or empty sources return early and leave the view's current image in place.
        if (TextUtils.isEmpty(source)) {
            return
        }
        var skipCache = false
        var diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.RESOURCE
        // A source starting with "/" is treated as a local file path and bypasses both the memory
        // and disk caches, so the file is decoded again on each load.
        if (source!!.startsWith("/")) {
            diskCacheStrategy = DiskCacheStrategy.NONE
            skipCache = true
        }
        val options: RequestOptions = RequestOptions()
            .skipMemoryCache(skipCache)
            .diskCacheStrategy(diskCacheStrategy)
            .dontAnimate()
        // This check runs before Glide.with, which rejects a destroyed Activity. It runs again in
        // the callback because the Activity can end while the load is in flight.
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) {
                return
            }
        }
        Glide.with(context).load(source).thumbnail(0.5f).apply(options).into(object : SimpleTarget<Drawable?>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                if (context is Activity) {
                    if (context.isFinishing || context.isDestroyed) {
                        return
                    }
                }
                iv.setImageDrawable(resource)
            }
        })
    }
}
