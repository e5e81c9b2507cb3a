/*
 * Maps alarm-type strings to MessageDisplay entries. Each entry is built from the key, an icon
 * resource, two string resources and a boolean. The table is filled once in a static initializer
 * when the class loads, and the shown code only reads it after that. get looks up an entry and
 * yields null for any key not in the table. isNoMediaEvent compares the type against five fixed
 * names and does not use the table.
 */
package com.tg.message.msg;

import android.text.TextUtils;

import com.welveto.custom.R;

import java.util.HashMap;
import java.util.Map;

public class MessageDisplayMapping {

    /**
     * Keys are case-sensitive, and each value repeats its key as the first constructor argument,
     * so "tempL" finds an entry while "TempL" finds nothing. The field is public and static, so it
     * can be read directly as well as through get.
     */
    public static final Map<String, MessageDisplay> messageDisplays = new HashMap<>();

    static {
        // Constructor arguments run in this order: key, icon, first string, second string, flag.
        // In this first group the icon comes from the shared custom drawables and both string ids
        // are the same.
        messageDisplays.put("invalid-acc", new MessageDisplay("invalid-acc",
                R.drawable.ic_brirolin_global_icon_message_password_error,
                R.string.password_consecutive_errors,
                R.string.password_consecutive_errors, false));
        messageDisplays.put("intrude", new MessageDisplay("intrude",
                R.drawable.ic_brirolin_global_icon_message_lock_break,
                R.string.door_lock_been_break,
                R.string.door_lock_been_break, false));


        // "doorbell" and "answered" carry the same icon and strings, so the two types display the
        // same way. "missed" differs from them only in its string.
        messageDisplays.put("doorbell", new MessageDisplay("doorbell",
                R.drawable.ic_brirolin_global_icon_message_call,
                R.string.message_filter_event_doorbell_call_answered,
                R.string.message_filter_event_doorbell_call_answered, false));
        messageDisplays.put("answered", new MessageDisplay("answered",
                R.drawable.ic_brirolin_global_icon_message_call,
                R.string.message_filter_event_doorbell_call_answered,
                R.string.message_filter_event_doorbell_call_answered, false));
        messageDisplays.put("missed", new MessageDisplay("missed",
                R.drawable.ic_brirolin_global_icon_message_call,
                R.string.message_filter_event_doorbell_call_missed,
                R.string.message_filter_event_doorbell_call_missed, false));

        messageDisplays.put("lock_abnormal", new MessageDisplay("lock_abnormal",
                R.drawable.ic_brirolin_global_icon_message_lock_abnormal,
                R.string.message_type_abnormal,
                R.string.message_type_abnormal, false));
        messageDisplays.put("lock_alarm", new MessageDisplay("lock_alarm",
                R.drawable.ic_brirolin_global_icon_message_lock_alert,
                R.string.message_type_alert,
                R.string.message_type_alert, false));
        messageDisplays.put("passby", new MessageDisplay("passby",
                R.drawable.ic_brirolin_global_icon_message_stay,
                R.string.message_filter_event_doorbell_passby,
                R.string.message_filter_event_doorbell_passby, false));
        messageDisplays.put("stay", new MessageDisplay("stay",
                R.drawable.ic_brirolin_global_icon_message_stay,
                R.string.message_filter_event_doorbell_stay,
                R.string.message_filter_event_doorbell_stay, false));


        // From here on most icons come from the message module's own mipmaps instead of the shared
        // drawables. "sound", "motion", "body", "car" and "pet" are the only entries whose two
        // string ids differ.
        messageDisplays.put("sound", new MessageDisplay("sound",
                com.tg.message.R.mipmap.voice,
                R.string.message_filter_event_sound,
                R.string.message_event_sound, false));
        messageDisplays.put("tempL", new MessageDisplay("tempL",
                com.tg.message.R.mipmap.icon_temperature,
                R.string.txt_low_temp_tip,
                R.string.txt_low_temp_tip, false));
        messageDisplays.put("tempH", new MessageDisplay("tempH",
                com.tg.message.R.mipmap.icon_temperature,
                R.string.txt_high_temp_tip,
                R.string.txt_high_temp_tip, false));
        messageDisplays.put("humidL", new MessageDisplay("humidL",
                com.tg.message.R.mipmap.icon_humidity,
                R.string.txt_low_humid_tip,
                R.string.txt_low_humid_tip, false));
        messageDisplays.put("humidH", new MessageDisplay("humidH",
                com.tg.message.R.mipmap.icon_humidity,
                R.string.txt_high_humid_tip,
                R.string.txt_high_humid_tip, false));
        messageDisplays.put("motion", new MessageDisplay("motion",
                com.tg.message.R.mipmap.move,
                R.string.message_filter_event_move,
                R.string.message_event_move, false));
        // "pir" reuses the move icon of "motion" but puts message_event_move in both string slots.
        // "motion" uses the filter string first.
        messageDisplays.put("pir", new MessageDisplay("pir",
                com.tg.message.R.mipmap.move,
                R.string.message_event_move,
                R.string.message_event_move, false));
        // The final flag is true only for "body", "car", "pet" and "livestock"; every other entry
        // passes false.
        messageDisplays.put("body", new MessageDisplay("body",
                com.tg.message.R.mipmap.person,
                R.string.message_filter_event_body,
                R.string.message_event_body, true));
        messageDisplays.put("car", new MessageDisplay("car",
                R.drawable.ic_brirolin_global_icon_message_car,
                R.string.message_type_car,
                R.string.message_event_car, true));
        messageDisplays.put("pet", new MessageDisplay("pet",
                R.drawable.ic_brirolin_global_icon_message_pet,
                R.string.message_filter_type_pet,
                R.string.message_found_pet, true));


        messageDisplays.put("set-off", new MessageDisplay("set-off",
                com.tg.message.R.mipmap.car_setoff,
                R.string.message_filter_event_start,
                R.string.message_filter_event_start, false));
        // This "short-linger" entry does not survive the static block, because a second put for
        // the same key follows below.
        messageDisplays.put("short-linger", new MessageDisplay("short-linger",
                com.tg.message.R.mipmap.car_setoff,
                R.string.message_filter_event_stop,
                R.string.message_filter_event_stop, false));
        messageDisplays.put("g-sensor", new MessageDisplay("g-sensor",
                com.tg.message.R.mipmap.gsensor,
                R.string.message_filter_event_gsensor,
                R.string.message_filter_event_gsensor, false));
        messageDisplays.put("lowbattery", new MessageDisplay("lowbattery",
                R.drawable.ic_brirolin_global_icon_message_battery,
                R.string.message_filter_event_lowbattery,
                R.string.message_filter_event_lowbattery, false));
        messageDisplays.put("speed-up", new MessageDisplay("speed-up",
                com.tg.message.R.mipmap.speed_up,
                R.string.message_filter_event_speed_up,
                R.string.message_filter_event_speed_up, false));
        messageDisplays.put("speed-down", new MessageDisplay("speed-down",
                com.tg.message.R.mipmap.speed_down,
                R.string.message_filter_event_speed_down,
                R.string.message_filter_event_speed_down, false));
        messageDisplays.put("power-on", new MessageDisplay("power-on",
                com.tg.message.R.mipmap.power_on,
                R.string.message_filter_event_power_on,
                R.string.message_filter_event_power_on, false));
        // HashMap keeps one value per key, so this put replaces the earlier "short-linger" entry.
        // Lookups return the icon_event_park icon with the same stop string.
        messageDisplays.put("short-linger", new MessageDisplay("short-linger",
                com.tg.message.R.mipmap.icon_event_park,
                R.string.message_filter_event_stop,
                R.string.message_filter_event_stop, false));
        messageDisplays.put("efence-in", new MessageDisplay("efence-in",
                com.tg.message.R.mipmap.geofence_enter,
                R.string.message_filter_event_geofence_enter,
                R.string.message_filter_event_geofence_enter, false));
        messageDisplays.put("efence-out", new MessageDisplay("efence-out",
                com.tg.message.R.mipmap.geofence_exit,
                R.string.message_filter_event_geofence_exit,
                R.string.message_filter_event_geofence_exit, false));
        // "trip_start" shares the car_setoff icon with "set-off" but uses the setoff string.
        // "trip_end" uses power_on_small with the park string.
        messageDisplays.put("trip_start", new MessageDisplay("trip_start",
                com.tg.message.R.mipmap.car_setoff,
                R.string.message_filter_event_setoff,
                R.string.message_filter_event_setoff, false));
        messageDisplays.put("trip_end", new MessageDisplay("trip_end",
                com.tg.message.R.mipmap.power_on_small,
                R.string.message_filter_event_park,
                R.string.message_filter_event_park, false));
        messageDisplays.put("livestock", new MessageDisplay("livestock",
                R.drawable.ic_brirolin_global_icon_message_livestock,
                R.string.message_type_livestock,
                R.string.message_type_livestock, true));
    }


    /**
     * Returns the display for alarmType, or null for an unknown, null or differently cased type.
     * For example, get("tempH") yields the temperature icon with txt_high_temp_tip, while
     * get("TEMPH") yields null.
     */
    public static MessageDisplay get(String alarmType) {
        // No null values are stored, so this check gives the same result a plain get would.
        // Callers must still handle the null it returns.
        if (!messageDisplays.containsKey(alarmType))
            return null;
        return messageDisplays.get(alarmType);
    }

    /**
     * True only for exactly "tempL", "tempH", "humidL", "humidH" and "lowbattery".
     * TextUtils.equals tolerates null, so a null type yields false. The check does not consult the
     * table, so adding a map entry does not change its answer.
     */
    public static boolean isNoMediaEvent(String alarmType) {
        return TextUtils.equals(alarmType, "tempL")
                || TextUtils.equals(alarmType, "tempH")
                || TextUtils.equals(alarmType, "humidL")
                || TextUtils.equals(alarmType, "humidH")
                || TextUtils.equals(alarmType, "lowbattery");
    }
}
