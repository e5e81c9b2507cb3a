package com.ja.adx.qiming.internal;

import java.util.List;

/**
 * 一次广告请求的结果：出价与解析出的广告。
 */
public class AdResponse {
    public int bidPrice;
    public List<AdInstance> ads;
    public long expireTime;
    public String fileName;
    public boolean fromCache;

    public AdResponse(int bidPrice, List<AdInstance> ads) {
        this.bidPrice = bidPrice;
        this.ads = ads;
    }

    public int getBidPrice() {
        return bidPrice;
    }

    public List<AdInstance> getAds() {
        return ads;
    }

    public AdResponse setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public AdResponse setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public AdResponse setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
        return this;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
