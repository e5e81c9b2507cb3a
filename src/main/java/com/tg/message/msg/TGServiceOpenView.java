/*
 * RelativeLayout that lists service entries (cloud, sentry, AI scene, animal recognition, outdoor
 * security) together with a title and tips. initViews inflates getLayoutResID() into this view and
 * caches the entry views. The setters then enable, dim or hide those views, and the getters return
 * them as plain Views. Subclasses swap the layout by overriding getLayoutResID.
 */
package com.tg.message.msg;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldefen.view.SettingItemTextViewEx;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.message.R;

/**
 * 云服务与哨兵服务页
 */
public class TGServiceOpenView extends RelativeLayout {

    public TextView disableTitleView;
    public TextView tipsView;
    public SettingItemTextViewEx cloudView;
    public SettingItemTextViewEx sentryView;

    public SettingItemTextViewEx aiSceneView;

    public SettingItemTextViewEx animalView;
    public SettingItemTextViewEx outdoorSecurityView;

    /**
     * Context given at construction; the setters use it to resolve strings and colors.
     */
    public Context hostContext;

    public TGServiceOpenView(Context context) {
        super(context);
        initViews(context);
    }

    public TGServiceOpenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGServiceOpenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Read during construction, so overrides run before subclass fields are initialized and should
     * return a constant.
     */
    public int getLayoutResID() {
        return R.layout.layout_service_open;
    }

    /**
     * Each id looked up here must exist in the inflated layout, because the setters use the entry
     * views without null checks.
     */
    public final void initViews(Context context) {
        hostContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View layout = mInflater.inflate(getLayoutResID(), this, true);
        disableTitleView = layout.findViewById(R.id.cloud_service_disable);
        tipsView = layout.findViewById(R.id.service_disable_tips);
        cloudView = layout.findViewById(R.id.cloud_service);
        sentryView = layout.findViewById(R.id.sentry_service);
        aiSceneView = layout.findViewById(R.id.ai_scene_service);
        animalView = layout.findViewById(R.id.animalLayout);
        outdoorSecurityView = layout.findViewById(R.id.outdoor_security_service);
    }

    /**
     * When unsupported, the entry is hidden, disabled and dimmed to 0.5 alpha. When supported,
     * iconEntranceBean must be non-null: the icon comes from it, the name from a string resource,
     * and SRC_IN tints the left button solid black while keeping its shape.
     */
    public void setAnimalSupport(boolean support, IconEntranceBean iconEntranceBean) {
        animalView.setVisibility(support ? VISIBLE : GONE);
        animalView.setEnabled(support);
        animalView.setAlpha(support ? 1f : 0.5f);
        if (support) {
            //设置动物识别按钮的图标和名称
            animalView.setLeftArrowUrl(iconEntranceBean.getIcon());
            animalView.setName(hostContext.getString(com.welveto.custom.R.string.animal_rec));
            animalView.getLeftBtn().setColorFilter(ContextCompat.getColor(hostContext, android.R.color.black), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 设置户外安防服务支持
     *
     * @param support 是否支持
     */
    public void setOutdoorSecuritySupport(boolean support) {
        // Same visible, enabled and alpha rule as the other entries, with no icon.
        outdoorSecurityView.setVisibility(support ? VISIBLE : GONE);
        outdoorSecurityView.setEnabled(support);
        outdoorSecurityView.setAlpha(support ? 1f : 0.5f);
    }

    /**
     * 设置AI智能场景支持
     *
     * @param support 是否支持
     * @param iconEntranceBean AI场景图标实体
     */
    public void setAiSceneSupport(boolean support, IconEntranceBean iconEntranceBean) {
        aiSceneView.setVisibility(support ? VISIBLE : GONE);
        aiSceneView.setEnabled(support);
        aiSceneView.setAlpha(support ? 1f : 0.5f);
        // Sets only the icon and tint; unlike setAnimalSupport, no name is set here.
        if (support) {
            //设置AI场景按钮的图标
            aiSceneView.setLeftArrowUrl(iconEntranceBean.getIcon());
            aiSceneView.getLeftBtn().setColorFilter(ContextCompat.getColor(hostContext, android.R.color.black), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 设置哨兵服务是否可用
     */
    public void setAiSentrySupport(boolean support) {
        // Unlike the animal and AI-scene entries, visibility is left alone: an unsupported sentry
        // entry stays visible but disabled at half opacity.
        sentryView.setEnabled(support);
        sentryView.setAlpha(support ? 1f : 0.5f);
    }

    public void setCloudServiceSupport(boolean beianSuccess) {
        // Same enabled and dimmed rule as the sentry entry, driven by the flag; visibility is left
        // alone.
        cloudView.setEnabled(beianSuccess);
        cloudView.setAlpha(beianSuccess ? 1f : 0.5f);
    }

    /**
     * 设置标题
     */
    public void setText(String text) {
        // Sets the disabled-service title; has no effect when the layout lacks that view.
        if (disableTitleView != null) {
            disableTitleView.setText(text);
        }
    }

    public String getText() {
        return disableTitleView != null ? disableTitleView.getText().toString() : null;
    }

    public View getAiSceneView() {
        return aiSceneView;
    }

    public View getCloudView() {
        return cloudView;
    }

    public View getSentryView() {
        return sentryView;
    }

    public View getAnimalView() {
        return animalView;
    }

    /**
     * 获取户外安防服务视图
     *
     * @return 户外安防服务视图
     */
    public View getOutdoorSecurityView() {
        return outdoorSecurityView;
    }

}
