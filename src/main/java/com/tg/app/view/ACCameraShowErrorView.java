/*
 * Overlay that shows an error or service-status message over a camera player, made of an image, a
 * headline, a tip line, an action button and two optional Wi-Fi tip lines. The constructors read
 * the XML attributes first, then inflate the layout returned by getLayoutResID and apply those
 * attributes to the views they find. Most preset methods take strings and images from resources
 * and pass them through setErrorInfo, which sets the headline, button label and tip. A button
 * click goes to the playback listener if one is set, otherwise to the plain click listener. A
 * touch-block flag, set by setSdCardNone and cleared by setErrorInfo, makes the view swallow
 * touches while it is visible.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.tg.app.R;
import com.tg.appcommon.android.TGApplicationBase;

public class ACCameraShowErrorView extends RelativeLayout {
    /**
     * Fallback click handler, used only when playbackListener is null.
     */
    public View.OnClickListener buttonClickListener;
    public Button buyButton;
    public TextView errorText;
    public int errorTextColor;
    public int errorTextTipColor;
    public ImageView errorImage;
    public Drawable errorImageDrawable;
    public TextView tipText;
    public TextView wifiStableTips;
    public TextView wifiWorryTips;
    /**
     * Comes from the showErrorImage attribute, default true; false hides the image when the layout
     * is inflated.
     */
    public boolean showErrorImage;
    public ACPlayBackView.OnPlaybackListener playbackListener;
    /**
     * When true and the view is visible, onInterceptTouchEvent keeps touches from reaching child
     * views such as the button.
     */
    public boolean touchBlocked = false;

    public ACCameraShowErrorView(Context context) {
        super(context);
        // Attributes must be read before initView, because initView applies showErrorImage, the
        // drawable and both colors; with no AttributeSet the defaults in initAttributes apply.
        initAttributes(context, null);
        initView(context);
    }

    public ACCameraShowErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ACCameraShowErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initView(context);
    }

    /**
     * Subclasses override this to use another layout; it is read once, inside initView during
     * construction.
     */
    public int getLayoutResID() {
        return R.layout.layout_camera_show_error_view;
    }

    public final void initView(Context context) {
        // Inflates into this view. If an id is missing from the inflated layout, findViewById
        // returns null for it, which the null checks in later methods tolerate.
        View view = LayoutInflater.from(context).inflate(getLayoutResID(), this, true);
        this.errorText = view.findViewById(R.id.cloud_service_disable);
        this.errorImage = view.findViewById(R.id.image_error);
        this.tipText = view.findViewById(R.id.service_disable_tips);
        this.buyButton = view.findViewById(R.id.btn_playback_view_buy);
        this.wifiStableTips = view.findViewById(R.id.service_disable_stable_tips);
        this.wifiWorryTips = view.findViewById(R.id.service_disable_worry_tips);
        // The image is hidden if showErrorImage is false, otherwise it uses the attribute
        // drawable, and failing that a built-in default.
        if (!this.showErrorImage) {
            hideErrorImage();
        } else if (this.errorImageDrawable != null) {
            this.errorImage.setImageDrawable(this.errorImageDrawable);
        } else {
            this.errorImage.setImageResource(com.welveto.custom.R.drawable.ic_global_brirolin_study);
        }
        this.errorText.setTextColor(this.errorTextColor);
        this.tipText.setTextColor(this.errorTextTipColor);
        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ACCameraShowErrorView.this.onBuyButtonClick(v);
            }
        });
    }

    /**
     * Both text colors fall back to the same dark color. recycle must come last because the
     * TypedArray cannot be used after it.
     */
    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ACCameraShowErrorView);
        this.errorImageDrawable = array.getDrawable(R.styleable.ACCameraShowErrorView_errorImage);
        this.showErrorImage = array.getBoolean(R.styleable.ACCameraShowErrorView_showErrorImage, true);
        this.errorTextColor = array.getColor(R.styleable.ACCameraShowErrorView_errorTextColor, Color.parseColor("#171931"));
        this.errorTextTipColor = array.getColor(R.styleable.ACCameraShowErrorView_errorTextTipColor, Color.parseColor("#171931"));
        array.recycle();
    }

    /**
     * At most one listener is called. The playback listener wins, so a click listener set later is
     * ignored while a playback listener exists; with neither set, the click does nothing.
     */
    public final void onBuyButtonClick(View view) {
        if (this.playbackListener != null) {
            this.playbackListener.onBuyClick();
        } else if (this.buttonClickListener != null) {
            this.buttonClickListener.onClick(view);
        }
    }

    public void setOnPlaybackListener(ACPlayBackView.OnPlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Common path for most presets: it clears the touch block, then sets the headline, button
     * label and tip, making the tip visible. It leaves the image and the button's visibility
     * unchanged, so a button hidden by an earlier call stays hidden until
     * showBuyCloudServiceBtn(true).
     */
    public void setErrorInfo(String text, String textTip, String bnText) {
        this.touchBlocked = false;
        setText(text);
        setButtonText(bnText);
        setTextTip(textTip);
    }

    public Button getButton() {
        return this.buyButton;
    }

    /**
     * Only this preset sets touchBlocked. It stays set until a later setErrorInfo call, because
     * setSdCardVideoNone and setEmptyDataText leave it unchanged.
     */
    public void setSdCardNone() {
        this.touchBlocked = true;
        this.buyButton.setVisibility(View.GONE);
        this.errorImage.setImageResource(com.welveto.custom.R.drawable.ic_global_brirolin_sd);
        setText(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_none_sdcard));
        setTextTip(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_none_sdcard_tips));
    }

    /**
     * Unlike setSdCardNone, this hides the tip and does not block touches.
     */
    public void setSdCardVideoNone() {
        this.buyButton.setVisibility(View.GONE);
        this.errorImage.setImageResource(R.mipmap.image_camera_show_error_sdcard_video);
        setText(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_none_sdcard_video));
        this.tipText.setVisibility(View.GONE);
    }

    /**
     * Leaves only the message text visible. Later presets make the tip visible again through
     * setTextTip, but nothing here shows the image or the button again.
     */
    public void setEmptyDataText(String text) {
        hideErrorImage();
        setText(text);
        this.tipText.setVisibility(View.GONE);
        this.buyButton.setVisibility(View.GONE);
    }

    public void setCloudFromGoogle4gInfo() {
        setErrorInfo(StringUtils.getString(com.welveto.custom.R.string.cloud_service_google_4g_buy_title), StringUtils.getString(com.welveto.custom.R.string.cloud_service_google_4g_buy_message), StringUtils.getString((com.welveto.custom.R.string.text_activate_now)));
    }

    public void setFreeReceiveCloudInfo() {
        setErrorInfo(StringUtils.getString(com.welveto.custom.R.string.cloud_service_free_receive_buy_title), StringUtils.getString(com.welveto.custom.R.string.cloud_service_free_receive_buy_message), StringUtils.getString((com.welveto.custom.R.string.cloud_service_free_receive_buy_button)));
    }

    /**
     * setErrorInfo does not reset the image, so the one set here remains for any later preset that
     * sets no image of its own.
     */
    public void setBird4GDeviceErrorInfo() {
        this.errorImage.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_4g_vip_dark_gray);
        setErrorInfo(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.servic_4g_birdfeede_no_find), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.service_4g_birdfeede_tip), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.upgrade_now));
    }

    public void setBirdDeviceErrorInfo() {
        this.errorImage.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_vip_live_page);
        setErrorInfo(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.servic_vip_no_find), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.bird_vip_service), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.text_activate_now));
    }

    public void setPassiveDeviceErrorInfo() {
        this.errorImage.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_vip_live_page);
        setErrorInfo(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.servic_vip_no_find), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.upgrade_vip_service), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.text_activate_now));
    }

    public void setCarErrorInfo() {
        setErrorInfo(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_car_service_disable), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_car_service_disable_tips), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.text_activate_now));
    }

    public void setCarPrimaryErrorInfo() {
        // A null tip leaves the tip line visible but empty, since TextView shows null as empty
        // text.
        setErrorInfo(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_car_service_primary1), null, TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.upgrade_now));
    }

    /**
     * isUpgrade changes only the button label.
     */
    public void setLampErrorInfo(boolean isUpgrade) {
        setErrorInfo(
                TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.learning_services_notpurchased),
                TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.lamp_study_service_tip)
                ,TGApplicationBase.getApplication().getString(isUpgrade ? com.welveto.custom.R.string.go_upgrade : com.welveto.custom.R.string.text_activate_now));
    }

    public void setSimCloudErrorInfo() {
        setErrorInfo(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_sim_none_cloud), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_sim_none_cloud_disable_tips), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.text_activate_now));
    }

    public void setSimCloudExpiredInfo() {
        setErrorInfo(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_sim_expired_cloud), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_sim_none_expired_disable_tips), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.upgrade_now));
    }

    /**
     * sdCard shows or hides the two extra Wi-Fi tip lines. hideTip is applied last and hides all
     * three tips, but only when both extra tip views exist. The null checks let this run on
     * layouts without those views.
     */
    public void setWifiErrorInfo(boolean sdCard, boolean hideTip) {
        if (sdCard) {
            if (this.wifiStableTips != null) {
                this.wifiStableTips.setVisibility(View.VISIBLE);
            }
            if (this.wifiWorryTips != null) {
                this.wifiWorryTips.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.wifiStableTips != null) {
                this.wifiStableTips.setVisibility(View.GONE);
            }
            if (this.wifiWorryTips != null) {
                this.wifiWorryTips.setVisibility(View.GONE);
            }
        }
        // Must come before the spans below: setErrorInfo writes the plain tip and makes it
        // visible, and the styled text then replaces it.
        setErrorInfo(TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_wifi_none_cloud), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_wifi_cloud_safe), TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.upgrade_now));
        // Each tip's label is bold up to and including its (full-width or ASCII) colon.
        String safeStr = TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_wifi_cloud_safe);
        SpannableString ss = new SpannableString(safeStr);
        // The full-width colon is searched first, then the ASCII one.
        int end = safeStr.indexOf("：");
        if (end == -1) {
            end = safeStr.indexOf(":");
        }
        StyleSpan styleSpan = new StyleSpan(1);
        // Style 1 is bold and flag 33 is exclusive-exclusive. For "Safe: text", end is 4, so
        // characters 0 through 4 (the label and its colon) become bold.
        ss.setSpan(styleSpan, 0, end + 1, 33);
        this.tipText.setText(ss);
        if (this.wifiStableTips != null && this.wifiWorryTips != null) {
            String stableStr = TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_wifi_cloud_stable);
            SpannableString ssStable = new SpannableString(stableStr);
            int indexStable = stableStr.indexOf("：");
            if (indexStable == -1) {
                indexStable = stableStr.indexOf(":");
            }
            StyleSpan styleSpanStable = new StyleSpan(1);
            ssStable.setSpan(styleSpanStable, 0, indexStable + 1, 33);
            this.wifiStableTips.setText(ssStable);
            String worryStr = TGApplicationBase.getApplication().getString(com.welveto.custom.R.string.playback_wifi_cloud_worry);
            SpannableString ssWorry = new SpannableString(worryStr);
            int indexWorry = worryStr.indexOf("：");
            if (indexWorry == -1) {
                indexWorry = worryStr.indexOf(":");
            }
            StyleSpan styleSpanWorry = new StyleSpan(1);
            ssWorry.setSpan(styleSpanWorry, 0, indexWorry + 1, 33);
            this.wifiWorryTips.setText(ssWorry);
            // hideTip overrides the visibility set above and by setErrorInfo.
            if (hideTip) {
                this.tipText.setVisibility(View.GONE);
                this.wifiStableTips.setVisibility(View.GONE);
                this.wifiWorryTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing in this class makes the image visible again once it is hidden.
     */
    public void hideErrorImage() {
        if (this.errorImage != null) {
            this.errorImage.setVisibility(View.GONE);
        }
    }

    public void setText(String text) {
        if (this.errorText != null) {
            this.errorText.setText(text);
        }
    }

    public void setButtonText(String text) {
        this.buyButton.setText(text);
    }

    /**
     * Besides setting the text, this makes the tip visible, undoing a GONE set by
     * setSdCardVideoNone or setEmptyDataText.
     */
    public void setTextTip(String text) {
        if (this.tipText != null) {
            this.tipText.setVisibility(View.VISIBLE);
            this.tipText.setText(text);
        }
    }

    public void showBuyCloudServiceBtn(boolean isVisible) {
        this.buyButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when the headline view was not found.
     */
    public String getText() {
        if (this.errorText == null) {
            return null;
        }
        return this.errorText.getText().toString();
    }

    public void setButOnClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Returning true takes the gesture away from the children, so the button cannot be pressed
     * while the missing-SD-card state is shown. When the view is hidden or the block is cleared,
     * normal dispatch applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.touchBlocked && getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
