/*
 * A plain subclass of the SDK native ad view, with the three standard view constructors generated
 * by JvmOverloads.
 */
package com.ixdevex.icam.feat.advert_topon

import android.content.Context
import android.util.AttributeSet
import com.anythink.nativead.api.ATNativeView

class TGNativeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ATNativeView(context, attrs, defStyleAttr)
