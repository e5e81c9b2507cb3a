/*
 * Shows a device's messages on the AI scene home page in two layouts, picked by tag: items tagged
 * ai_summary use the sentry listener and the rest use the general listener. A tap marks its row as
 * the activity's current position and redraws the old and new rows. It then opens the regular
 * message detail, or for a summary, a viewer given every summary item with the tapped one first.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import android.widget.ImageView
import com.welveto.custom.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.util.swap
import com.brirolin.base.toolkit.StringUtils
import com.tg.appcommon.router.TGBusiness
import com.tg.data.http.entity.MessageDataBean

class AiSceneEventAdapter internal constructor(activity: AiSceneHomePageActivity) :
    BaseMultiItemAdapter<MessageDataBean.ItemsBean>() {

    private var GENERAL_TYPE = 0
    private val SENTRY_TYPE = 1

    /**
     * The type ids registered here must match the values getItemViewType returns.
     */
    init {
        addItemType(GENERAL_TYPE, AiSceneEventGeneralListener(activity, this))
            .addItemType(SENTRY_TYPE, AiSceneEventSentryListener(activity, this))

        setOnItemClickListener { adapter, _, position ->
            if (activity.deviceItem == null) return@setOnItemClickListener
            val bean: MessageDataBean.ItemsBean? =
                adapter.getItem(position) as MessageDataBean.ItemsBean?
            if (bean == null) return@setOnItemClickListener

            val oldPos = activity.currentViewPosition
            activity.currentViewPosition = position
            // The previous position may be negative or past the end of a shrunk list, and such
            // values are not refreshed.
            if (oldPos >= 0 && oldPos < adapter.items.size) {
                adapter.notifyItemChanged(oldPos)
            }
            adapter.notifyItemChanged(activity.currentViewPosition)

            val itemType = adapter.getItemViewType(position)
            if (itemType == GENERAL_TYPE) {
                TGBusiness.getMessageModule().onMessageItemClick(
                    activity,
                    bean,
                    activity.deviceItem,
                    activity.deviceItem!!.des_key
                )
            } else {
                val newItems: MutableList<MessageDataBean.ItemsBean> =
                    adapter.items.toMutableList() as MutableList<MessageDataBean.ItemsBean>
                // Moves the tapped item into slot 0: tapping index 3 of [a, b, c, d] gives [d, b,
                // c, a], so after filtering, the tapped summary leads the list.
                newItems.swap(position, 0)
                val beans: MutableList<MessageDataBean.ItemsBean> =
                    ArrayList<MessageDataBean.ItemsBean>()
                for (i in newItems) {
                    if (StringUtils.equalsIgnoreCase(i.tag, "ai_summary")) {
                        beans.add(i)
                    }
                }
                TGBusiness.getAppModule().openAiSummaryMessage(
                    activity,
                    beans,
                    bean,
                    activity.deviceItem,
                    listOf(activity.deviceItem),
                    activity.deviceItem!!.des_key
                )
            }
        }
    }

    override fun getItemViewType(
        position: Int,
        list: List<MessageDataBean.ItemsBean>
    ): Int {
        val bean: MessageDataBean.ItemsBean = list[position]
        // The comparison ignores case, so a tag of AI_SUMMARY also counts. It is the same test as
        // the click filter, which keeps the layout choice and the summary list in step.
        return if (StringUtils.equalsIgnoreCase(bean.tag, "ai_summary")) {
            SENTRY_TYPE
        } else {
            GENERAL_TYPE
        }
    }

    fun loadImageCover(imageView: ImageView?, url: String?) {
        Glide.with(context).load(url).transform(RoundedCorners(getDp(5)))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.message_img_defalut)
                    .error(R.drawable.message_list_img_error)
            )
            .into(imageView!!)
    }
}
