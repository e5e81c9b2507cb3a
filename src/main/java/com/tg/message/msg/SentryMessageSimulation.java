/*
 * Generates fake sentry-message data for testing the message list: three simulated cameras, a
 * stored on/off flag with a scenario choice, and a pager that builds one page of messages per
 * call. SimulatedMessagePager.fetchPage rebuilds the scenario's whole message sequence on each
 * call, applies the tag filter, skips the earlier pages and returns a Batch with a has-more flag.
 * Message uuids and device ids match those from createSimulatedDevices, so device 0, whose
 * AI-summary service reports expired, owns every message carrying EXPIRED_UUID. The scenario index
 * selects both the label and the message total.
 */
package com.tg.message.msg;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.module.message.query.FilteredMessagePager;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 哨兵消息模块的 mock 数据生成器。
 *
 * <p>按场景生成指定总量的 `ItemsBean`，并按标签筛选后分页返回。</p>
 */
public final class SentryMessageSimulation {

    /**
     * Shared-preferences file that holds the "enabled" and "scenario" keys written by
     * saveSimulationState.
     */
    public static final String PREFS_NAME = "sentry_message_simulation";

    /**
     * Uuid of simulated device 0, the only device whose AI-summary service is expired; fetchPage
     * puts it on every message assigned to device 0.
     */
    public static final String EXPIRED_UUID = "sim-sentry-expired";

    /**
     * Anchor for message times: message index n starts 20·n seconds before 23:59:59 on this day,
     * so lower indices are newer.
     */
    public static final LocalDate BASE_DATE = LocalDate.of(2026, 10, 26);

    /**
     * Indexed by scenario number, in the same order as the totals array in fetchPage. The first
     * figure in each label is the generated total. The second is what remains after removing
     * device 0's AI-summary messages: scenario 1 puts 8 of its 24 messages on device 0, 4 of them
     * AI, which leaves 20.
     */
    public static final String[] SCENARIO_LABELS = new String[]{
            "无消息（0条）",
            "不足30条混合消息（原始24 / 可见20）",
            "30至500条混合消息（210 / 175）",
            "超过500条混合消息（1800 / 1500）",
            "首批500条全部过期（620 / 80）",
            "连续多批不足30条（1600 / 16）",
            "全部过期（1200 / 0）",
            "恰好30条可见（45 / 30）",
            "服务端恰好500条（500 / 333）",
            "第二批失败一次，重试恢复（620 / 80）",
            "混合类型：保留过期设备普通消息（120 / 100）"
    };

    /**
     * Builds three anonymous DeviceItem subclasses with ids 900001 to 900003; the uuid is
     * EXPIRED_UUID for index 0 and "sim-sentry-1" or "sim-sentry-2" for the others.
     */
    public static List<DeviceItem> createSimulatedDevices() {
        List<DeviceItem> items = new ArrayList<>();
        for (int index = 0; index < 3; index++) {
            int deviceIndex = index;
            // Only the first device gets an expired AI-summary service; the anonymous class below
            // captures this flag.
            final boolean aiExpired = index == 0;
            DeviceItem device = new DeviceItem() {
                @Override
                public IconEntranceBean findService(String serviceName) {
                    // Case-insensitive match; any other service name yields null, as if the device
                    // lacked that service.
                    if (!"CLOUD_SERVICE_AI_SUMMARY".equalsIgnoreCase(serviceName)) {
                        return null;
                    }
                    // The last argument is -86400 seconds (minus one day) for the expired device
                    // and 2592000 seconds (30 days) otherwise, paired with the status "expired" or
                    // "normal".
                    return new IconEntranceBean(
                            "",
                            "",
                            "",
                            "",
                            "",
                            "AI哨兵",
                            "",
                            false,
                            0,
                            null,
                            null,
                            "CLOUD_SERVICE_AI_SUMMARY",
                            "CLOUD_SERVICE_AI_SUMMARY",
                            aiExpired ? "expired" : "normal",
                            aiExpired ? -24L * 60L * 60L : 30L * 24L * 60L * 60L
                    );
                }

                @Override
                public boolean isAISummaryServiceExpired() {
                    return aiExpired;
                }
            };
            device.id = 900001 + deviceIndex;
            device.uuid = deviceIndex == 0 ? EXPIRED_UUID : "sim-sentry-" + deviceIndex;
            items.add(device);
        }
        return items;
    }

    public static void saveSimulationState(Context context, boolean enabled, int scenario) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so reads in the same process see the new values immediately.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("enabled", enabled)
                .putInt("scenario", scenario)
                .apply();
    }

    public static boolean isSimulationEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("enabled", false);
    }

    public static int getSavedScenario(Context context) {
        // Falls back to scenario 1 when nothing is stored, then clamps into 0..10, the valid range
        // for SCENARIO_LABELS and the totals table; a stored 15 becomes 10 and -3 becomes 0.
        int scenario = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("scenario", 1);
        return Math.max(0, Math.min(SCENARIO_LABELS.length - 1, scenario));
    }

    /**
     * Apart from errorThrown it keeps no state between calls: each fetchPage call recomputes the
     * sequence from index 0, so pages stay consistent while the scenario and filter are unchanged.
     */
    public static final class SimulatedMessagePager {

        public final int scenario;

        /**
         * Tags to keep; an empty set lets every message through.
         */
        public final Set<String> tagFilter;

        /**
         * Set by the first page-2 request in scenario 9 and never reset, so each pager instance
         * fails once and the retry succeeds.
         */
        public boolean errorThrown;

        public SimulatedMessagePager(int scenario) {
            this(scenario, Collections.emptyList());
        }

        /**
         * scenario must lie in 0..10, because fetchPage indexes totals with it directly. The tags
         * are copied into a new set, so later changes to the caller's list have no effect.
         */
        public SimulatedMessagePager(int scenario, List<String> tagFilter) {
            this.scenario = scenario;
            this.tagFilter = new HashSet<>(tagFilter);
            // "all" anywhere in the list overrides the other tags and turns filtering off.
            if (this.tagFilter.contains("all")) {
                this.tagFilter.clear();
            }
        }

        /**
         * page is 1-based. Walks indices 0..total-1, counts those that pass the filter, skips the
         * first (page-1)*pageSize and collects up to pageSize. Page 2 with pageSize 30 skips 30
         * matches, collects matches 31 to 60, and sets hasMore only if a 61st match exists.
         */
        public FilteredMessagePager.Batch<MessageDataBean.ItemsBean> fetchPage(int page, int pageSize) {
            // Thrown before any work is done, so a retry of the same page on this pager then
            // proceeds normally.
            if (scenario == 9 && page == 2 && !errorThrown) {
                errorThrown = true;
                throw new IllegalStateException("模拟第二批请求失败，请在模拟入口点击重试当前页");
            }

            int[] totals = new int[]{0, 24, 210, 1800, 620, 1600, 1200, 45, 500, 620, 120};
            int total = totals[scenario];
            int offset = (page - 1) * pageSize;
            List<MessageDataBean.ItemsBean> visible = new ArrayList<>();
            int matched = 0;
            boolean hasMore = false;

            for (int index = 0; index < total; index++) {
                int deviceIndex = index % 3;
                // Scenarios 4 and 9 give the first 500 indices to device 0 and then rotate over
                // all three devices, so the remaining 120 indices put 80 on devices 1 and 2.
                if (scenario == 4 || scenario == 9) {
                    deviceIndex = index < 500 ? 0 : ((index - 500) % 3);
                }
                if (scenario == 5) {
                    // Only indices 0, 100, ..., 1500 land on device 1, which is 16 of 1600.
                    deviceIndex = index % 100 == 0 ? 1 : 0;
                }
                if (scenario == 6) {
                    deviceIndex = 0;
                }

                String uuid = deviceIndex == 0 ? EXPIRED_UUID : "sim-sentry-" + deviceIndex;
                // Only scenarios 1, 2, 3 and 10 mix in normal messages, on even indices; every
                // other scenario is AI-summary only.
                boolean normalMessage = (scenario == 1 || scenario == 2
                        || scenario == 3 || scenario == 10)
                        && index % 2 == 0;
                String[] tags = new String[]{"body", "sound", "motion"};
                String[] tagNames = new String[]{"发现人形", "声音", "移动"};
                // Normal tags cycle every two indices: index 0 is body, 2 is sound, 4 is motion
                // and 6 is body again.
                String tag = normalMessage ? tags[(index / 2) % tags.length] : "ai_summary";
                String tagName = normalMessage ? tagNames[(index / 2) % tagNames.length] : "AI哨兵";

                boolean matchesTagFilter = tagFilter.isEmpty() || tagFilter.contains(tag);
                if (matchesTagFilter) {
                    // matched also counts skipped items, so it reaches offset exactly where this
                    // page begins.
                    if (matched++ >= offset) {
                        // One match beyond a full page proves more data exists; the loop stops
                        // there without building that item.
                        if (visible.size() == pageSize) {
                            hasMore = true;
                            break;
                        }
                        LocalDateTime time = BASE_DATE.atTime(23, 59, 59)
                                .minusSeconds(index * 20L);
                        JSONObject object = new JSONObject();
                        object.put("id", "sim-message-" + index);
                        object.put("uuid", uuid);
                        object.put("device_id", String.valueOf(900001 + deviceIndex));
                        object.put("tag", tag);
                        object.put("is_ai_tag", !normalMessage);
                        object.put("start_time", time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                        // The epoch seconds depend on the device's default time zone, while the
                        // start_time text does not.
                        object.put("start_ts", time.atZone(ZoneId.systemDefault()).toEpochSecond());
                        object.put("end_ts", time.plusSeconds(10).atZone(ZoneId.systemDefault()).toEpochSecond());
                        object.put("nickname", deviceIndex == 0 ? "模拟摄像机A（哨兵已过期）"
                                : deviceIndex == 1 ? "模拟摄像机B（服务有效）" : "模拟摄像机C（服务有效）");
                        object.put("tag_name", tagName);
                        object.put("message_type", "event");

                        // Round-trips through JSON so that fastjson fills ItemsBean from these
                        // keys; the summary fields are set afterwards.
                        MessageDataBean.ItemsBean item = JSON.parseObject(object.toJSONString(),
                                MessageDataBean.ItemsBean.class);
                        item.setSummaryTitle("模拟消息 #" + (index + 1));
                        // The 1-based sequence number lets a tester check ordering and page
                        // continuity after filtering.
                        item.setSummaryDesc("服务端顺序号 " + (index + 1) + "，用于检查筛选后顺序与翻页连续性");
                        item.setTagMsg("模拟消息 #" + (index + 1));
                        visible.add(item);
                    }
                }
            }
            return new FilteredMessagePager.Batch<>(visible, hasMore);
        }

    }
}
