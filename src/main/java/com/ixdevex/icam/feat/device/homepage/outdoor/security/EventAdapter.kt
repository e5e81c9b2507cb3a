/*
 * Shows the device's event messages in two layouts: a general card, and an AI summary card for
 * items tagged ai_summary in any letter case. Both layouts highlight the row at the activity's
 * currentViewPosition. A tap moves that highlight, then opens either the message module's item
 * handler or the AI summary viewer. That viewer receives the ai_summary items, with the tapped one
 * moved to the front. The adapter reads deviceItem and currentViewPosition straight from the
 * owning OutdoorSecurityHomePageActivity, so those fields must be set before binding or clicks
 * happen.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.welveto.custom.constant.TrackingConstants
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.core.common.util.swap
import com.ixdevex.icam.feat.device.R
import com.noober.background.drawable.DrawableCreator
import com.brirolin.base.toolkit.StringUtils
import com.tg.appcommon.router.TGBusiness
import com.tg.data.http.entity.MessageDataBean

class EventAdapter(private val activity: OutdoorSecurityHomePageActivity) :
    BaseMultiItemAdapter<MessageDataBean.ItemsBean>() {

    /**
     * View-type keys registered in init and returned by getItemViewType. The two must stay
     * distinct and in sync.
     */
    private var GENERAL_TYPE = 0
    private val SENTRY_TYPE = 1

    init {
        addItemType(
            GENERAL_TYPE,
            object :
                BaseMultiItemAdapter.OnMultiItemAdapterListener<
                    MessageDataBean.ItemsBean, QuickViewHolder
                > {
                override fun onCreate(
                    context: Context,
                    parent: ViewGroup,
                    viewType: Int
                ): QuickViewHolder {
                    return QuickViewHolder(
                        R.layout.layout_message_general,
                        parent
                    )
                }

                override fun onBind(
                    holder: QuickViewHolder,
                    position: Int,
                    item: MessageDataBean.ItemsBean?
                ) {
                    if (item == null) return
                    // The AI logo is reset first on every bind. Holders are recycled, and the
                    // later branches only turn it on for some items.
                    holder.setVisible(R.id.aiLogo, false)
                    // A 5dp horizontal margin is applied only when the item view's params are
                    // margin params. Otherwise it is skipped silently.
                    val itemSize = SizeUtils.dp2px(5f)
                    val layoutParams =
                        holder.itemView.layoutParams
                            as? ViewGroup.MarginLayoutParams
                    layoutParams?.let {
                        it.leftMargin = itemSize
                        it.rightMargin = itemSize
                        holder.itemView.layoutParams = it
                    }
                    // The highlighted row gets a rounded solid background, and this replaces the
                    // free/paid styling below.
                    if (position == activity.currentViewPosition) {
                        val drawable =
                            DrawableCreator.Builder()
                                .setCornersRadius(SizeUtils.dp2px(5f).toFloat())
                                .setSolidColor(
                                    ContextCompat.getColor(
                                        activity,
                                        R.color.event_selected_background_color
                                    )
                                )
                                .build()
                        holder.itemView.background = drawable
                    } else {
                        // Messages that are not free get the AI-styled background. The logo is
                        // shown only when the tag is non-null and not ai_summary. Free messages
                        // get a transparent background.
                        if (!TrackingConstants.INSTANCE.isFreeMsg(item.tag)) {
                            holder.itemView.background =
                                ContextCompat.getDrawable(
                                    activity,
                                    com.welveto.custom.R.drawable.ic_shape_message_ai
                                )
                            if (item.tag != null) {
                                if (!item.tag.equals("ai_summary", ignoreCase = true)) {
                                    holder.setVisible(R.id.aiLogo, true)
                                } else {
                                    holder.setVisible(R.id.aiLogo, false)
                                }
                            } else {
                                holder.setVisible(R.id.aiLogo, false)
                            }
                        } else {
                            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                        }
                    }
                    // Characters 11 through length-4 of start_time are shown. For a 19-character
                    // value, that keeps the five characters at indexes 11–15. start_time must be
                    // at least 14 characters long.
                    holder.setText(
                        R.id.time,
                        item.start_time.substring(11, item.start_time.length - 3)
                    )
                    holder.setText(R.id.eventName, item.tagName)
                    holder.setText(R.id.deviceName, item.nickname)

                    loadImageCover(holder.getView(R.id.cover), item.image_path)
                    // The play icon starts from isPay == 1. It is hidden anyway when the device
                    // has the CLOUD_SERVICE_AI_SUMMARY service and exactly one service in total.
                    var isVisible = item.isPay == 1
                    val findService =
                        activity.deviceItem?.findService(
                            "CLOUD_SERVICE_AI_SUMMARY"
                        )
                    val size = activity.deviceItem?.services?.size
                    if (findService != null && size == 1) {
                        isVisible = false
                    }
                    holder.setVisible(R.id.play, isVisible)
                }
            }
        )
            .addItemType(
                SENTRY_TYPE,
                object :
                    BaseMultiItemAdapter.OnMultiItemAdapterListener<
                        MessageDataBean.ItemsBean, QuickViewHolder
                    > {
                    override fun onCreate(
                        context: Context,
                        parent: ViewGroup,
                        viewType: Int
                    ): QuickViewHolder {
                        return QuickViewHolder(
                            R.layout.layout_message_sentry,
                            parent
                        )
                    }

                    override fun onBind(
                        holder: QuickViewHolder,
                        position: Int,
                        item: MessageDataBean.ItemsBean?
                    ) {
                        if (item == null) return
                        // Unselected summary cards are cleared to transparent, so a recycled
                        // holder loses any earlier highlight.
                        if (position == activity.currentViewPosition) {
                            val drawable =
                                DrawableCreator.Builder()
                                    .setCornersRadius(SizeUtils.dp2px(20f).toFloat())
                                    .setSolidColor(Color.parseColor("#D9EAFC"))
                                    .build()
                            holder.itemView.background = drawable
                        } else {
                            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                        }
                        holder.setText(
                            R.id.time,
                            item.start_time.substring(11, item.start_time.length - 3)
                        )
                        holder.setText(R.id.eventName, item.tagName)
                        holder.setText(R.id.deviceName, item.nickname)
                        holder.setText(R.id.aiSummaryTitle, item.summaryTitle)
                        holder.setText(R.id.aiSummaryDetails, item.summaryDesc)
                        loadImageCover(holder.getView(R.id.cover), item.image_path)
                        // Without the AI summary service, the play icon follows isPay alone and
                        // the remaining-days label is hidden.
                        var isVisible = item.isPay == 1
                        // 已订阅且只有一个服务
                        val findService =
                            activity.deviceItem?.findService(
                                "CLOUD_SERVICE_AI_SUMMARY"
                            )
                        findService?.let {
                            val service = activity.deviceItem
                            val serviceItems = service?.services
                            val onlyOneService =
                                service != null &&
                                    serviceItems != null &&
                                    serviceItems.size == 1
                            // When the service exists, play visibility ignores isPay. It is shown
                            // unless this service is the device's only one.
                            isVisible = !onlyOneService
                            holder.setVisible(R.id.remainingDays, true)
                            val leftDay = findService.remainingDays()
                            // At 0 days or fewer the label shows the expired text. From 1 to 7
                            // days it shows the remaining-days count. At 8 or more days the label
                            // is hidden.
                            if (leftDay <= 0) {
                                holder.setText(
                                    R.id.remainingDays,
                                    com.welveto.custom.R.string.service_expired
                                )
                            } else if (leftDay <= 7) {
                                holder.setText(
                                    R.id.remainingDays,
                                    resStr(
                                        com.welveto.custom.R.string.remaining_days,
                                        leftDay
                                    )
                                )
                            } else {
                                holder.setVisible(R.id.remainingDays, false)
                            }
                        } ?: run { holder.setVisible(R.id.remainingDays, false) }

                        holder.setVisible(R.id.play, isVisible)
                    }
                }
            )
        // Taps are ignored until the activity has a deviceItem, because both branches below
        // dereference it with !!.
        setOnItemClickListener { adapter, view, position ->
            if (activity.deviceItem == null) {
                return@setOnItemClickListener
            }
            val item =
                adapter.getItem(position) as? MessageDataBean.ItemsBean
                    ?: return@setOnItemClickListener
            // The old and new positions are both rebound, so the previous row loses its highlight
            // and the tapped row gains it. The old index is notified only while it lies inside the
            // current list. This skips -1, meaning nothing selected yet, and indexes past a
            // shorter list.
            val currentViewPositionPre = activity.currentViewPosition
            activity.currentViewPosition = position
            if (currentViewPositionPre >= 0 &&
                currentViewPositionPre < adapter.items.size
            ) {
                adapter.notifyItemChanged(currentViewPositionPre)
            }
            adapter.notifyItemChanged(activity.currentViewPosition)
            // Routing uses the same type decision as binding: general messages go to the message
            // module, and ai_summary items go to the summary viewer.
            if (adapter.getItemViewType(position) == GENERAL_TYPE) {
                TGBusiness.getMessageModule()
                    .onMessageItemClick(
                        activity,
                        item,
                        activity.deviceItem,
                        activity.deviceItem!!.des_key
                    )
            } else {
                // The work is done on a copy, so the adapter's own list is not reordered. Moving
                // the tapped entry to index 0 before filtering puts it first among the ai_summary
                // items passed on.
                val needCloudItems = adapter.items.toMutableList()
                needCloudItems.swap(position, 0)
                TGBusiness.getAppModule()
                    .openAiSummaryMessage(
                        activity,
                        needCloudItems.filter {
                            StringUtils.equalsIgnoreCase(
                                it.tag,
                                "ai_summary"
                            )
                        },
                        item,
                        activity.deviceItem,
                        listOf(activity.deviceItem!!),
                        activity.deviceItem!!.des_key
                    )
            }
        }
    }

    /**
     * Loads a message thumbnail with 5dp rounded corners. A placeholder shows while loading and an
     * error image shows on failure.
     */
    fun loadImageCover(view: ImageView, data: String) {
        Glide.with(context)
            .load(data)
            .transform(RoundedCorners(5.getDp()))
            .apply(
                RequestOptions()
                    .placeholder(com.welveto.custom.R.drawable.message_img_defalut)
                    .error(com.welveto.custom.R.drawable.message_list_img_error)
            )
            .into(view)
    }

    /**
     * The type is decided from the item's tag alone: ai_summary, compared case-insensitively,
     * selects the summary layout, and anything else, including a null tag, selects the general
     * layout.
     */
    override fun getItemViewType(
        position: Int,
        list: List<MessageDataBean.ItemsBean>
    ): Int {
        val isNotGeneral = StringUtils.equalsIgnoreCase(list[position].tag, "ai_summary")
        if (isNotGeneral) {
            return SENTRY_TYPE
        }
        return GENERAL_TYPE
    }
}
