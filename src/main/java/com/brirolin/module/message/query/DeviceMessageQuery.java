/*
 * Wraps the device message HTTP calls as Observables of RxResponse. Each is built with
 * Observable.create, so the request starts only on subscription, runs on the io scheduler and is
 * delivered on the main thread through RxResponseTransform. On top of these, the two-argument
 * queryMessages handles devices whose AI summary service has expired. It removes ai_summary from
 * the requested message types; when no types were requested, it asks the filter endpoint for the
 * device's tags and queries those instead. An empty type list is answered locally with a
 * successful, empty result and is not sent to the server.
 */
package com.brirolin.module.message.query;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.core.backend.service.response.RxResponseTransform;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.MessageTipDataBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备消息查询接口合集
 */
public class DeviceMessageQuery {
    //删除消息接口
    public static Observable<RxResponse<String>> deleteMessages(HashMap<String, String> params){
        return Observable.create(emitter -> {
            TGHttp.getInstance()
                    .deleteMessage(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxResponseTransform<>(emitter));
        });
    }

    //获取告警消息提示
    public static Observable<RxResponse<MessageTipDataBean>> getAlarmMsgTip(HashMap<String, String> params){
        return Observable.create(emitter -> {
            TGHttp.getInstance()
                    .getAlarmMsgTip(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxResponseTransform<>(emitter));
        });
    }

    //获取设备的事件数量统计
    public static Observable<RxResponse<Map<String, Map<String, Integer>>>> getDeviceEventCount(String uuid, String startTime, String endTime, String tags){
        // Time range and tags are passed through exactly as given; nothing here validates or
        // formats them.
        return Observable.create(emitter -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("uuid", uuid);
            params.put("start_time", startTime);
            params.put("end_time", endTime);
            params.put("tags", tags);
            TGHttp.getInstance()
                    .getDeviceEventCount(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxResponseTransform<>(emitter));
        });
    }

    //查询过滤条件
    public static Observable<RxResponse<List<AlertMessageFilterBean>>> queryFilters(String uuid){
        return Observable.create(emitter -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("uuid", uuid);
            TGHttp.getInstance()
                    .getMessageFilter(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxResponseTransform<>(emitter));
        });
    }

    //查询消息列表
    public static Observable<RxResponse<MessageDataBean>> queryMessages(JSONObject params) {
        return Observable.create(emitter -> {
            TGHttp.getInstance()
                    .getMessageList(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxResponseTransform<>(emitter));
        });
    }

    /**
     * 消息推送总开关查询
     */
    public static Observable<RxResponse<NotifyDataBean>> readSwitch(String uuid) {
        return Observable.create(emitter -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("uuid", uuid);
            TGHttp.getInstance()
                    .getAlarmMsgSwitcher(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxResponseTransform<>(emitter));
        });
    }

    /**
     * 消息推送总开关修改
     */
    public static Observable<RxResponse<ChangeNotifyBean>> updateSwitch(JSONObject params) {
        return Observable.create(emitter -> {
            TGHttp.getInstance()
                    .changeNotifySetting(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxResponseTransform<>(emitter));
        });
    }

    /**
     * 从消息类型中剔除空值和 ai_summary。
     */
    public static List<String> withoutAiSummary(List<String> types) {
        // Skips null, empty and ai_summary entries, comparing ai_summary in any case; for example
        // ["motion", null, "AI_SUMMARY", ""] yields ["motion"]. types itself must not be null.
        List<String> filteredTypes = new ArrayList<>();
        for (String type : types) {
            if (type != null && !type.isEmpty() && !"ai_summary".equalsIgnoreCase(type)) {
                filteredTypes.add(type);
            }
        }
        return filteredTypes;
    }

    public static Observable<RxResponse<MessageDataBean>> queryMessagesByTypes(
            JSONObject params,
            List<String> types) {
        List<String> filteredTypes = withoutAiSummary(types);
        // With no type left to ask for, a successful response with an empty items list is returned
        // directly, so callers see no messages rather than an unfiltered list.
        if (filteredTypes.isEmpty()) {
            MessageDataBean data = new MessageDataBean();
            data.setItems(Collections.emptyList());
            RxResponse<MessageDataBean> response = new RxResponse<>();
            response.isSuccess = true;
            response.content = data;
            return Observable.just(response);
        }
        // The filtered list replaces any message_type already present, and params is changed in
        // place.
        params.put("message_type", filteredTypes);
        return queryMessages(params);
    }

    public static Observable<RxResponse<MessageDataBean>> queryMessages(JSONObject params, DeviceItem item) {
        // defer postpones the expiry check and the parameter copy until subscription.
        return Observable.defer(() -> {
            // A null item, or a device whose AI summary service has not expired, uses the plain
            // query with params unchanged.
            if (item == null || !item.isAISummaryServiceExpired()) {
                return queryMessages(params);
            }

            // 只有 AI 摘要服务已过期的设备会走这里。
            JSONObject normalParams = new JSONObject(new HashMap<>(params));
            List<String> requestedTypes = new ArrayList<>();
            // Requested types are read as strings from the message_type array; for example
            // [motion, ai_summary] becomes a query for [motion] alone.
            if (params.getJSONArray("message_type") != null) {
                for (int i = 0; i < params.getJSONArray("message_type").size(); i++) {
                    requestedTypes.add(params.getJSONArray("message_type").getString(i));
                }
            }
            if (!requestedTypes.isEmpty()) {
                return queryMessagesByTypes(normalParams, requestedTypes);
            }

            // 全部消息需要由 App 侧裁剪。使用设备返回的消息分类告诉后端需要查询哪些子类型。
            return queryFilters(item.uuid).flatMap(filterResponse -> {
                if (!filterResponse.isSuccess) {
                    RxResponse<MessageDataBean> response = new RxResponse<>();
                    response.errorCode = filterResponse.errorCode;
                    response.errorMsg = filterResponse.errorMsg;
                    return Observable.just(response);
                }

                // Only non-empty tags are kept, and queryMessagesByTypes then drops ai_summary as
                // well, so an expired device is queried for every category except AI summaries.
                List<String> messageTypes = new ArrayList<>();
                if (filterResponse.content != null) {
                    for (AlertMessageFilterBean filter : filterResponse.content) {
                        if (filter.getTag() != null && !filter.getTag().isEmpty()) {
                            messageTypes.add(filter.getTag());
                        }
                    }
                }

                return queryMessagesByTypes(normalParams, messageTypes);
            });
        });
    }
}
