/*
 * Predicate that drops AI summary messages from devices whose AI summary service has expired and
 * passes every other message through. The constructor records the expired devices twice: by
 * lowercased uuid and by numeric id as a string. test matches a message against either set.
 * requiresBatchPaging tells a caller whether a query could return such messages.
 */
package com.brirolin.module.message.query;

import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.MessageDataBean;

import io.reactivex.functions.Predicate;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class ExpiredSentryMessageFilter implements Predicate<MessageDataBean.ItemsBean> {
    public final Set<String> expiredUuids = new HashSet<>();
    public final Set<String> expiredDeviceIds = new HashSet<>();

    /**
     * A null list leaves both sets empty, so test then keeps every non-null message. A device's id
     * is recorded even when its uuid is null.
     */
    public ExpiredSentryMessageFilter(List<DeviceItem> deviceItems) {
        if (deviceItems == null) {
            return;
        }
        for (DeviceItem item : deviceItems) {
            if (item != null && item.isAISummaryServiceExpired()) {
                if (item.uuid != null) {
                    expiredUuids.add(item.uuid.toLowerCase(Locale.ROOT));
                }
                expiredDeviceIds.add(String.valueOf(item.id));
            }
        }
    }

    /**
     * True only when some device has expired and the query covers ai_summary, either by asking for
     * all messages or by naming it with an exact, case-sensitive match. For example (true, false,
     * [motion]) gives false. requestedTypes is read only when the first flag is true and the
     * second false.
     */
    public static boolean requiresBatchPaging(
            boolean hasExpiredAiSummaryDevice,
            boolean shouldQueryAllMessages,
            List<String> requestedTypes) {
        return hasExpiredAiSummaryDevice
                && (shouldQueryAllMessages || requestedTypes.contains("ai_summary"));
    }

    /**
     * Null items are rejected, and any tag other than ai_summary, compared ignoring case, passes.
     * An ai_summary item is dropped when its lowercased uuid or its device_id matches an expired
     * device.
     */
    @Override
    public boolean test(MessageDataBean.ItemsBean item) {
        if (item == null) {
            return false;
        }
        if (!"ai_summary".equalsIgnoreCase(item.getTag())) {
            return true;
        }
        return !((item.getUuid() != null && expiredUuids.contains(item.getUuid().toLowerCase(Locale.ROOT)))
                        || expiredDeviceIds.contains(item.getDevice_id()));
    }
}
