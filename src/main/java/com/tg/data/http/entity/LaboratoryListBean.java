package com.tg.data.http.entity;

import java.util.List;

/**
 * The trial features of the labs page.
 */
public class LaboratoryListBean {
    public List<LaboratoryInfoBean> features;
}
