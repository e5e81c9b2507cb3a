/*
 * A service card that inflates layout_service_status and exposes setters for its icon, title,
 * content text, status text and background. Besides the views it keeps a serviceAvailable flag,
 * false after construction, which hasService returns. showServiceStatus ties that flag to the
 * status label: showing the label marks the service as unavailable.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.module.commonui.R;

public class TGServiceStatusView extends RelativeLayout {
    public static final String TAG = "TGServiceStatusView";

    public ImageView serviceIcon;
    public TextView serviceNameText;
    public TextView serviceStatusText;
    public RelativeLayout serviceLayout;
    public TextView contentText;
    /**
     * Written by setHasService and showServiceStatus; it is never read from the views.
     */
    public boolean serviceAvailable;

    public TGServiceStatusView(Context context) {
        super(context);
        serviceAvailable = false;
        initViews(context);
    }

    public TGServiceStatusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGServiceStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        serviceAvailable = false;
        initViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_service_status, this, true);
        serviceStatusText = inflate.findViewById(R.id.tv_service_status);
        serviceIcon = inflate.findViewById(R.id.iv_service_icon);
        serviceNameText = inflate.findViewById(R.id.tv_service_name);
        contentText = inflate.findViewById(R.id.tv_service_content);
        serviceLayout = inflate.findViewById(R.id.rl_service_status);
    }

    public boolean hasService() {
        return serviceAvailable;
    }

    public void setContent(String content){
        contentText.setText(content);
    }
    public void setHasService(boolean available){
        this.serviceAvailable = available;
    }

    /**
     * Sets the icon image, while setServiceDrawable below changes the background of the whole
     * status layout.
     */
    public void setImageView(int resId){
        serviceIcon.setImageResource(resId);
    }

    public void setServiceDrawable(@DrawableRes int resId){
        serviceLayout.setBackgroundResource(resId);
    }

    /**
     * Makes the status label visible but leaves serviceAvailable unchanged, unlike
     * showServiceStatus.
     */
    public void setServiceStatus(String status){
        serviceStatusText.setText(status);
        serviceStatusText.setVisibility(VISIBLE);
    }

    public void setTitle(String title){
        serviceNameText.setText(title);
    }

    /**
     * Inverse coupling: true shows the label and sets the flag false; false hides the label and
     * sets the flag true.
     */
    public void showServiceStatus(boolean show){
        this.serviceAvailable = !show;
        serviceStatusText.setVisibility(show ? VISIBLE : GONE);
    }
}
