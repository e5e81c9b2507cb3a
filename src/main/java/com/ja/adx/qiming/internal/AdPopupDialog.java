/*
 * Shows a full-screen ad popup with a cover, an app icon, a title, a description, a button and
 * action text. The constructor runs in a fixed order: it sets the content view first so
 * findViewById works, then looks up views and builds the cover, then sets the click listeners,
 * then binds the data, then sets up the window. The cover is a WebView rendering coverHtml, or,
 * when that is empty, an ImageView filled from coverUrl through the SDK's image loader. show
 * starts looping blink and pulse animations on two labels, and dismiss tears down the WebView and
 * those animations before closing.
 */
package com.ja.adx.qiming.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.biz.entity.AdAppInfo;
import com.ja.adx.qiming.biz.widget.roundimage.RoundedImageView;
import com.ja.adx.qiming.config.ImageLoader;
import com.ja.adx.qiming.utils.DisplayUtil;

public class AdPopupDialog extends Dialog {


    public FrameLayout contentContainer;
    public RoundedImageView appIconView;
    public TextView tvTitle;
    public TextView tvDesc;
    public TextView tvBlinkStart;
    public TextView tvScaleStart;
    public TextView tv_ad_info;
    public TextView tv_action;
    public TextView tv_action_tips;
    /**
     * Created only when coverHtml is empty and null otherwise, which is why bindData checks it
     * before loading coverUrl.
     */
    public ImageView ivCoverImage;
    public TextView tvButtonTxt;
    /**
     * Created only when coverHtml is non-empty, so it is null when the image cover is used.
     */
    public WebView mAdWebView;
    /**
     * Kept so that clearAnimations can cancel it. It is null before show and after dismiss.
     */
    public AnimationSet mAnimationSet;

    /**
     * coverHtml is HTML for the cover. When it is empty an ImageView is used instead and coverUrl is
     * loaded into it as an image URL. actionTips is the action tip text, and an empty value keeps
     * the default action text.
     */
    public AdPopupDialog(Context context, String coverUrl, String iconUrl, String title, String description, String buttonText, String coverHtml, String actionTips, AdAppInfo adAppInfo, SingleClickListener clickAreaListener, SingleClickListener contentClickListener, SingleClickListener singleClickListener3) {
        super(context, DialogResources.popupTheme);
        setContentView(PopupDialogRes.layout);
        initViews(coverHtml);
        setClickListeners(clickAreaListener, contentClickListener, singleClickListener3);
        bindData(coverUrl, iconUrl, title, description, buttonText, actionTips, adAppInfo);
        setupWindow();
    }

    public FrameLayout getContentContainer() {
        return this.contentContainer;
    }

    /**
     * Frees the cover WebView and stops the looping animations, then closes the dialog. The
     * WebView field is null when the image cover was used.
     */
    public void dismiss() {
        WebViewHelper.destroy(this.mAdWebView);
        clearAnimations();
        super.dismiss();
    }

    /**
     * Runs on every start, so the full-screen flags are applied again each time the dialog comes
     * back.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 沉浸式全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void show() {
        // Animations start only after super.show, once the views belong to a visible window.
        super.show();
        startAnimations();
    }

    public final void startAnimations() {
        // Both labels must exist in the layout, or no animation runs at all.
        if (this.tvBlinkStart != null && this.tvScaleStart != null) {
            try {
                // Passing true makes the fade and scale parts share one interpolator.
                this.mAnimationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(570);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                // An infinite repeat count with REVERSE mode loops forever and reverses each
                // cycle: the alpha goes 1 to 0 over 570 ms, then back.
                alphaAnimation.setRepeatMode(Animation.REVERSE);
                this.mAnimationSet.addAnimation(alphaAnimation);
                // Pivots relative to the view itself, so 0.5 scales about its centre, up to 105%
                // wide and 115% tall.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(600);
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                this.mAnimationSet.addAnimation(scaleAnimation);
                // The blink label gets the combined fade and pulse, and the scale label gets only
                // the pulse. The same ScaleAnimation instance is used on both views.
                this.tvBlinkStart.startAnimation(this.mAnimationSet);
                this.tvScaleStart.startAnimation(scaleAnimation);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Three click targets each get one listener, in this order: the bottom click area, the whole
     * content container, and the close view.
     */
    public final void setClickListeners(SingleClickListener clickAreaListener, SingleClickListener contentClickListener, final SingleClickListener singleClickListener3) {
        findViewById(PopupDialogRes.clickArea).setOnClickListener(clickAreaListener);
        findViewById(PopupDialogRes.contentContainer).setOnClickListener(contentClickListener);
        findViewById(PopupDialogRes.closeView).setOnClickListener(singleClickListener3);
    }

    public final void clearAnimations() {
        // Errors are printed and swallowed so that dismiss always reaches super.dismiss.
        try {
            View view = this.tvBlinkStart;
            if (view != null) {
                view.clearAnimation();
            }
            View view2 = this.tvScaleStart;
            if (view2 != null) {
                view2.clearAnimation();
            }
            // Cancels the set and drops the reference, so the next show builds a fresh one.
            AnimationSet animationSet = this.mAnimationSet;
            if (animationSet != null) {
                animationSet.cancel();
                this.mAnimationSet = null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public final void initViews(String coverHtml) {
        this.tv_ad_info = findViewById(PopupDialogRes.adInfoText);
        this.appIconView = findViewById(PopupDialogRes.appIcon);
        this.tvTitle = findViewById(PopupDialogRes.titleText);
        this.tvDesc = findViewById(PopupDialogRes.descText);
        this.tvBlinkStart = findViewById(PopupDialogRes.blinkText);
        this.tvScaleStart = findViewById(PopupDialogRes.scaleText);
        this.tvButtonTxt = findViewById(PopupDialogRes.buttonText);
        this.contentContainer = findViewById(PopupDialogRes.contentContainer);
        this.tv_action = findViewById(PopupDialogRes.actionText);
        this.tv_action_tips = findViewById(PopupDialogRes.actionTipsText);
        RelativeLayout relativeLayout = findViewById(PopupDialogRes.coverContainer);
        // Null or empty html means an image cover. The ImageView is created here, and the early
        // return skips the WebView branch.
        if (TextUtils.isEmpty(coverHtml)) {
            this.ivCoverImage = new ImageView(getContext());
            this.ivCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Index 0 puts the cover first among coverContainer's children, so the siblings from
            // the layout draw on top of it.
            relativeLayout.addView(this.ivCoverImage, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        // Built with the application context rather than the dialog's context.
        this.mAdWebView = new WebView(getContext().getApplicationContext());
        WebViewHelper.setup(this.mAdWebView);
        try {
            // Loads the html as UTF-8 text/html with no base URL and no history URL.
            this.mAdWebView.loadDataWithBaseURL(null, coverHtml, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        relativeLayout.addView(this.mAdWebView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void setupWindow() {
        try {
            Window window = getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // MATCH_PARENT in both directions, together with centre gravity and a 0.75 dim
                // behind the dialog.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.dimAmount = 0.75f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the texts, then picks the action label. With tips, the tips line is filled and made
     * visible and the label switches to the with-tips string. Without tips, the default label is
     * used and the tips line keeps its visibility from the layout.
     */
    public final void bindData(String coverUrl, String iconUrl, String title, String description, String buttonText, String actionTips, AdAppInfo adAppInfo) {
        this.tvTitle.setText(title);
        this.tvDesc.setText(description);
        this.tvButtonTxt.setText(buttonText);
        this.tv_action.setText(TextUtils.isEmpty(actionTips) ? AdStrings.actionDefault : AdStrings.actionWithTips);
        if (TextUtils.isEmpty(actionTips)) {
            this.tv_action.setText(AdStrings.actionDefault);
        } else {
            this.tv_action_tips.setText(actionTips);
            this.tv_action_tips.setVisibility(View.VISIBLE);
            this.tv_action.setText(AdStrings.actionWithTips);
        }
        // The loader comes from the SDK singleton and may be null. In that case neither image is
        // loaded and the cover and icon stay empty.
        ImageLoader imageLoader = QiMingADXSDK.getInstance().getImageLoader();
        if (imageLoader != null && !TextUtils.isEmpty(coverUrl)) {
            // Null while the WebView cover is in use, so coverUrl is ignored in that case.
            View view = this.ivCoverImage;
            if (view != null) {
                imageLoader.loadImage(view.getContext(), coverUrl, this.ivCoverImage);
            }
        }
        if (imageLoader != null && !TextUtils.isEmpty(iconUrl)) {
            imageLoader.loadImage(this.appIconView.getContext(), iconUrl, this.appIconView);
            // The icon corners are rounded by 8dp only when an icon URL was given.
            this.appIconView.setCornerRadius(DisplayUtil.dp2px(8));
        }
        if (adAppInfo != null) {
            // Without app info, the info text keeps its default from the layout.
            this.tv_ad_info.setText(AppInfoFormatter.format(getContext(), adAppInfo, true));
        }
    }
}
