/*
 * Shows a single-line promotion button only while data holds a non-empty string. Clicking it
 * parses data as JSON into a ServicePromotion, opens the cloud service page through TGBusiness and
 * then notifies onNoAdClickListener. initializeView applies the styling and the click handler; it
 * runs in init, runs again on attach only if that first attempt threw, and isInitialized stops it
 * from running twice.
 */
package com.ixdevex.icam.feat.advert_topon.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.GsonUtils
import com.ixdevex.icam.feat.advert_topon.R
import com.ixdevex.icam.feat.advert_topon.bean.ServicePromotion
import com.ixdevex.icam.core.common.ktx.dp
import com.tg.appcommon.router.TGBusiness
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

class NoAdTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OnNoAdClickListener {
        fun onNoAdClick()
    }

    var onNoAdClickListener: OnNoAdClickListener? = null
    var data: String? = null
        set(value) {
            field = value
            // Null or empty data hides the view with GONE, so it takes no layout space; any other
            // value shows it.
            visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
        }

    private var isInitialized = false

    init {
        // 先尝试初始化，如果失败则在 onAttachedToWindow 中重试
        try {
            initializeView()
            // Set only after initializeView finishes without throwing.
            isInitialized = true
        } catch (e: Exception) {
            // 如果构造函数中初始化失败，在 onAttachedToWindow 中重试
            Log.w("NoAdTextView", "Initialization failed in constructor, will retry in onAttachedToWindow", e)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If this attempt fails too, the flag stays false, so the next attach tries again.
        if (!isInitialized) {
            try {
                initializeView()
                isInitialized = true
            } catch (e: Exception) {
                Log.e("NoAdTextView", "Error initializing NoAdTextView in onAttachedToWindow", e)
            }
        }
    }

    private fun initializeView() {
        text = "开通服务免广告"
        textSize = 12F
        // In Kotlin this literal is a Long because it exceeds Int.MAX_VALUE; toInt keeps all 32
        // bits, including the FF alpha, so the colour is opaque.
        setTextColor(0xFF5D430F.toInt())
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.native_action_btn_background_yellow)
        setPadding(10.dp, 0, 10.dp, 0)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END

        setOnClickListener {
            // When data is null, a click does nothing, and the listener is not called either.
            data?.let {
                val servicePromotion = GsonUtils.fromJson(it, ServicePromotion::class.java)
                TGBusiness.getAppModule()
                    .openCloudServicePage(context, servicePromotion.servicePage, servicePromotion.uuid, servicePromotion.deviceId)
                onNoAdClickListener?.onNoAdClick()
            }
        }
    }

    @JvmField
    var isVisible = visibility == VISIBLE
}
