/*
 * Shows messages in two row types: rows whose tag equals "ai_summary", ignoring case, use the
 * sentry binder, and all other rows use the general binder. Both binders highlight the row at the
 * activity's currentViewPosition. The click handler updates that shared position, rebinds the old
 * and new rows, then opens the message. The adapter also holds the cover-image loader that both
 * binders call.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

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

class TrailcamMessageAdapter(activity: TrailcamHomePageActivity) :
    BaseMultiItemAdapter<MessageDataBean.ItemsBean>() {
    /**
     * These constants must match the values that getItemViewType returns, or rows get the wrong
     * binder.
     */
    private val GENERAL_TYPE = 0
    private val SENTRY_TYPE = 1

    init {
        addItemType(GENERAL_TYPE, TrailcamMessageGeneralListener(activity, this))
            .addItemType(SENTRY_TYPE, TrailcamMessageSentryListener(activity, this))

        setOnItemClickListener { adapter, _, position ->
            if (activity.deviceItem == null) return@setOnItemClickListener
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            val prePosition = activity.currentViewPosition
            activity.currentViewPosition = position
            // A previous position that is negative or past the end of the list is not rebound;
            // only the new position is refreshed.
            if (prePosition >= 0 && prePosition < adapter.items.size) {
                adapter.notifyItemChanged(prePosition)
            }
            adapter.notifyItemChanged(activity.currentViewPosition)
            // General messages go straight to the message module, together with the device and its
            // des_key.
            if (adapter.getItemViewType(position) == GENERAL_TYPE) {
                TGBusiness.getMessageModule().onMessageItemClick(
                    activity, item, activity.deviceItem, activity.deviceItem!!.des_key
                )
            } else {
                // For summary rows, a copy of the list is passed through swap(position, 0) and
                // then filtered to ai_summary rows only. The adapter's own list is never
                // reordered.
                val mutableList = adapter.items.toMutableList()
                mutableList.swap(position, 0)
                val localList = ArrayList<MessageDataBean.ItemsBean>()
                mutableList.forEach { msg ->
                    if (StringUtils.equalsIgnoreCase(msg.tag, "ai_summary")) {
                        localList.add(msg)
                    }
                }
                TGBusiness.getAppModule().openAiSummaryMessage(
                    activity,
                    localList,
                    item,
                    activity.deviceItem,
                    listOf(activity.deviceItem),
                    activity.deviceItem!!.des_key
                )
            }
        }
    }

    fun loadImageCover(ivImage: ImageView, imagePath: String) {
        // Loads through the adapter's context with corners rounded by getDp(5). It shows a
        // placeholder while loading and an error drawable if the load fails.
        Glide.with(context).load(imagePath).transform(RoundedCorners(getDp(5)))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.message_img_defalut)
                    .error(R.drawable.message_list_img_error)
            ).into(ivImage)
    }

    /**
     * Because the comparison ignores case, a tag of "AI_SUMMARY" also gets the sentry layout.
     */
    override fun getItemViewType(position: Int, list: List<MessageDataBean.ItemsBean>) =
        if (StringUtils.equalsIgnoreCase(list[position].tag, "ai_summary")) SENTRY_TYPE else GENERAL_TYPE
}
