package com.tg.data.http.entity;

import com.welveto.custom.base.AiSeviceInfo;
import com.welveto.custom.base.CarServerData;
import com.welveto.custom.base.ServiceInfo;

import java.util.List;

/**
 * The services of one device and the push types the user gets for it.
 */
public class ServiceInfoBean {
    public ServiceInfo server_data;
    public AiSeviceInfo ai_server_data;
    public AiSeviceInfo sim_server_data;
    public CarServerData car_server_data;
    public List<String> push_params;

    public List<String> getPush_params() {
        return push_params;
    }
}
