/*
 * Builds the pet feeder home page's event list, showing each message in one of two row layouts
 * chosen by its tag. Rows tagged "ai_summary" in any letter case use the sentry listener and all
 * others use the general listener; both draw their cover through loadImageCover here. The
 * activity's currentViewPosition is the selection state that this adapter writes on each click and
 * that both listeners read to highlight a row. A click then opens either the general message
 * screen or an AI summary view of all AI summary items.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import android.widget.ImageView
import com.welveto.custom.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.ixdevex.icam.core.common.ktx.dp
import com.ixdevex.icam.core.common.util.swap
import com.brirolin.base.toolkit.StringUtils
import com.tg.appcommon.router.TGBusiness
import com.tg.data.http.entity.MessageDataBean.ItemsBean

class PetFeederEventAdapter(activity: PetFeederHomePageActivity): BaseMultiItemAdapter<ItemsBean>() {
    /**
     * View type for rows whose tag is not "ai_summary"; the same constants drive both
     * getItemViewType and the click routing below.
     */
    private var GENERAL_TYPE = 0
    private val SENTRY_TYPE = 1

    init {
        addItemType(GENERAL_TYPE, PetFeederGeneralEventListener(activity, this))
            .addItemType(SENTRY_TYPE, PetFeederSentryEventListener(activity, this))
        // 设置点击跳转
        setOnItemClickListener { adapter, _, position ->
            activity.deviceItem ?: return@setOnItemClickListener
            // Clicks are ignored until the activity has a device item and the clicked position
            // yields an item.
            val item = adapter.getItem(position) as ItemsBean? ?: return@setOnItemClickListener
            val oldIndex = activity.currentViewPosition
            activity.currentViewPosition = position
            // The previous index may be out of range, for example a stale value after the list
            // shrank, so it is only refreshed when it falls inside the current items.
            if (oldIndex in 0..<adapter.items.size) {
                adapter.notifyItemChanged(oldIndex)
            }
            adapter.notifyItemChanged(activity.currentViewPosition)
            // General rows go straight to the message module with the device's des_key; only AI
            // summary rows reach the list-building steps below.
            if (adapter.getItemViewType(position) == GENERAL_TYPE) {
                TGBusiness.getMessageModule().onMessageItemClick(activity, item, activity.deviceItem, activity.deviceItem!!.des_key)
                return@setOnItemClickListener
            }
            // 点击的条目移到首位，只传 AI 摘要消息
            val mutableList = adapter.items.toMutableList()
            // Works on a copy made by toMutableList, so the adapter's own items keep their order.
            mutableList.swap(position, 0)
            val dataList: MutableList<ItemsBean> = mutableListOf()
            // Keeps only AI summary items in the reordered order, so the clicked one comes first
            // and any general rows are left out.
            mutableList.forEachIndexed { _, itemsBean ->
                if (StringUtils.equalsIgnoreCase(itemsBean.tag, "ai_summary")) {
                    dataList.add(itemsBean)
                }
            }
            TGBusiness.getAppModule().openAiSummaryMessage(activity, dataList, item, activity.deviceItem, listOf(activity.deviceItem), activity.deviceItem!!.des_key)
        }
    }

    override fun getItemViewType(position: Int, list: List<ItemsBean>): Int {
        if (StringUtils.equalsIgnoreCase(list[position].tag, "ai_summary")) {
            return SENTRY_TYPE
        } else {
            return GENERAL_TYPE
        }
    }

    /**
     * Shared by both row listeners so every cover gets the same rounded corners, placeholder and
     * error image.
     */
    fun loadImageCover(ivCover: ImageView, url: String) {
        Glide.with(context)
            .load(url)
            .transform(RoundedCorners(5.dp))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.message_img_defalut)
                    .error(R.drawable.message_list_img_error)
            )
            .into(ivCover)
    }
}
