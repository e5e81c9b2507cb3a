package com.ixdevex.icam.feat.advert_topon

import android.graphics.Bitmap

/**
 * Result of an ad image load: the bitmap, or null when the load failed.
 */
fun interface ImageLoadListener {
    fun onLoaded(bitmap: Bitmap?)
}
