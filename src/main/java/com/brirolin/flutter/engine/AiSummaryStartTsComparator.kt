/*
 * Orders message items by startTs with the newest first, because the arguments reach compareValues
 * in swapped order.
 */
package com.brirolin.flutter.engine

import com.tg.data.http.entity.MessageDataBean
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class AiSummaryStartTsComparator : Comparator<MessageDataBean.ItemsBean> {
    override fun compare(o1: MessageDataBean.ItemsBean, o2: MessageDataBean.ItemsBean): Int {
        return compareValues(o2.startTs, o1.startTs)
    }
}
