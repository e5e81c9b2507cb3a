/*
 * Inflates a feedback row into itself and, when its container is tapped, notifies an optional
 * listener and then starts a feedback activity by class name, passing the ad info held at that
 * moment. Callers set that ad info through setAdFeedData or the two-argument listener setter, and
 * the label through setFeedbackText. Inflation happens during construction, so the text view and
 * container exist before any setter runs.
 */
package com.ixdevex.icam.feat.launch

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdevex.icam.feat.advert.AdInfo
import com.module.commonui.R

class AdFeedbackView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0

) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Resolved on first access, which happens inside init after inflation, so the lookup finds the
     * inflated container.
     */
    private val adFeedbackContainer by lazy {
        findViewById<LinearLayout>(R.id.feedback_root)
    }
    private var adFeedbackText: TextView? = null

    private var adinfo: AdInfo? = null

    private var listener: AdFeedbackViewListener? = null
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_ad_feedback, this, true)
        adFeedbackText = findViewById(R.id.ad_feedback_text)

        adFeedbackContainer.setOnClickListener {
            listener?.onAdFeedbackClick()

            // Opens the feedback screen with the current ad info
            val intent = Intent()
            intent.setClassName(
                context.packageName, "com.tg.app.activity.AdFeedBackActivity"
            )
            // Reads adinfo at click time, so the value from the latest setter call is sent, null
            // included.
            intent.putExtra("adInfo", adinfo)
            context.startActivity(intent)
        }
    }

    fun setAdFeedData(adinfo: AdInfo?) {
        this.adinfo = adinfo
    }

    fun setAdFeedbackViewListener(adinfo: AdInfo?, listener: AdFeedbackViewListener) {
        this.listener = listener
        this.adinfo = adinfo
    }

    fun setFeedbackText(text: String?) {
        adFeedbackText!!.text = text
    }

    fun setAdFeedbackViewListener(listener: AdFeedbackViewListener) {
        this.listener = listener
    }

    interface AdFeedbackViewListener {
        fun onAdFeedbackClick()
    }

    /**
     * Kept after the field declarations because Kotlin runs initializers in source order; placed
     * above them, the null initializer of adFeedbackText would run afterwards and wipe the view
     * found in init.
     */
    init {
        init(context)
    }
}
