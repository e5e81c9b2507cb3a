/*
 * Orders message items by startTs, largest first, because compareValues is called with o2 before
 * o1.
 */
package com.brirolin.flutter

import com.tg.data.http.entity.MessageDataBean
import kotlin.comparisons.compareValues

class StartTsDescendingComparator : Comparator<MessageDataBean.ItemsBean> {
    override fun compare(
        o1: MessageDataBean.ItemsBean,
        o2: MessageDataBean.ItemsBean,
    ): Int = compareValues(o2.startTs, o1.startTs)
}
