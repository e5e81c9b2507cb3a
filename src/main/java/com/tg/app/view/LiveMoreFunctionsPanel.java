/*
 * Builds the "more functions" panel for the live camera screen and shows it in a PopupWindow
 * sitting directly above a bottom bar. The constructor builds a header, then a row holding the
 * quality control, a preset item and a calibration item, and then a second row. It moves any
 * existing call and close views out of the bar and into that second row, so they appear only
 * inside the panel afterwards. Each time the panel opens, showPanel asks the activity which items
 * apply, measures the panel against the bar's width and positions the popup. Control starts
 * disabled, so setInteractionEnabled(true) must be called before the more button opens anything.
 */
package com.tg.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.appcommon.android.TGLog;

public final class LiveMoreFunctionsPanel extends LinearLayout {
    public final CameraViewActivity activity;
    public final FrameLayout qualityContainer;
    /**
     * The bar the popup is placed over; its width becomes the panel's width and its height is part
     * of the vertical offset.
     */
    public final FrameLayout anchorLayout;
    public final View moreGroup;
    public final ImageView moreIcon;
    public final TextView moreText;
    public final View prePositionItem;
    public final View calibrationItem;
    public final LinearLayout callGroupRow;
    public final View qualityGroup;
    public final PopupWindow popupWindow;
    /**
     * Paints the one-dp bottom line in dispatchDraw.
     */
    public final Paint dividerPaint = new Paint();

    public LiveMoreFunctionsPanel(CameraViewActivity activity, FrameLayout anchorLayout,
                                  FrameLayout qualityContainer) {
        super(activity);
        this.activity = activity;
        this.qualityContainer = qualityContainer;
        this.anchorLayout = anchorLayout;
        // These ids must exist in anchorLayout, since moreGroup, moreIcon and moreText are used
        // later without null checks.
        moreGroup = anchorLayout.findViewById(R.id.liveMoreGroup);
        moreIcon = anchorLayout.findViewById(R.id.liveMoreIcon);
        moreText = anchorLayout.findViewById(R.id.liveMoreText);
        dividerPaint.setColor(Color.rgb(232, 237, 242));
        setOrientation(VERTICAL);
        setPadding(dp(12), dp(8), dp(12), dp(12));
        setClickable(true);
        setElevation(dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners
        // are rounded.
        background.setCornerRadii(new float[]{dp(20), dp(20), dp(20), dp(20), 0, 0, 0, 0});
        setBackground(background);

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = createLabel(getContext(), getContext().getString(com.welveto.custom.R.string.live_more_functions));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextSize(16);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(dp(8), 0, dp(8), 0);
        header.addView(title, new LayoutParams(0, dp(40), 1));
        ImageView dismiss = new ImageView(activity);
        dismiss.setImageResource(R.drawable.ic_live_collapse);
        dismiss.setPadding(dp(12), dp(12), dp(12), dp(12));
        header.addView(dismiss, new LayoutParams(dp(48), dp(48)));
        header.setContentDescription(activity.getString(com.welveto.custom.R.string.live_more_functions));
        // The whole header, title included, closes the panel.
        header.setOnClickListener(this::onHeaderClick);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        LinearLayout mainRow = createButtonRow();
        addView(mainRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(76)));
        if (qualityContainer != null) {
            ((ViewGroup) qualityContainer.getParent()).removeView(qualityContainer);
            LinearLayout quality = new LinearLayout(activity);
            qualityGroup = quality;
            quality.setOrientation(VERTICAL);
            quality.setGravity(Gravity.CENTER);
            quality.addView(qualityContainer, new LayoutParams(LayoutParams.MATCH_PARENT, dp(36)));
            View label = createLabel(activity, activity.getString(com.welveto.custom.R.string.live_more_quality));
            // Tapping the label forwards to the quality control, but only while that control is
            // enabled.
            label.setOnClickListener(v -> {
                if (qualityContainer.isEnabled()) {
                    qualityContainer.performClick();
                }
            });
            quality.addView(label);
            mainRow.addView(quality, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        } else {
            qualityGroup = null;
        }
        // addItem wraps each action so the panel closes before the activity method runs.
        prePositionItem = addItem(mainRow, com.welveto.custom.R.string.bottom_sheet_pre_position,
                R.drawable.ic_live_preset, activity::openLivePrePosition);
        calibrationItem = addItem(mainRow, com.welveto.custom.R.string.txt_optimizatio_ptz,
                R.drawable.ic_live_calibration, activity::showPTZOptimization);

        callGroupRow = createButtonRow();
        addView(callGroupRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(60)));
        // Each id found is moved out of the bar into the second row; missing ids are skipped, so
        // the row holds between zero and three views.
        int[] callGroupIds = {R.id.callGroup, R.id.eagleCallGroup, R.id.closeCameraGroup};
        for (int id : callGroupIds) {
            View item = anchorLayout.findViewById(id);
            if (item != null) {
                ((ViewGroup) item.getParent()).removeView(item);
                callGroupRow.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
        // Not focusable; together with setOutsideTouchable(false), touches outside the panel do
        // not dismiss it, so it closes only through this class's handlers.
        popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resets the panel's visibility and the more button's tint whenever the popup is
        // dismissed.
        popupWindow.setOnDismissListener(this::onDismiss);
        moreGroup.setVisibility(VISIBLE);
        moreGroup.setContentDescription(activity.getString(com.welveto.custom.R.string.more));
        moreGroup.setOnClickListener(this::onMoreClick);
        // Starts disabled, which makes showPanel return early until a caller enables interaction.
        setInteractionEnabled(false);
    }

    public final void onHeaderClick(View v) {
        close();
    }

    public final void onMoreClick(View v) {
        if (popupWindow.isShowing()) {
            close();
        } else {
            showPanel();
        }
    }

    public final void showPanel() {
        // Skips showing when disabled, when the bar is hidden, when it is not attached to a
        // window, or when it has not been laid out yet, because the popup needs the bar's width
        // and position.
        if (!moreGroup.isEnabled() || !anchorLayout.isShown()
                || anchorLayout.getWindowToken() == null || anchorLayout.getWidth() == 0) {
            return;
        }
        // Item visibility is refreshed before measuring so the measured height leaves out hidden
        // items.
        activity.refreshLiveMoreQuality();
        refreshCapabilities();
        setVisibility(VISIBLE);
        // Exact bar width with unspecified height yields the panel's natural height.
        measure(MeasureSpec.makeMeasureSpec(anchorLayout.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        popupWindow.setWidth(anchorLayout.getWidth());
        popupWindow.setHeight(getMeasuredHeight());
        // A drop-down opens below the anchor; shifting it up by the bar height plus the panel
        // height puts the panel's bottom at the bar's top, e.g. bar 56 and panel 300 gives offset
        // -356.
        popupWindow.showAsDropDown(anchorLayout, 0, -anchorLayout.getHeight() - getMeasuredHeight(), Gravity.START);
        setSelectedState(true);
        TGLog.i("LiveMoreFunctionsPanel", "show height=" + getMeasuredHeight()
                + ", anchorHeight=" + anchorLayout.getHeight()
                + ", qualityVisible=" + (qualityGroup != null
                && qualityGroup.getVisibility() == VISIBLE));
    }

    public final void onDismiss() {
        setVisibility(GONE);
        setSelectedState(false);
    }

    public final View addItem(LinearLayout parent, int titleRes, int iconRes, Runnable action) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconRes);
        icon.setPadding(0, dp(6), 0, dp(6));
        item.addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, dp(36)));

        item.addView(createLabel(getContext(), getContext().getString(titleRes)));
        item.setOnClickListener(v -> {
            close();
            action.run();
        });
        parent.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return item;
    }

    public final LinearLayout createButtonRow() {
        LinearLayout row = new LinearLayout(getContext()) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Each column is one third of the inner width, overriding the weights, so one or
                // two visible items stay a third wide and packed to the start instead of
                // stretching; e.g. 360px with no padding gives 120px columns.
                int columnWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec)
                        - getPaddingLeft() - getPaddingRight()) / 3;
                for (int index = 0; index < getChildCount(); index++) {
                    LayoutParams params = (LayoutParams) getChildAt(index).getLayoutParams();
                    params.width = columnWidth;
                    params.weight = 0;
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.START);
        return row;
    }

    public static TextView createLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.rgb(14, 16, 18));
        label.setTextSize(12);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    private void setSelectedState(boolean selected) {
        moreGroup.setSelected(selected);
        // Blue while the panel is open, near-black otherwise.
        int color = selected ? Color.rgb(51, 143, 255) : Color.rgb(14, 16, 18);
        moreIcon.setColorFilter(color);
        moreText.setTextColor(color);
    }

    public void refreshCapabilities() {
        prePositionItem.setVisibility(activity.canShowLivePrePosition() ? VISIBLE : GONE);
        calibrationItem.setVisibility(activity.canShowLiveCalibration() ? VISIBLE : GONE);
        if (qualityGroup != null) {
            boolean hideQuality = activity.shouldHideQualityForCarRemote();
            qualityGroup.setVisibility(hideQuality ? GONE : VISIBLE);
            qualityContainer.setVisibility(hideQuality ? GONE : VISIBLE);
        }
        boolean hasCallAction = false;
        // The call row is shown only if at least one moved view is visible, so an empty row takes
        // no space.
        for (int index = 0; index < callGroupRow.getChildCount(); index++) {
            hasCallAction |= callGroupRow.getChildAt(index).getVisibility() == VISIBLE;
        }
        callGroupRow.setVisibility(hasCallAction ? VISIBLE : GONE);
        // When already open, the popup is re-measured and moved, because visibility changes alter
        // its height.
        if (popupWindow.isShowing()) {
            measure(MeasureSpec.makeMeasureSpec(anchorLayout.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            popupWindow.update(anchorLayout, 0, -anchorLayout.getHeight() - getMeasuredHeight(),
                    anchorLayout.getWidth(), getMeasuredHeight());
        }
    }

    public void setInteractionEnabled(boolean enabled) {
        moreGroup.setEnabled(enabled);
        moreGroup.setAlpha(enabled ? 1f : 0.3f);
        // Disabling also closes an open panel.
        if (!enabled) {
            close();
        }
    }

    public void close() {
        // dismiss does nothing when the popup is not showing, and the dismiss listener does not
        // fire then, so close also resets the state itself and may be called at any time.
        popupWindow.dismiss();
        setVisibility(GONE);
        setSelectedState(false);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the divider sits on top along the bottom edge.
        canvas.drawRect(0, getHeight() - dp(1), getWidth(), getHeight(), dividerPaint);
    }

    public final void closeAndRun(Runnable action, View ignoredView) {
        // Same order as item clicks: the panel closes before the action runs.
        close();
        action.run();
    }

    public final int dp(int dp) {
        // Rounds to whole pixels; at density 2.75, 12dp becomes 33px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
