/*
 * Loads ads with a cache fallback. Subclasses receive the result through notifySuccess or
 * notifyFailure on the given Handler. The constructor starts a timeout; if it fires before any
 * result, a readable cached ad is delivered. onResponse parses the server JSON into an AdResponse
 * with at most maxAdCount ads, and shouldFillCache delivers whichever of the live and cached ads
 * has the higher bid; the raw response is then saved to the cache. Failures try the cache first
 * and otherwise go to onFailed, which retries the load for code -1003. The delivered flag lets
 * only the first success through, whether it comes from the timeout, the cache fallback or the
 * live response.
 */
package com.ja.adx.qiming.internal;

import android.os.Handler;
import android.text.TextUtils;

import com.ja.adx.qiming.ad.entity.AdSize;
import com.ja.adx.qiming.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MaterialCacheCallback extends AdRequestBase {


    /**
     * Reloads left for code -1003; it is decremented before each retry, so the value 1 allows one
     * retry.
     */
    public int retryCount = 1;

    /**
     * Both parse loops stop once this many valid ads have been collected; skipped entries do not
     * count toward the limit.
     */
    public int maxAdCount = 2;
    public String cacheKey;
    public String posId;

    public Handler handler;

    public AdSize adSize;

    public final long timeoutMs;

    /**
     * 超时后尝试使用缓存广告
     */
    public final Runnable timeoutTask = () -> useCacheOnTimeout();

    /**
     * Shared across threads by the timeout, the response and the failure paths; deliverCache flips
     * it with compareAndSet so only one success is ever dispatched.
     */
    private final AtomicBoolean delivered = new AtomicBoolean(false);

    /**
     * The timeout clock starts at construction. With a null handler, no timeout is scheduled and
     * nothing is ever posted to the subclass.
     */
    public MaterialCacheCallback(String cacheKey, String posId, AdSize adSize, long timeoutMs, Handler handler) {
        this.cacheKey = cacheKey;
        this.posId = posId;
        this.handler = handler;
        this.adSize = adSize;
        this.timeoutMs = timeoutMs;
        scheduleTimeout();
    }

    public abstract void notifyFailure(int code, String errorMsg);
    public abstract void notifySuccess(AdResponse response);

    private void postFailed(int code, String errorMsg) {
        // Cancelling first stops the timeout from later delivering a cached ad after the failure
        // has been reported.
        cancelTimeout();
        if (delivered.get()) {
            return;
        }
        if (handler != null) {
            handler.post(() -> handleFailure(code, errorMsg));
        }
    }

    private void useCacheOnTimeout() {
        AdResponse response = readCache();
        if (response != null) {
            deliverCache(response);
        }
    }

    @Override
    public void onResponse(String response, String url) {
        try {
            JSONObject root = new JSONObject(response);
            int code = root.optInt("code");
            String message = root.optString("message");
            if (200 != code) {
                onRequestFailed(code, message);
                return;
            }
            JSONObject dataObject = root.optJSONObject("data");
            if (dataObject == null) {
                onRequestFailed(-2110, "返回的广告数据为空");
                return;
            }
            // When an override object exists, it replaces the server's data for ads, bidPrice and
            // expiry, but the raw response string is still what gets saved below.
            JSONObject data = ConfigOverride.getOverrideData();
            if (data == null) {
                data = dataObject;
            }
            JSONArray adsArray = data.optJSONArray("ads");
            if (adsArray == null || adsArray.length() == 0) {
                onRequestFailed(-2110, "返回的广告数据为空");
                return;
            }
            List<AdInstance> adInstances = new ArrayList();


            // For example, with ads [null, valid, valid, valid] and maxAdCount 2, entries 1 and 2
            // are kept and the loop breaks before entry 3.
            for (int i = 0; i < adsArray.length(); i++) {
                JSONObject obj = adsArray.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                AdInstance adInstance = AdParser.parseAd(obj);
                if (adInstance == null) {
                    continue;
                }

                adInstances.add(adInstance);

                if (adInstances.size() == maxAdCount) {
                    break;
                }
            }


            int bidPrice = data.optInt("bidPrice");

            AdResponse adResponse = new AdResponse(bidPrice, adInstances);

            // This call already delivers either the cached or the live ad, so delivery happens
            // even when the expiry check below returns early and skips saving.
            boolean shouldCache = shouldFillCache(adResponse);

            long expireTime = parseCacheExpire(data);

            if (expireTime <= 0) {
                LogUtil.e("MaterialCacheManager", "返回的sdkCacheExpireTime <= 0");
                return;
            }
            adResponse.setExpireTime(expireTime);

            // Saves the whole raw response string under cacheKey with its price and expiry, and
            // gets back the file name used for it.
            String fileName = CacheManager.getInstance().saveMaterial(cacheKey, response, bidPrice, expireTime);
            adResponse.setFileName(fileName);
            // A true result means the live ad was delivered, so the entry just saved is marked as
            // shown.
            if (shouldCache) {
                CacheManager.getInstance().markCacheShown(cacheKey, fileName);
            }
        } catch (Exception e) {
            ErrorReporter.report(cacheKey, -2012);
            onRequestFailed(-2012, "获取广告时发生未知异常");
        }
    }

    /**
     * Runs on the handler through handleFailure. The retry reuses this same callback, so
     * retryCount and delivered carry over, and the timeout that postFailed cancelled is not
     * scheduled again.
     */
    public void onFailed(int code, String message) {
        if (code == -1003) {
            if (retryCount <= 0 || TextUtils.isEmpty(cacheKey)) {
                notifyFailure(code, message);
                return;
            }
            retryCount--;
            AdLoader.load(cacheKey, posId, adSize, this);
            return;
        }
        notifyFailure(code, message);
    }

    @Override
    public final void onRequestFailed(int code, String errorMsg) {

        LogUtil.e("MaterialCacheManager", "当次请求广告失败,开始获取缓存...");

        // A readable cache entry wins over reporting the failure.
        AdResponse response = readCache();
        if (response != null) {
            deliverCache(response);
            return;
        }
        postFailed(code, errorMsg);
    }

    /**
     * 解析缓存过期时间
     *
     * @return -1表示不合法
     */
    public final long parseCacheExpire(JSONObject response) {
        // Returns -1 when the data is null or the key is missing; callers treat any value of 0 or
        // less as invalid.
        if (response == null) {
            return -1;
        }
        return response.optLong("sdkCacheExpireTime", -1);
    }

    public final void handleFailure(int code, String errorMsg) {
        onFailed(code, errorMsg);
    }

    public final void scheduleTimeout() {
        if (handler != null) {
            handler.postDelayed(timeoutTask, timeoutMs);
        }
    }

    public final void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }


    /**
     * Used for live responses as well as cached ones; every success path goes through this single
     * gate.
     */
    public final void deliverCache(AdResponse cache) {
        cancelTimeout();
        if (!delivered.compareAndSet(false, true)) {
            return;
        }
        if (handler != null) {
            handler.post(() -> dispatchSuccess(cache));
        }
    }

    public final void dispatchSuccess(AdResponse response) {
        notifySuccess(response);
    }

    /**
     * Parses like onResponse but ignores the config override and returns null on any problem
     * instead of reporting it; the result is flagged as coming from the cache and carries its file
     * name and expiry.
     */
    public final AdResponse parseCache(String cacheData, String fileName) {
        try {
            JSONObject object = new JSONObject(cacheData);
            int code = object.optInt("code");
            if (200 != code) {
                return null;
            }
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject == null) {
                return null;
            }
            long expireTime = parseCacheExpire(dataObject);
            if (expireTime <= 0) {
                return null;
            }

            JSONArray adsObject = dataObject.optJSONArray("ads");
            if (adsObject == null || adsObject.length() == 0) {
                return null;
            }

            List<AdInstance> adInstances = new ArrayList();

            for (int i = 0; i < adsObject.length(); i++) {
                JSONObject obj = adsObject.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                AdInstance adInstance = AdParser.parseAd(obj);
                if (adInstance == null) {
                    continue;
                }

                adInstances.add(adInstance);

                if (adInstances.size() == maxAdCount) {
                    break;
                }
            }

            int bidPrice = dataObject.optInt("bidPrice");
            return new AdResponse(bidPrice, adInstances)
                    .setFromCache(true)
                    .setFileName(fileName)
                    .setExpireTime(expireTime);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns null with no key or no cache entry; a missing or unparsable material string also
     * ends in null through parseCache.
     */
    public final AdResponse readCache() {
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        JSONObject object = CacheManager.getInstance().getCacheInfo(cacheKey);
        if (object == null) {
            return null;
        }
        String cacheData = object.optString("disk_cache_key_material");
        String fileName = object.optString("disk_cache_key_fileName");
        return parseCache(cacheData, fileName);
    }

    /**
     * 比较实时广告与缓存广告的价格, 填充其中之一
     *
     * @param response 实时请求广告响应结果
     * @return true表示填充了实时广告, false表示填充了缓存广告
     */
    public final boolean shouldFillCache(AdResponse response) {
        // Ties go to the cache. For example, with a cached bid of 50 and a live bid of 40 or 50,
        // the cache is delivered and false is returned; with a live bid of 60, the cache entry's
        // state is set to false and the live ad is delivered.
        AdResponse cache = readCache();
        if (cache != null) {

            int cachePrice = cache.getBidPrice();
            if (response == null || cachePrice >= response.getBidPrice()) {
                LogUtil.i("MaterialCacheManager", response != null
                        ? ("实时price: " + response.getBidPrice() + " 缓存price: " + cachePrice + ", 填充缓存广告")
                        : "实时广告对象为空, 填充缓存广告"
                );

                deliverCache(cache);
                return false;
            }
            CacheManager.getInstance().setCacheState(cacheKey, cache.getFileName(), Boolean.FALSE);
            LogUtil.i("MaterialCacheManager", "实时price: " + response.getBidPrice() + " 缓存price: " + cachePrice + ", 填充实时广告");
        } else {
            LogUtil.i("MaterialCacheManager", "没有可用缓存广告");
        }
        // With no cache and a null response, nothing is delivered, but true is still returned.
        if (response != null) {
            response.setFromCache(false);
            deliverCache(response);
        }
        return true;
    }
}
