/*
 * An SDK native ad image view whose loadImage is sent to AdImageLoader's Glide default.
 */
package com.ixdevex.icam.feat.advert_topon

import android.content.Context
import android.util.AttributeSet
import com.anythink.nativead.api.ATNativeImageView

class TGNativeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ATNativeImageView(context, attrs, defStyleAttr), AdImageLoader {

    override fun loadImage(context: Context, url: String, listener: ImageLoadListener?) {
        // The explicit super<AdImageLoader> picks the interface's Glide loader rather than any
        // implementation from the view class.
        super<AdImageLoader>.loadImage(context, url, listener)
    }
}
