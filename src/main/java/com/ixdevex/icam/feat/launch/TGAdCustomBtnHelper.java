/*
 * Shows an ad feedback view (AdFeedbackView) as an overlay on an activity's window when an
 * interstitial ad is shown. adShow and adShowFeedbackButton store adInfo and, guarded by
 * startCallShowCount, pick a host activity. The host is the current activity; when the current
 * activity is excluded, it is the most recently created other activity, checked again after a 500
 * ms delay on the UI thread. When neither works, showFallbackFeedback passes the ad to the
 * listener. The addOverlay methods build a new feedbackView, skip windows much shorter than the
 * screen, and add the view at a top-left offset. Clicks on the view reach
 * listener.onAdFeedbackClick; adClose must run before another placement can happen.
 */
package com.ixdevex.icam.feat.launch;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixdevex.icam.feat.advert.AdInfo;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

/**
 * 广告自定义按钮
 */
public class TGAdCustomBtnHelper {

    /**
     * Log tag shared by every log line in this class, including the static helpers.
     */
    public static final String TAG = "TGAdvertLog_TGAdvertCustomBtnHelper";
    /**
     * Set by the two-argument constructor, or replaced by a fresh view each time addOverlayButton
     * or addOverlayButtonToView runs. removeFeedbackBtn clears it only after detaching it from a
     * parent.
     */
    public AdFeedbackView feedbackView;
    /**
     * Last ad passed to adShow or adShowFeedbackButton. It is handed to each new feedback view and
     * to onAdSelfAdd, so it must be set before any placement path runs.
     */
    public AdInfo adInfo;

    public AdFeedbackView getAdFeedbackView() {
        return feedbackView;
    }

    /**
     * onAdFeedbackClick is fired when a placed feedback view is clicked. onAdSelfAdd is fired by
     * showFallbackFeedback when no activity could host the overlay.
     */
    public interface AdFeedbackViewListener {
        void onAdFeedbackClick();

        void onAdSelfAdd(AdInfo adInfo);
    }

    /**
     * May stay null; every dispatch checks it first, so a missing listener turns clicks and
     * fallbacks into no-ops.
     */
    public AdFeedbackViewListener listener;

    public void setAdFeedbackViewListener(AdFeedbackViewListener l) {
        listener = l;
    }

    /**
     * Detaches the current feedback view from whatever parent it has. Any exception, such as a
     * parent that is not a ViewGroup, is logged and not rethrown.
     */
    public void removeFeedbackBtn(){
        TGLog.e(TAG, "removeFeedbackBtn===== ");
        try {
            if (feedbackView != null) {
                ViewGroup parentView = (ViewGroup)feedbackView.getParent();
                TGLog.e(TAG, "parentView: parentView= "+parentView);
                if (parentView != null) {
                    parentView.removeView(feedbackView);
                    // Cleared only after a successful removal, so a view that was never attached
                    // stays referenced.
                    feedbackView = null;
                }
            }
            TGLog.e(TAG, "onAdFeedbackClick: removeAllViews= ");
        } catch (Exception e) {
            TGLog.e(TAG, "onAdFeedbackClick: onAdFeedbackClick: Exception = " + e.getMessage());
        }
    }

    public Activity activity;
    /**
     * Placement guard. 0 lets the next adShow or adShowFeedbackButton place a view. The first call
     * raises it to 1, and only adClose sets it back to 0.
     */
    public int startCallShowCount = 0;

    public TGAdCustomBtnHelper(Activity activity) {
        this.activity = activity;
        startCallShowCount = 0;
    }

    /**
     * With an existing view, adShow can push ad data into it and showFallbackFeedback can make it
     * visible without building a new one.
     */
    public TGAdCustomBtnHelper(Activity activity, AdFeedbackView feedbackView) {
        this.activity = activity;
        this.feedbackView = feedbackView;
        startCallShowCount = 0;
    }


    /**
     * Example: on a fresh helper the first call moves the counter from 0 to 1 and runs placement.
     * A second call before adClose only updates adInfo and the existing view's data.
     */
    public void adShow(AdInfo adInfo) {
        this.adInfo = adInfo;
        TGLog.i(TAG, " adShow =" + adInfo + ",mAdFeedbackView = " + feedbackView);
        if (feedbackView != null) {
            feedbackView.setAdFeedData(adInfo);
        }
        if (startCallShowCount == 0) {
            startCallShowCount++;
            showInterstitialAd();
        }
    }

    /**
     * Called when an interstitial ad is closed.
     */
    public void adClose() {
        TGLog.i(TAG, "adClose: interstitial ad close, remove floating button");
        // Only the counter is reset here; the feedback view stays attached until removeFeedbackBtn
        // runs. The next adShow will run placement again.
        startCallShowCount = 0;
    }


    /**
     * Shows the feedback button for an interstitial ad on the current activity,
     * or hands it over to the listener when no suitable activity is available.
     */
    public final void showInterstitialAd() {
        TGLog.i(TAG, "adShow: interstitial ad show");
        Activity currentActivity = TGApplicationBase.getInstance().getCurrentActivity();
        TGLog.i(TAG, "adShow: current activity = " + currentActivity + ", class = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (AppUtil.isActivityFinishingOrDestroyed(currentActivity)) {
            TGLog.i(TAG, "adShow: activity is finishing, return");
            return;
        }
        // 当前页面是LaunchActivity时，改为在最近创建的其他Activity上显示
        if (currentActivity instanceof LaunchActivity) {
            TGLog.i(TAG, "adShow: activity is DeviceListActivity, cannot add overlay button");
            // The launch screen cannot host the button, so the most recently created activity is
            // tried instead.
            Activity currentCreateActivity = TGApplicationBase.getInstance().getCurrentCreateActivity();
            TGLog.i(TAG, "adShow: current create activity = " + currentCreateActivity + ", class = " + (currentCreateActivity != null ? currentCreateActivity.getClass().getSimpleName() : "null"));
            // If there is no other created activity, or it is also the launch screen, the ad goes
            // to the listener instead.
            if (currentCreateActivity == null || currentCreateActivity instanceof LaunchActivity) {
                TGLog.i(TAG, "adShow: current activity is null, retrieve DecorView");
                showFallbackFeedback();
            } else {
                // The activity is looked up again by simple class name in the application's
                // registry, and the result is checked for being alive before use.
                Activity sameClassActivity = TGApplicationBase.getInstance().getActivity(currentCreateActivity.getClass().getSimpleName());
                TGLog.i(TAG, "adShow: current create sameClassActivity = " + sameClassActivity + ", class = " + (sameClassActivity != null ? sameClassActivity.getClass().getSimpleName() : "null"));
                if (sameClassActivity != null && AppUtil.isActivityFinishingOrDestroyed(sameClassActivity) == false) {
                    // After 500 ms on the UI thread, addOverlayIfCurrentActivity places the button
                    // only if this activity has become the current one by then. Otherwise it falls
                    // back.
                    TGThreadPool.executeOnUiThreadDelayed(() -> {
                        addOverlayIfCurrentActivity(sameClassActivity);
                    }, 500);
                } else {
                    TGLog.i(TAG, "adShow: isActivityFinishingOrDestroyed sameClassActivity = " + sameClassActivity);
                    showFallbackFeedback();
                }
            }
        } else {
            addOverlayButton(currentActivity);
        }
    }


    /**
     * Same as the three-argument form with showOnCameraActivity false.
     */
    public void adShowFeedbackButton(AdInfo adInfo, String activityClassName) {
        adShowFeedbackButton(adInfo,activityClassName,false);
    }

    /**
     * Same guard as adShow, but it does not push data into an existing feedback view.
     */
    public void adShowFeedbackButton(AdInfo adInfo, String activityClassName, boolean showOnCameraActivity) {
        this.adInfo = adInfo;
        TGLog.i(TAG, "adShowForDeviceList: startCallShowCount =" + startCallShowCount + ",adInfo =" + adInfo + ",activityClassName=" + activityClassName);
        if (startCallShowCount == 0) {
            startCallShowCount++;
            showInterstitialAdForActivity(activityClassName,showOnCameraActivity);
        }
    }

    public final void showInterstitialAdForActivity(String activityClassName) {
        showInterstitialAdForActivity(activityClassName,false);
    }
    /**
     * Name-based version of showInterstitialAd. A class is excluded when its simple name contains
     * activityClassName; for example, "DeviceList" excludes "DeviceListActivity". An empty
     * activityClassName matches every class, and a null one throws from contains. Unlike
     * showInterstitialAd, it returns early on a null current activity.
     */
    public final void showInterstitialAdForActivity(String activityClassName, boolean showOnCameraActivity) {
        TGLog.i(TAG, "adShow: interstitial ad show");
        Activity currentActivity = TGApplicationBase.getInstance().getCurrentActivity();
        TGLog.i(TAG, "adShow: current activity = " + currentActivity + ", class = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (currentActivity == null || AppUtil.isActivityFinishingOrDestroyed(currentActivity)) {
            TGLog.i(TAG, "adShow: activity is finishing, return");
            return;
        }
        // 当前页面类名包含activityClassName时，改为在最近创建的其他Activity上显示
        if (currentActivity.getClass().getSimpleName().contains(activityClassName)) {
            TGLog.i(TAG, "adShow: activity is DeviceListActivity, cannot add overlay button");
            Activity currentCreateActivity = TGApplicationBase.getInstance().getCurrentCreateActivity();
            TGLog.i(TAG, "adShow: current create activity = " + currentCreateActivity + ", class = " + (currentCreateActivity != null ? currentCreateActivity.getClass().getSimpleName() : "null"));
            // The same substring test excludes the most recently created activity too.
            if (currentCreateActivity == null || currentCreateActivity.getClass().getSimpleName().contains(activityClassName)) {
                TGLog.i(TAG, "adShow: current activity is null, retrieve DecorView");
                showFallbackFeedback();
            } else {
                Activity sameClassActivity = TGApplicationBase.getInstance().getActivity(currentCreateActivity.getClass().getSimpleName());
                TGLog.i(TAG, "adShow: current create sameClassActivity = " + sameClassActivity + ", class = " + (sameClassActivity != null ? sameClassActivity.getClass().getSimpleName() : "null"));
                if (sameClassActivity != null && AppUtil.isActivityFinishingOrDestroyed(sameClassActivity) == false) {
                    TGThreadPool.executeOnUiThreadDelayed(() -> {
                        addOverlayIfCurrentActivityFromList(sameClassActivity);
                    }, 500);
                } else {
                    TGLog.i(TAG, "adShow: isActivityFinishingOrDestroyed sameClassActivity = " + sameClassActivity);
                    // When the flag is set and the created activity is named CameraViewActivity
                    // (case ignored), other windows are searched for a host. That search starts
                    // from the current activity, and the listener fallback is not used on this
                    // path.
                    if(showOnCameraActivity && StringUtils.equalsIgnoreCase(currentCreateActivity.getClass().getSimpleName(),"CameraViewActivity")){
                        retrieveDecorView(currentActivity);
                    }else {
                        showFallbackFeedback();
                    }
                }
            }
        } else {
            addOverlayButton(currentActivity);
        }
    }

    /**
     * Identity check on the current activity at the time the delayed task runs. A different
     * instance of the same class counts as a mismatch and leads to the fallback.
     */
    public final void addOverlayIfCurrentActivity(Activity target) {
        Activity currentActivity = TGApplicationBase.getInstance().getCurrentActivity();
        TGLog.i(TAG, "adShow activity3 == activity3 = " + currentActivity);
        if (currentActivity == target) {
            TGLog.i(TAG, "adShow activity3 == activity2 : decorView = " + target.getWindow().getDecorView());
            addOverlayButton(target);
        } else {
            TGLog.i(TAG, "adShow: current activity is not the same as activity3 = " + currentActivity + " activity2, = " + target);
            showFallbackFeedback();
        }
    }

    /**
     * Same check as addOverlayIfCurrentActivity; it is used by the name-based path.
     */
    public final void addOverlayIfCurrentActivityFromList(Activity target) {
        Activity currentActivity = TGApplicationBase.getInstance().getCurrentActivity();
        TGLog.i(TAG, "adShow activity3 == activity3 = " + currentActivity);
        if (currentActivity == target) {
            TGLog.i(TAG, "adShow activity3 == activity2 : decorView = " + target.getWindow().getDecorView());
            addOverlayButton(target);
        } else {
            TGLog.i(TAG, "adShow: current activity is not the same as activity3 = " + currentActivity + " activity2, = " + target);
            showFallbackFeedback();
        }
    }

    /**
     * Creates nothing. It only makes an existing feedbackView visible and lets the listener place
     * the ad itself. With neither set, the ad is not shown.
     */
    public final void showFallbackFeedback() {
        TGLog.i(TAG, "在LaunActivity的容器中处理");
        if (feedbackView != null) {
            feedbackView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onAdSelfAdd(adInfo);
        }
    }

    /**
     * Adds a floating overlay button to the screen.
     */
    public void addOverlayButton(Activity activity) {
        TGLog.i(TAG, "addOverlayButton: start adding overlay button, activity = " + activity);
        // Delegates with a fixed label and ARGB colour values: opaque blue and opaque white.
        addOverlayButton(activity, "我要反馈", 0xFF0000FF, 0xFFFFFFFF);
    }


    /**
     * 将广告按钮添加到当前Activity的DecorView上
     */
    public void addOverlayButton(Activity activity, String buttonText, int buttonColor, int textColor) {
        // A null activity returns before feedbackView is replaced, so any earlier view reference
        // is kept.
        if (activity == null) {
            TGLog.w(TAG, "addOverlayButton: activity is null");
            return;
        }
        // Get the decor view of the current activity
        View decorView = activity.getWindow().getDecorView();

        TGLog.i(TAG, "addOverlayButton: decorView = " + decorView + ", class = " + (decorView != null ? decorView.getClass().getSimpleName() : "null") + ",adInfo =" + adInfo);

        // A new view is created and stored before the size check. If the check returns early,
        // feedbackView refers to this unattached view and any earlier one is no longer referenced.
        feedbackView = new AdFeedbackView(activity);
        // Clicks go through dispatchFeedbackClickFromButton to listener.onAdFeedbackClick.
        feedbackView.setAdFeedbackViewListener(adInfo, () -> {
            dispatchFeedbackClickFromButton();
        });

        // Measured size, falling back to the laid-out size; an unmeasured decor view yields 0 in
        // both places.
        int[] viewSize = getViewSize(decorView, activity);
        View currentButtonParent = decorView;
        int decorViewWidth = viewSize[0];
        int decorViewHeight = viewSize[1];
        int[] screenSize = getScreenSize(activity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        TGLog.i(TAG, "addOverlayButton: decorView width = " + decorViewWidth + ", height = " + decorViewHeight + ", screen width = " + screenWidth + ", screen height = " + screenHeight);
        // 布局高度明显小于屏幕高度时不添加按钮
        if (decorViewHeight < screenHeight - DimenUtil.dp2px(activity, 120)) {
            TGLog.i(TAG, "addOverlayButton: 布局外面 activity = " + activity + ", buttonParent = " + decorView);
            return;
        }
        addButtonToDecorView(activity, currentButtonParent, feedbackView, decorViewWidth, decorViewHeight, screenWidth, screenHeight);
    }

    /**
     * 通知反馈按钮被点击
     */
    public final void dispatchFeedbackClickFromButton() {
        if (listener != null) {
            listener.onAdFeedbackClick();
        }
    }

    /**
     * Same effect as dispatchFeedbackClickFromButton. It is wired to views built by
     * addOverlayButtonToView.
     */
    public final void dispatchFeedbackClick() {
        if (listener != null) {
            listener.onAdFeedbackClick();
        }
    }

    /**
     * Builds a standalone Button whose click shows a short toast. No caller in this class uses it.
     */
    public static Button createButton(Context context, String buttonText, int buttonColor, int textColor) {
        Button button = new Button(context);
        button.setText(buttonText);
        button.setBackgroundColor(buttonColor);
        button.setTextColor(textColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Button Clicked!", Toast.LENGTH_SHORT).show();
            }
        });
        return button;
    }

    /**
     * Static placement step shared with no state. A non-ViewGroup parent leaves the button
     * unattached while the caller still holds it in feedbackView.
     */
    public static void addButtonToDecorView(Activity activity, View decorView, AdFeedbackView button, int decorViewWidth, int decorViewHeight, int screenWidth, int screenHeight) {
        if (!(decorView instanceof ViewGroup)) {
            TGLog.w(TAG, "addButtonToDecorView: buttonParent is not ViewGroup");
            return;
        }
        // Set the position of the button to the top-left corner
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are measured from the top-left corner, so the offsets below set the final
        // position.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Half the size difference between the window and the screen, plus 100 dp. Example:
        // 1080x2400 window on a 1080x2400 screen at density 3 gives top 300 and left 0. A window
        // 200 px taller gives top 400. Integer division truncates, and a smaller window gives a
        // negative offset.
        layoutParams.topMargin = (decorViewHeight - screenHeight) / 2 + DimenUtil.dp2px(activity, 100);
        layoutParams.leftMargin = (decorViewWidth - screenWidth) / 2;
        ((ViewGroup) decorView).addView(button, layoutParams);
        TGLog.i(TAG, "addButtonToDecorView: button added successfully");
    }

    /**
     * 遍历所有窗口的根视图，将广告按钮添加到除当前Activity和摄像头页面之外的根视图上
     */
    public final void retrieveDecorView(Activity activity) {
        TGLog.i(TAG, "retrieveDecorView: start retrieving DecorView");
        try {
            TGApplicationBase instance = TGApplicationBase.getInstance();
            // Get the WindowManager instance
            WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
            // Use reflection to access the internal details of WindowManager
            // Get the Class object of WindowManager
            Class<?> windowManagerClass = windowManager.getClass();
            // Reads the window manager's internal mGlobal field and then its mRoots collection,
            // which has one view root per window. A missing field or unexpected type throws and is
            // caught below, and then nothing is added.
            Field mGlobalField = windowManagerClass.getDeclaredField("mGlobal");
            mGlobalField.setAccessible(true); // Make the field accessible
            Object globalInstance = mGlobalField.get(windowManager); // Get the field value
            // Get the Class object of mGlobal field
            Class<?> mGlobalFieldClass = globalInstance.getClass();
            Field mRootsField = mGlobalFieldClass.getDeclaredField("mRoots");
            mRootsField.setAccessible(true); // Make the field accessible
            Object rootsValue = mRootsField.get(globalInstance); // Get the field value
            Objects.requireNonNull(rootsValue);
            Collection<?> rootsCollection = (Collection<?>) rootsValue;
            // Iterates over a copy instead of the collection held by the window manager.
            ArrayList<Object> rootsArrayList = new ArrayList<>(rootsCollection); // Convert the Collection to an ArrayList
            boolean foundDecorView = false;
            View targetRootView = null;
            View decorView = activity.getWindow().getDecorView();
            // The window to exclude is CameraViewActivity's, or DeviceViewActivity's when no
            // CameraViewActivity is registered. If neither exists, cameraDecorView stays null and
            // only the current activity's window is excluded.
            Activity cameraActivity = instance.getActivity("CameraViewActivity");
            if (cameraActivity == null) {
                cameraActivity = instance.getActivity("DeviceViewActivity");
            }
            View cameraDecorView = null;
            if (cameraActivity != null) {
                cameraDecorView = cameraActivity.getWindow().getDecorView();
            }
            // targetRootView is overwritten on each match, so the last qualifying root wins.
            // Example: roots [current decor, dialog, camera decor] select the dialog.
            for (Object viewRootImpl : rootsArrayList) {
                // Traverse the ViewRootImpl objects
                Class<?> viewRootImplClass = viewRootImpl.getClass();
                Field mViewField = viewRootImplClass.getDeclaredField("mView");
                mViewField.setAccessible(true); // Make the field accessible
                View mView = (View) mViewField.get(viewRootImpl); // Get the field value
                TGLog.i(TAG, "retrieveDecorView: ViewRootImpl mView = " + mView + ", class = " + (mView != null ? mView.getClass().getSimpleName() : "null"));
                // Roots whose view is not a ViewGroup, or is null, are ignored because the button
                // needs a ViewGroup parent.
                if (mView instanceof ViewGroup) {
                    if (decorView == mView) {
                        TGLog.i(TAG, "retrieveDecorView: DecorView found in mViews, adding overlay button to current DecorView");
                        continue;
                    } else if (mView == cameraDecorView) {
                        TGLog.i(TAG, "retrieveDecorView: cameraDecorView dialog view found in mViews, adding overlay button to current DecorView");
                        continue;// 剔除掉摄像头页面的界面
                    } else {
                        targetRootView = mView;
                        foundDecorView = true;
                    }
                }
            }
            if (foundDecorView) {
                TGLog.i(TAG, "retrieveDecorView: DecorView found in mViews, adding overlay button to current DecorView current = " + targetRootView + ", class = " + (targetRootView != null ? targetRootView.getClass().getSimpleName() : "null") + "");
                Context context = targetRootView.getContext();
                // The context type is only logged; the button is still built with the activity
                // passed in, not with this context.
                if (context instanceof Activity) {
                    TGLog.i(TAG, "retrieveDecorView: DecorView found in mViews, current context is Activity, activity = " + context);
                } else {
                    TGLog.i(TAG, "retrieveDecorView: DecorView found in mViews, current context is not Activity, context = " + context);
                }
                // The chosen root becomes the parent, and the size check in addOverlayButtonToView
                // still applies.
                addOverlayButtonToView(activity, targetRootView);
            } else {
                // When no other window qualifies, nothing is added and showFallbackFeedback is not
                // called.
                TGLog.i(TAG, "retrieveDecorView: DecorView found in mViews, adding overlay button to current DecorView startCallShowCount = " + startCallShowCount);
            }
        } catch (Exception e) {
            // Reflection and cast failures end here, so the caller never sees an exception from
            // this search.
            e.printStackTrace();
            TGLog.i(TAG, "Error retrieving DecorView: Exception = " + e.getMessage());
        }
    }

    /**
     * 获取指定view的大小数据
     */
    public static int[] getViewSize(View buttonParent, Context activity) {
        // 使用getMeasuredWidth和getMeasuredHeight方法获取View的宽度和高度
        int decorViewWidth = buttonParent != null ? buttonParent.getMeasuredWidth() : 0;
        // A view that is unmeasured or not yet laid out reports 0 in both width and height. A null
        // view also gives 0.
        if (decorViewWidth == 0) {
            decorViewWidth = buttonParent != null ? buttonParent.getWidth() : 0;
        }
        int decorViewHeight = buttonParent != null ? buttonParent.getMeasuredHeight() : 0;
        if (decorViewHeight == 0) {
            decorViewHeight = buttonParent != null ? buttonParent.getHeight() : 0;
        }
        return new int[]{decorViewWidth, decorViewHeight};
    }

    /**
     * 获取屏幕的大小
     */
    public static int[] getScreenSize(Context activity) {
        // Both values come from AppUtil and are used only for comparison with and offsets from the
        // parent's size.
        int screenWidth = AppUtil.getScreenWidth(activity);
        int screenHeight = AppUtil.getScreenHeight(activity);
        return new int[]{screenWidth, screenHeight};
    }


    /**
     * 将广告按钮添加到指定的视图上，视图为空时使用Activity的DecorView
     *
     * @param activity     Activity
     * @param parentView   按钮的父视图
     */
    public final void addOverlayButtonToView(Activity activity, View parentView) {
        // Like addOverlayButton, but it accepts any parent view and uses the activity's decor view
        // when parentView is null. It applies an 80 dp height threshold instead of 120 dp and
        // wires clicks to dispatchFeedbackClick.
        TGLog.i(TAG, "addOverlayButton: start adding overlay button, activity = " + activity + ", buttonParent = " + parentView);
        View buttonParent = parentView;
        if (buttonParent == null && activity != null) {
            buttonParent = activity.getWindow().getDecorView();
        }
        TGLog.i(TAG, "adShow: decorView = " + buttonParent);
        TGLog.i(TAG, "addOverlayButton: decorView = " + buttonParent + ", class = " + (buttonParent != null ? buttonParent.getClass().getSimpleName() : "null"));

        // Created and stored before any check, so an early return or a non-ViewGroup parent still
        // replaces feedbackView with an unattached view.
        feedbackView = new AdFeedbackView(activity);
        feedbackView.setAdFeedbackViewListener(adInfo, () -> {
            dispatchFeedbackClick();
        });

        int decorViewWidth = buttonParent != null ? buttonParent.getMeasuredWidth() : 0;
        if (decorViewWidth == 0) {
            decorViewWidth = buttonParent != null ? buttonParent.getWidth() : 0;
        }
        int decorViewHeight = buttonParent != null ? buttonParent.getMeasuredHeight() : 0;
        if (decorViewHeight == 0) {
            decorViewHeight = buttonParent != null ? buttonParent.getHeight() : 0;
        }
        // 使用getMeasuredWidth和getMeasuredHeight方法获取View的宽度和高度
        TGLog.i(TAG, "addOverlayButton: decorView width = " + decorViewWidth + ", height = " + decorViewHeight);
        View currentButtonParent = buttonParent;
        int screenWidth = AppUtil.getScreenWidth(activity);
        int screenHeight = AppUtil.getScreenHeight(activity);
        // Zero sizes are replaced by the screen size so an unmeasured root passes the check below.
        // Example: 0x0 on a 1080x2400 screen gives left 0 and top 100 dp.
        if (decorViewWidth == 0) decorViewWidth = screenWidth;
        if (decorViewHeight == 0) decorViewHeight = screenHeight;
        TGLog.i(TAG, "addOverlayButton: decorView width = " + decorViewWidth + ", height = " + decorViewHeight + ", screen width = " + screenWidth + ", screen height = " + screenHeight);
        // 布局高度明显小于屏幕高度时不添加按钮
        if (decorViewHeight < screenHeight - DimenUtil.dp2px(activity, 80)) {
            TGLog.i(TAG, "addOverlayButton: 布局外面 activity = " + activity + "buttonParent = " + buttonParent);
            return;
        }
        // Set the position of the button to the top-left corner
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.topMargin = (decorViewHeight - screenHeight) / 2 + DimenUtil.dp2px(activity, 100);
        layoutParams.leftMargin = (decorViewWidth - screenWidth) / 2;
        // A parent that is not a ViewGroup gets nothing added, and no fallback runs.
        if (currentButtonParent instanceof ViewGroup) {
            ((ViewGroup) currentButtonParent).addView(feedbackView, layoutParams);
        }
    }

}
