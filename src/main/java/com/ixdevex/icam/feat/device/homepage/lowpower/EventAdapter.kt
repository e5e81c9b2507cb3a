package com.ixdevex.icam.feat.device.homepage.lowpower

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.brirolin.base.toolkit.StringUtils
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.ixdevex.icam.core.common.ktx.getDp
import com.welveto.custom.R
import com.tg.data.http.entity.MessageDataBean

/**
 * The low-power home page's messages: ad rows (dataType 4), AI summary rows (tag "ai_summary",
 * any case) and general rows.
 */
class EventAdapter(activity: LowPowerHomepageActivity) : BaseMultiItemAdapter<MessageDataBean.ItemsBean>() {

    private val GENERAL_TYPE = 0
    private val SENTRY_TYPE = 1
    private val AD_TYPE = 2

    init {
        addItemType(GENERAL_TYPE, GeneralMessageListener(activity, this))
            .addItemType(SENTRY_TYPE, SentryMessageListener(activity, this))
            .addItemType(AD_TYPE, AdMessageListener(activity))
    }

    override fun getItemViewType(position: Int, list: List<MessageDataBean.ItemsBean>): Int {
        val bean = list[position]
        return when {
            bean.dataType == 4 -> AD_TYPE
            StringUtils.equalsIgnoreCase(bean.tag, "ai_summary") -> SENTRY_TYPE
            else -> GENERAL_TYPE
        }
    }

    /**
     * Loads a message's cover, rounded by 5 dp, with placeholder and error images.
     */
    fun loadImageCover(imageView: ImageView, url: String?, position: Int, bean: MessageDataBean.ItemsBean) {
        Glide.with(context).load(url).transform(RoundedCorners(getDp(5)))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.message_img_defalut)
                    .error(R.drawable.message_list_img_error)
            )
            .into(imageView)
    }
}
