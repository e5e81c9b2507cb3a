/*
 * Maps a message's list index to its display position by counting which items up to that index are
 * shown, optionally only those with one device uuid. Summary items, low-battery items and dataType
 * 3 or 4 are never counted. Of the doorbell, answered and missed call items, only the first is
 * counted.
 */
package com.tg.data.helper;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.http.entity.MessageDataBean;

import java.util.List;

public final class MessageBlurHelper {
    private MessageBlurHelper() {
    }

    private static int getDisplayPosition(List<MessageDataBean.ItemsBean> items,
                                          int position,
                                          int callTypePosition,
                                          String uuid,
                                          boolean checkUuid) {
        int startIndex = 0;
        boolean firstCall = false;
        // The loop stops at position or at the end of the list, so an out-of-range position counts
        // the whole list.
        for (int index = 0; index <= position && index < items.size(); index++) {
            MessageDataBean.ItemsBean bean = items.get(index);
            if (checkUuid && !StringUtils.equalsIgnoreCase(bean.getUuid(), uuid)) {
                continue;
            }
            if (StringUtils.equalsIgnoreCase(bean.getTag(), "ai_summary")
                    || StringUtils.equalsIgnoreCase(bean.getTag(), "lowbattery")
                    || bean.getDataType() == 4
                    || bean.getDataType() == 3) {
                continue;
            }
            if (StringUtils.equalsIgnoreCase(bean.getTag(), "doorbell")
                    || StringUtils.equalsIgnoreCase(bean.getTag(), "answered")
                    || StringUtils.equalsIgnoreCase(bean.getTag(), "missed")) {
                // Later call items are not counted: [motion, doorbell, missed, motion] gives 2 at
                // the doorbell, callTypePosition+1 at the missed item and 3 at the last motion.
                if (firstCall) {
                    if (index == position) {
                        return callTypePosition + 1;
                    }
                    continue;
                }
                firstCall = true;
            }
            startIndex++;
        }
        return startIndex;
    }

    public static int getDisplayPosition(List<MessageDataBean.ItemsBean> items,
                                         int position,
                                         int callTypePosition) {
        // Items of every uuid are counted.
        return getDisplayPosition(items, position, callTypePosition, null, false);
    }

    public static int getDisplayPosition(List<MessageDataBean.ItemsBean> items,
                                         int position,
                                         int callTypePosition,
                                         String uuid) {
        return getDisplayPosition(items, position, callTypePosition, uuid, true);
    }
}
