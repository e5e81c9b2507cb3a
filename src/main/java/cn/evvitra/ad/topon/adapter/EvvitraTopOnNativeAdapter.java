/*
 * Loads Evvitra native ads for TopOn and picks an express loader or a standard loader for each
 * request. Both entry points check the context and server extras, read the slot id and initialise
 * the shared init manager. They then read the auto-play and native_express flags from the extras
 * and call startLoad. startLoad gives the chosen loader the slot id, the inherited bidding and
 * load listeners and a failure relay. The loader reports results through those listeners, and load
 * failures come back through the relay into notifyATLoadFail.
 */
package cn.evvitra.ad.topon.adapter;

import android.content.Context;
import android.text.TextUtils;

import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;

/**
 * 原生广告适配器
 */
public class EvvitraTopOnNativeAdapter extends CustomNativeAdapter {
    /**
     * Holds the loader from the latest startLoad. It is replaced on each load and set to null by
     * destory.
     */
    public CustomBidLoader adLoader;
    /**
     * Empty until a request sets it, which happens before the emptiness check.
     */
    public String placementId = "";
    public String extraId = "";
    /**
     * Parsed from the server extras on each request that passes the slot id check. When the key is
     * absent it keeps its last value.
     */
    public boolean isAutoPlay = false;
    /**
     * Chooses the loader and is rewritten on each request that passes the slot id check.
     */
    boolean isNativeExpress = false;

    /**
     * Bidding entry; it matches loadCustomNetworkAd apart from the log text. Any throwable is
     * logged and reported as a load failure with an empty code.
     */
    private void startBidding(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            if (null == context || null == serverExtra) {
                String msg = "The context or serverExtra of Evvitra can not be null";
                notifyATLoadFail("", msg);
                return;
            }
            String slotId = SlotIdUtil.getSlotId(serverExtra);
            this.placementId = slotId;
            if (TextUtils.isEmpty(slotId)) {
                String msg = "The slot_ID of Evvitra can not be null.";
                notifyATLoadFail("", msg);
                return;
            }
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra, mUserId);
            LogEvvitra.e("EvvitraTopOnNativeAdapter startBiddingRequest placementId=" + placementId + " this=" + this);
            try {
                // Boolean.parseBoolean is true only for "true" in any case, so a Boolean true
                // works through toString while "1" gives false. An exception here is logged and
                // the load goes on.
                if (null != serverExtra.get(CustomNativeAd.IS_AUTO_PLAY_KEY)) {
                    Object isAutoPlayVaule = serverExtra.get(CustomNativeAd.IS_AUTO_PLAY_KEY);
                    if (isAutoPlayVaule != null) {
                        isAutoPlay = Boolean.parseBoolean(isAutoPlayVaule.toString());
                    }
                }
            } catch (Exception e) {
                LogEvvitra.e("EvvitraTopOnNativeAdapter startBiddingRequest IS_AUTO_PLAY_KEY Exception=" + e);
            }
            try {
                // True only when the value equals the String "1". A missing key, an Integer 1 or
                // any other value selects the standard loader.
                isNativeExpress = "1".equals(serverExtra.get("native_express"));
            } catch (Exception e) {
                LogEvvitra.e("EvvitraTopOnNativeAdapter startBiddingRequest NATIVE_EXPRESS_KEY Exception=" + e);
            }
            startLoad(context, slotId, isNativeExpress);
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnNativeAdapter startBid Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    /**
     * Each relay holds this adapter so loader errors reach notifyATLoadFail. Either listener may
     * be null at this point, as the log line records.
     */
    public final void startLoad(Context context, String slotId, boolean isNativeExpress) {
        LogEvvitra.e("EvvitraTopOnNativeAdapter startLoad isNativeExpress=" + isNativeExpress + " (null==mBiddingListener)=" + (null == mBiddingListener) + " (null==mLoadListener)=" + (null == mLoadListener));
        if (isNativeExpress) {
            adLoader = new ExpressNativeLoader();
            adLoader.loadBidAd(context, slotId, mBiddingListener, mLoadListener, new ExpressLoadFailRelay(this));
        } else {
            adLoader = new StandardNativeLoader();
            adLoader.loadBidAd(context, slotId, mBiddingListener, mLoadListener, new StandardLoadFailRelay(this));
        }
    }

    @Override
    public void destory() {
        LogEvvitra.e("EvvitraTopOnNativeAdapter destory");
        // This only drops the reference, and the loader gets no teardown call here.
        if (adLoader != null) {
            adLoader = null;
        }
    }

    @Override
    public String getNetworkName() {
        return EvvitraTopOnInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return EvvitraTopOnInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            if (null == context || null == serverExtra) {
                String msg = "The context or serverExtra of Evvitra can not be null";
                notifyATLoadFail("", msg);
                return;
            }
            String slotId = SlotIdUtil.getSlotId(serverExtra);
            this.placementId = slotId;
            if (TextUtils.isEmpty(slotId)) {
                String msg = "The slot_ID of Evvitra can not be null.";
                notifyATLoadFail("", msg);
                return;
            }
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra, mUserId);
            LogEvvitra.e("EvvitraTopOnNativeAdapter loadCustomNetworkAd");
            LogEvvitra.e("EvvitraTopOnNativeAdapter unit_id = " + slotId + " this=" + this);
            try {
                if (null != serverExtra.get(CustomNativeAd.IS_AUTO_PLAY_KEY)) {
                    Object isAutoPlayVaule = serverExtra.get(CustomNativeAd.IS_AUTO_PLAY_KEY);
                    if (isAutoPlayVaule != null) {
                        isAutoPlay = Boolean.parseBoolean(isAutoPlayVaule.toString());
                    }
                }
            } catch (Exception e) {
                LogEvvitra.e("EvvitraTopOnNativeAdapter loadCustomNetworkAd IS_AUTO_PLAY_KEY Exception=" + e);
            }
            try {
                isNativeExpress = "1".equals(serverExtra.get("native_express"));
            } catch (Exception e) {
                LogEvvitra.e("EvvitraTopOnNativeAdapter loadCustomNetworkAd NATIVE_EXPRESS_KEY Exception=" + e);
            }
            startLoad(context, slotId, isNativeExpress);
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnNativeAdapter loadCustomNetworkAd Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isEUTraffic, boolean isUnderAgeOfConsent) {
        return EvvitraTopOnInitManager.getInstance().setUserDataConsent(context, isEUTraffic, isUnderAgeOfConsent);
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener atBiddingListener) {
        // Always returns true. Failures go through notifyATLoadFail, and the bid outcome comes
        // through mBiddingListener by way of the loader.
        startBidding(context, serverExtra, localExtra);
        return true;
    }
}
