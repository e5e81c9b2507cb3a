package com.tg.data.http.entity;

import java.util.List;

/**
 * The birds a feeder has seen.
 */
public class BirdDataBean {
    public List<SimilarityBean> result;
}
