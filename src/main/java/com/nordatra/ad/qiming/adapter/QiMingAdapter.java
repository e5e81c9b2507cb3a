/*
 * Routes mediation calls for one ad slot to a QiMing format wrapper. Each load method builds a
 * wrapper around the shared evvitraBiddingListener and starts its request, and the wrapper later
 * reports a bid price or a failure. The win notice, the validity check and the listener setters
 * then reach the wrapper through the field that was set at load time, while each show method acts
 * only on its own format's field. The six wrapper fields are the only state, and destroy clears
 * them. Load, show, validity, win and destroy calls catch any Throwable and upload it through the
 * SDK manager instead of passing it to the caller.
 */
package com.nordatra.ad.qiming.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdAdapterAdLoad;
import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdAdapterNative;
import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdapterVideoAdLoad;
import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionRewardListener;
import cn.evvitra.ad.inland.base.bid.EvvitraNativeActionListener;
import cn.evvitra.ad.inland.base.init.EvvitraMediaInitCallback;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterInitConfig;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/**
 * Bridges the Evvitra bidding flow to the QiMing network. Each load method fills one ad field, but
 * the dispatch methods act only on the first non-null field they check, so only one format per
 * instance is served.
 */
public class QiMingAdapter extends BaseAdAdapter {
    /**
     * Wrapper fields, one per format. A load method overwrites only its own field, and nothing but
     * destroy sets a field back to null.
     */
    public QiMingFeed feedAd;
    public QiMingBanner bannerAd;
    public QiMingSplash splashAd;
    public QiMingInterstitial interstitialAd;
    public QiMingRewardVideo rewardVideoAd;
    public QiMingNative nativeAd;

    @Override
    public void destroy() {
        // Each wrapper is destroyed and its field nulled so that later dispatch calls skip it. All
        // six steps share one try, so a Throwable from one wrapper's destroy leaves the fields
        // after it still set.
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            if (feedAd != null) {
                feedAd.destroy();
                feedAd = null;
            }
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (rewardVideoAd != null) {
                rewardVideoAd.destroy();
                rewardVideoAd = null;
            }
            if (splashAd != null) {
                splashAd.destroy();
                splashAd = null;
            }
        } catch (Throwable e) {
            // The exception is uploaded rather than rethrown, so destroy never fails toward its
            // caller.
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public String getNetworkName() {
        return "QiMingADX";
    }

    @Override
    public void initialize(Application application, EvvitraAdapterInitConfig initConfig, EvvitraMediaInitCallback initCallback) {
        try {
            // Initialisation is handed to the QiMingSDk singleton together with the callback that
            // was passed in.
            QiMingSDk.getInstance().init(application, initConfig, initCallback);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public boolean isAdValid() {
        try {
            // Checks the fields in the order banner, feed, interstitial, native, reward video,
            // splash, and answers for the first non-null one. If no field is set, or a Throwable
            // is caught, control falls through to the final return true.
            if (bannerAd != null) {
                return bannerAd.isAdValid();
            } else if (feedAd != null) {
                return feedAd.isAdValid();
            } else if (interstitialAd != null) {
                return interstitialAd.isAdValid();
            } else if (nativeAd != null) {
                return nativeAd.isAdValid();
            } else if (rewardVideoAd != null) {
                return rewardVideoAd.isAdValid();
            } else if (splashAd != null) {
                return splashAd.isAdValid();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        return true;
    }

    @Override
    public void loadBannerAD(Activity activity, EvvitraAdapterADConfig evvitraAdapterADConfig) {
        try {
            // The wrapper reports load success with its bid price, or load failure, through
            // evvitraBiddingListener.
            bannerAd = new QiMingBanner(activity, evvitraAdapterADConfig, evvitraBiddingListener);
            // Construction has to come first because, for the banner, the wrapper registers its
            // QiMing listener in its constructor, so loadAd only needs to start the request for
            // the configured slot.
            bannerAd.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void loadFeedAD(Context context, EvvitraAdapterADConfig evvitraAdapterADConfig) {
        try {
            // Feed, splash, interstitial and native follow the same construct-then-load pattern,
            // and each replaces only its own field.
            feedAd = new QiMingFeed(context, evvitraAdapterADConfig, evvitraBiddingListener);
            feedAd.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void loadDrawAD(Context context, EvvitraAdapterADConfig evvitraAdapterADConfig) {

    }

    @Override
    public void loadSplashAD(Context context, EvvitraAdapterADConfig evvitraAdapterADConfig) {
        try {
            splashAd = new QiMingSplash(context, evvitraAdapterADConfig, evvitraBiddingListener);
            splashAd.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void loadInterstitialAD(Activity activity, EvvitraAdapterADConfig evvitraAdapterADConfig) {
        try {
            interstitialAd = new QiMingInterstitial(activity, evvitraAdapterADConfig, evvitraBiddingListener);
            interstitialAd.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void loadRewardVideoAD(Context context, EvvitraAdapterADConfig evvitraAdapterADConfig) {
        try {
            rewardVideoAd = new QiMingRewardVideo(context, evvitraAdapterADConfig, evvitraBiddingListener);
            // The reward wrapper uses its own method names for load and render, which is why
            // notifyWinPrice calls renderRewardVideoAD for it.
            rewardVideoAd.loadRewardVideoAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void loadNativeAD(Context context, EvvitraAdapterADConfig evvitraAdapterADConfig) {
        try {
            nativeAd = new QiMingNative(context, evvitraAdapterADConfig, evvitraBiddingListener);
            nativeAd.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void notifyWinPrice(boolean isCallEasyWin) {
        try {
            // Winning the bid is what triggers rendering: the first non-null field, in the same
            // order as isAdValid, is rendered. For the banner, renderAD hands the view to the
            // action listener and then sends QiMing the win notice with its price.
            if (bannerAd != null) {
                bannerAd.renderAD();
            } else if (feedAd != null) {
                feedAd.renderAD();
            } else if (interstitialAd != null) {
                interstitialAd.renderAD();
            } else if (nativeAd != null) {
                nativeAd.renderAD();
            } else if (rewardVideoAd != null) {
                rewardVideoAd.renderRewardVideoAD();
            } else if (splashAd != null) {
                splashAd.renderAD();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void notifyFailPrice(EvvitraLossBiddingReason cmcc) {

    }

    @Override
    public void setEvvitraBiddingActionListener(EvvitraBiddingActionListener evvitraBiddingActionListener) {
        super.setEvvitraBiddingActionListener(evvitraBiddingActionListener);
        // The listener is stored in the base class first and then passed to the first non-null
        // wrapper in the order banner, splash, native, feed, interstitial. The reward wrapper
        // receives its listener only through setEvvitraBiddingActionRewardListener. A wrapper
        // created after this call does not get the listener from here.
        if (bannerAd != null) {
            bannerAd.setEvvitraBiddingActionListener(evvitraBiddingActionListener);
        } else if (splashAd != null) {
            splashAd.setEvvitraBiddingActionListener(evvitraBiddingActionListener);
        } else if (nativeAd != null) {
            nativeAd.setEvvitraBiddingActionListener(evvitraBiddingActionListener);
        } else if (feedAd != null) {
            feedAd.setEvvitraBiddingActionListener(evvitraBiddingActionListener);
        } else if (interstitialAd != null) {
            interstitialAd.setEvvitraBiddingActionListener(evvitraBiddingActionListener);
        }
    }
    

    @Override
    public void setEvvitraBiddingActionRewardListener(EvvitraBiddingActionRewardListener evvitraBiddingActionRewardListener) {
        super.setEvvitraBiddingActionRewardListener(evvitraBiddingActionRewardListener);
        // The listener is forwarded only when a reward wrapper already exists; the base class
        // keeps it either way.
        if (rewardVideoAd != null){
            rewardVideoAd.setEvvitraBiddingActionRewardListener(evvitraBiddingActionRewardListener);
        }
    }

    @Override
    public void setEvvitraNativeActionListener(EvvitraNativeActionListener evvitraNativeActionListener) {
        super.setEvvitraNativeActionListener(evvitraNativeActionListener);
        // The native wrapper gets this listener in addition to the bidding action listener that
        // the previous setter may have passed to it.
        if (nativeAd != null){
            nativeAd.setEvvitraNativeActionListener(evvitraNativeActionListener);
        }
    }

    @Override
    public void showInterstitialAD(Activity activity) {
        try {
            // Show calls do nothing when the matching format was never loaded or has been
            // destroyed.
            if (interstitialAd != null) {
                interstitialAd.showAd(activity);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void showRewardVideoAD(Activity activity) {
        try {
            if (rewardVideoAd != null) {
                rewardVideoAd.showRewardVideoAd(activity);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void showSplashAD(Context context, ViewGroup splashView) {
        try {
            if (splashAd != null) {
                splashAd.showAd(context, splashView);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

}
