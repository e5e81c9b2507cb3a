/*
 * Builds a map from device uuid to date lock by querying each device's filter presets one at a
 * time, in input order. concatMap with take(1) finishes each query before the next starts. toList
 * then emits a single map once every device has answered.
 */
package com.brirolin.flutter.ai

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.data.http.entity.AlertMessageFilterBean

import io.reactivex.Observable

fun queryChatAiDateLocks(
    deviceUuids: Iterable<String>,
    queryFilters: (String) -> Observable<RxResponse<List<AlertMessageFilterBean>>> =
        DeviceMessageQuery::queryFilters,
): Observable<Map<String, ChatAiMessageDateLock>> =
    Observable.fromIterable(deviceUuids)
        .concatMap { deviceUuid ->
            queryFilters(deviceUuid).take(1).map { response ->
                if (!response.isSuccess) {
                    // Throwing errors the whole stream, so callers get no partial map when any
                    // device fails.
                    throw IllegalStateException(
                        response.errorMsg ?: "query ai sentry date rules failed",
                    )
                }
                // Null content yields the default 30/30 lock. A repeated uuid keeps its last entry
                // in toMap.
                deviceUuid to ChatAiMessageDateLock.fromFilters(response.content ?: emptyList())
            }
        }
        .toList()
        .map { it.toMap() }
        .toObservable()
