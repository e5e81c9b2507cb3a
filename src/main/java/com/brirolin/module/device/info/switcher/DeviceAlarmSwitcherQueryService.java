package com.brirolin.module.device.info.switcher;

import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.NotifyDataBean;

import io.reactivex.Observable;

/**
 * Reads the alarm message switches of one device.
 */
public interface DeviceAlarmSwitcherQueryService {
    Observable<RxResponse<NotifyDataBean>> query(String deviceUuid);
}
