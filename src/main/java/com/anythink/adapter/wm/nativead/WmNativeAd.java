/*
 * Adapts an SDK native response into a self-rendered native ad. The constructor runs fillAdInfo,
 * which copies the title, texts, image URLs, sizes, interaction type and app details into the base
 * class setters. Later, getAdMediaView builds either an SDK video view, whose listener forwards
 * playback events, or an ImageView. The ImageView is loaded through Glide, with a manual HTTP
 * download as fallback. prepare registers click views with the SDK and reports the impression.
 * baseInfo is fetched lazily and shared by several methods. videoView is set in getAdMediaView and
 * read by collectClickViews, so media must be built before prepare for the video subtree to be
 * kept whole.
 */
package com.anythink.adapter.wm.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.anythink.adapter.wm.utils.AdapterLogUtils;
import com.anythink.core.api.ATAdAppInfo;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.bumptech.glide.Glide;
import com.wangmai.appsdkdex.ads.WMAdNativePot;
import com.wangmai.common.nativepot.AdBaseInfo;
import com.wangmai.common.nativepot.NativeWMResponse;
import com.wangmai.common.nativepot.WMVideoListener;
import com.wangmai.common.nativepot.WMVideoOption;
import com.wangmai.common.utils.ThreadUtils;
import com.wangmai.okhttp.OkHttp;
import com.wangmai.okhttp.callback.BitmapCallback;
import com.wangmai.okhttp.model.Response;

import java.util.ArrayList;
import java.util.List;

public class WmNativeAd extends CustomNativeAd {

    public static String getTag() {
        return TAG;
    }

    private static final String TAG = "";
    /**
     * Filled on first use from response by whichever method needs it first. Every reader checks
     * for null again, because the response may carry no base info.
     */
    AdBaseInfo   baseInfo;
    WMAdNativePot nativePot;
    Context      context;
    NativeWMResponse response;
    /**
     * Muted by default. The constructor overwrites this only when a response is present, and
     * getAdMediaView passes it to the video option.
     */
    private boolean  silenceVideo = true;
    /**
     * Assigned only when video material is built. Until then it is null, so no view matches it in
     * collectClickViews.
     */
    View             videoView;

    /**
     * Picks one of two decoded labels, depending on whether the interaction type is download. It
     * is used by fillAdInfo as the call-to-action text.
     */
    private String buildCallToActionText() {
        if (baseInfo == null) {
            baseInfo = response.getBaseInfo();
        }
        if (baseInfo != null) {
            return com.wm.taku.StringDecoder.decode(baseInfo.getInteractionType() == AdBaseInfo.InteractionType.DOWNLOAD ? ""
                    : "");
        }
        return "";
    }

    /**
     * Any Throwable is caught and logged. Fields set before the failure stay in place; later ones
     * are never set.
     */
    public void fillAdInfo() {
        try {
            if (baseInfo == null) {
                baseInfo = response.getBaseInfo();
            }
            if (baseInfo != null) {
                // Title
                setTitle(baseInfo.getTitle());
                // Descr
                setDescriptionText(baseInfo.getDesc());
                // Icon
                setIconImageUrl(baseInfo.getIconURL());
                // MainImage
                setMainImageUrl(baseInfo.getImageUrl());
                // Main Image List
                setImageUrlList(baseInfo.getImageUrls());

                // Picture dimensions come straight from the SDK, with no check against the actual
                // image.
                setMainImageWidth(baseInfo.getPictureWidth());
                setMainImageHeight(baseInfo.getPictureHeight());
                // Video Width
                setVideoWidth(baseInfo.getVideoWidth());
                // Video height
                setVideoHeight(baseInfo.getVideoHeight());

                // Stored as a numeric code: 1 for download, 2 for normal, 0 otherwise.
                setNativeInteractionType(getNativeInteractionType());

                String sourceType;
                // Each material type chooses a source-type key. The key is decoded only once,
                // after the switch.
                switch (baseInfo.getMaterialType()) {
                    case NORMAL:
                        sourceType = "";
                        break;
                    case VIDEO:
                        sourceType = "";
                        break;
                    case HTML:
                        AdapterLogUtils.e(TAG,
                                com.wm.taku.StringDecoder.decode(""));
                        // falls through to the default source type
                    default:
                        sourceType = "";
                        break;
                }
                mAdSourceType = com.wm.taku.StringDecoder.decode(sourceType);
                // APP info
                AdBaseInfo.WMDownloadAppInfo downloadAppInfo = baseInfo.getDownloadAppInfo();
                // App info is attached only to download ads that carry download details.
                // DownloadAppInfo reads those details again from the response.
                if (baseInfo.getInteractionType() == AdBaseInfo.InteractionType.DOWNLOAD
                        && downloadAppInfo != null) {
                    setAdAppInfo(new DownloadAppInfo());
                }
                setAdFrom(com.wm.taku.StringDecoder.decode(""));
                setAdChoiceIconUrl(baseInfo.getAdLogoUrl());// adChoice icon Url
                // This runs after baseInfo is known to be non-null, so the helper's own lazy fetch
                // does nothing here.
                setCallToActionText(buildCallToActionText());
            }
        } catch (Throwable throwable) {
            AdapterLogUtils.e(TAG, com.wm.taku.StringDecoder.decode("") + throwable);
        }
    }

    /**
     * Depth-first walk of the view tree. Every non-group view goes into the list, and each
     * ViewGroup is expanded into its children. The exception is videoView, which is added as one
     * entry and not descended into. Example: a layout holding a TextView and a LinearLayout with
     * two ImageViews yields three entries.
     */
    private void collectClickViews(View view, List<View> clickViews) {
        if (view instanceof ViewGroup && view != videoView) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                collectClickViews(viewGroup.getChildAt(i), clickViews);
            }
        } else {
            clickViews.add(view);
        }
    }

    /**
     * Glide loads asynchronously into the view. Any Throwable, including a Glide class missing at
     * runtime, switches to the manual download path.
     */
    public void loadImage(String imageUrl, ImageView imageView) {
        try {
            Glide.with(context).load(imageUrl).into(imageView);
        } catch (Throwable e) {
            AdapterLogUtils.w(TAG, com.wm.taku.StringDecoder.decode(""));
            loadImageAsync(imageUrl, imageView);
        }
    }

    /**
     * Keeps the network call off the UI thread. On the UI thread the download goes to the thread
     * pool; otherwise it runs on the calling thread.
     */
    public void loadImageAsync(String imageUrl, ImageView imageView) {
        if (ThreadUtils.isUIThread(com.wm.taku.StringDecoder.decode(""))) {
            ThreadUtils.runOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    downloadImage(imageUrl, imageView);
                }
            });
        } else {
            downloadImage(imageUrl, imageView);
        }
    }

    public void downloadImage(String imageUrl, ImageView imageView) {
        AdapterLogUtils.w(TAG,
                com.wm.taku.StringDecoder.decode(""));
        // The bitmap arrives in a callback and is applied to the view on the UI thread, because
        // views may only be changed there.
        OkHttp.get(imageUrl).execute(new BitmapCallback(1) {
            @Override
            public void onSuccess(final Response<Bitmap> response) {
                if (response != null) {
                    ThreadUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = response.body();
                            // A null image view or an undecodable body leaves the view unchanged.
                            if (imageView != null && bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * If wmResponse is null, nothing is stored, so context, response and nativePot stay null and
     * isValid returns false.
     */
    public WmNativeAd(Context context, boolean silenceVideo, WMAdNativePot nativePot, NativeWMResponse wmResponse) {
        super();
        if (wmResponse != null) {
            this.context = context;
            this.response = wmResponse;
            this.nativePot = nativePot;
            this.silenceVideo = silenceVideo;
            fillAdInfo();
        }
    }

    /**
     * Translates the SDK interaction type into the framework's numeric code: 1 for download, 2 for
     * normal, 0 for any other type or missing base info.
     */
    private int getNativeInteractionType() {
        if (baseInfo == null) {
            baseInfo = response.getBaseInfo();
        }
        if (baseInfo != null) {
            switch (baseInfo.getInteractionType()) {
                case DOWNLOAD:
                    return 1;
                case NORMAL:
                    return 2;
                default:
                    break;
            }
        }
        return 0;
    }


    /**
     * Declared as an inner class so it can read the enclosing ad's response. When the response has
     * no download details, size falls back to 0 and most text getters to an empty string.
     */
    public class DownloadAppInfo extends ATAdAppInfo {

        AdBaseInfo.WMDownloadAppInfo downloadAppInfo;

        public DownloadAppInfo() {
            if (response != null && response.getBaseInfo() != null && response.getBaseInfo().getDownloadAppInfo() != null) {
                downloadAppInfo = response.getBaseInfo().getDownloadAppInfo();
            }
        }

        @Override
        public long getAppSize() {
            return downloadAppInfo != null ? downloadAppInfo.getAppSize() : 0;
        }

        @Override
        public String getFunctionUrl() {
            return downloadAppInfo != null ? downloadAppInfo.getAppDescUrl() : "";
        }

        @Override
        public String getPublisher() {
            return downloadAppInfo != null ? downloadAppInfo.getAppDeveloper() : "";
        }

        @Override
        public String getAppName() {
            return downloadAppInfo != null ? downloadAppInfo.getAppName() : "";
        }

        @Override
        public String getAppPackageName() {
            return null;
        }

        @Override
        public String getAppVersion() {
            return downloadAppInfo != null ? downloadAppInfo.getAppVersion() : "";
        }

        @Override
        public String getDownloadCount() {
            return null;
        }

        @Override
        public String getAppPermissonUrl() {
            return downloadAppInfo != null ? downloadAppInfo.getPermissionUrl() : "";
        }

        @Override
        public String getAppPrivacyUrl() {
            return downloadAppInfo != null ? downloadAppInfo.getPrivacyUrl() : "";
        }
    }

    /**
     * False marks this ad as self-rendered from the assets set in fillAdInfo.
     */
    @Override
    public boolean isNativeExpress() {
        return false;
    }

    /**
     * Builds a new media view on every call. Video material gets an SDK video view and normal
     * material gets an ImageView. Other material, a normal ad with no usable image URL, or any
     * exception falls back to the base class result.
     */
    @Override
    public View getAdMediaView(Object... object) {
        try {
            if (baseInfo == null) {
                baseInfo = response.getBaseInfo();
            }
            if (baseInfo != null) {
                if (baseInfo.getMaterialType() == AdBaseInfo.MaterialType.VIDEO) {
                    AdapterLogUtils.d(TAG,
                            com.wm.taku.StringDecoder.decode(""));
                    // Autoplay is always on, and muting follows the constructor flag.
                    WMVideoOption videoOption = new WMVideoOption();
                    videoOption.setAutoPlay(true);
                    videoOption.setSilence(silenceVideo);
                    // The listener maps playback start, completion and error to the framework's
                    // video notifications; stop is only logged. The returned view is also kept in
                    // videoView for collectClickViews.
                    videoView = response.buildVideoView(videoOption, new WMVideoListener() {
                        @Override
                        public void onComplete() {
                            AdapterLogUtils.d(TAG,
                                    com.wm.taku.StringDecoder.decode(""));
                            notifyAdVideoEnd();
                        }

                        @Override
                        public void onError(String msg) {
                            AdapterLogUtils.w(TAG,
                                    com.wm.taku.StringDecoder.decode("") + msg);
                            notifyAdVideoVideoPlayFail(
                                    com.wm.taku.StringDecoder.decode(""), msg);
                        }

                        @Override
                        public void onStart() {
                            AdapterLogUtils.d(TAG,
                                    com.wm.taku.StringDecoder.decode(""));
                            notifyAdVideoStart();
                        }

                        @Override
                        public void onStop() {
                            AdapterLogUtils.d(TAG,
                                    com.wm.taku.StringDecoder.decode(""));
                        }
                    }).getVideoView();

                    if (videoView != null) {
                        AdapterLogUtils.d(TAG,com.wm.taku.StringDecoder.decode("") + videoView);
                    } else {
                        AdapterLogUtils.e(TAG,com.wm.taku.StringDecoder.decode(""));
                    }
                    return videoView;
                } else if (baseInfo.getMaterialType() == AdBaseInfo.MaterialType.NORMAL) {
                        AdapterLogUtils.d(TAG,
                                com.wm.taku.StringDecoder.decode(""));
                    // Prefers the single main image URL and falls back to the first entry of the
                    // image list. For example, an empty main URL with a two-entry list uses the
                    // first entry.
                    String mainImageUrl = baseInfo.getImageUrl();
                    if (TextUtils.isEmpty(mainImageUrl)) {
                        if (baseInfo.getImageUrls() != null && !baseInfo.getImageUrls().isEmpty()) {
                            mainImageUrl = baseInfo.getImageUrls().get(0);
                        }
                    }
                    if (!TextUtils.isEmpty(mainImageUrl)) {
                        AdapterLogUtils.d(TAG,
                                com.wm.taku.StringDecoder.decode("") + mainImageUrl);
                        ImageView imageView = new ImageView(context);
                        // FIT_XY stretches the image to fill the view whatever its aspect ratio.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Loading is asynchronous, so the view is returned before the image
                        // arrives.
                        loadImage(mainImageUrl, imageView);
                        return imageView;
                    }
                }
            }
        } catch (Throwable e) {
            AdapterLogUtils.e(TAG, com.wm.taku.StringDecoder.decode("") + e);
        }
        return super.getAdMediaView(object);
    }

    /**
     * Lets the SDK supply the container that wraps the rendered ad. Returns null when there is no
     * response or building throws.
     */
    @Override
    public ViewGroup getCustomAdContainer() {
        try {
            if (response != null) {
                return response.buildContainer();
            } else {
                AdapterLogUtils.e(TAG,
                        com.wm.taku.StringDecoder.decode(""));
            }
        } catch (Throwable e) {
            AdapterLogUtils.e(TAG, com.wm.taku.StringDecoder.decode("") + e);
        }
        return null;
    }

    @Override
    public boolean isValid() {
        // Validity depends on the ad loader's readiness, not on the response that was passed in.
        return nativePot != null && nativePot.isReady();
    }


    /**
     * Without a response this does nothing, so no clicks or impression reach the SDK.
     */
    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        try {
            if (response != null) {
                List<View> clickViews = nativePrepareInfo.getClickViewList();
                // Click views the caller supplies are used as given. Only a null or empty list
                // triggers the automatic walk over the whole ad view.
                if (clickViews == null || clickViews.size() == 0) {
                    clickViews = new ArrayList<>();
                    collectClickViews(view, clickViews);
                }
                List<View> creativeViews = new ArrayList<>();
                if (nativePrepareInfo instanceof ATNativePrepareExInfo) {
                    ATNativePrepareExInfo exInfo = (ATNativePrepareExInfo) nativePrepareInfo;
                    List<View> creativeViewList = exInfo.getCreativeClickViewList();
                    if (creativeViewList != null) {
                        creativeViews.addAll(creativeViewList);
                    }
                }
                // Clicks are registered first, and then the impression is reported. Both happen
                // only here, so the framework must call prepare for clicks and impressions to
                // reach the SDK.
                response.registerClickableViews(clickViews);
                response.notifyAdViewShow();
            }
        } catch (Throwable e) {
            AdapterLogUtils.e(TAG, com.wm.taku.StringDecoder.decode("") + e);
        }
    }
}
