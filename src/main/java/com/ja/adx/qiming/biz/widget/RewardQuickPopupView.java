/*
 * Shows a reward popup over the screen: it inflates a layout, fills it from a RewardInfo, and runs
 * a countdown that dismisses the popup unless the user taps the hot click area first. showReward
 * starts the flow once, and a tap on the hot area goes through onWatchResumed, which records the
 * start time and stops the auto-dismiss timer. The host must call refreshCountdown repeatedly
 * after that; once the elapsed time reaches the total, it notifies the listener and posts the
 * achieved state. The overlay consumes touches except those inside registered touch areas, whose
 * screen bounds are measured after layout.
 */
package com.ja.adx.qiming.biz.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.R;
import com.ja.adx.qiming.biz.widget.roundimage.RoundedImageView;
import com.ja.adx.qiming.internal.ImageLoadListener;
import com.ja.adx.qiming.internal.RewardViewIds;
import com.ja.adx.qiming.internal.SingleClickListener;
import com.ja.adx.qiming.utils.DisplayUtil;
import com.ja.adx.qiming.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class RewardQuickPopupView extends RelativeLayout {

    /**
     * Set by dismiss(); once true, refreshCountdown does nothing.
     */
    public boolean dismissed;
    /**
     * Created lazily by addTouchAreas; while it is null, the overlay consumes every touch.
     */
    public List<TouchArea> touchAreas;

    /**
     * Taken from RewardInfo's duration through an int cast in showReward.
     */
    public int totalTimeMs;
    public CountDownTimer countDownTimer;
    public CountdownListener countdownListener;

    public interface CountdownListener {
        void onCountdownEnd();
    }

    public RewardQuickPopupView(Context context) {
        super(context);
        initView(context);
    }

    public RewardQuickPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RewardQuickPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public View outsideView;
    public View closeView;
    public LinearLayout hotClickArea;
    public TextView heading;
    public TextView descText;
    public TextView actionText;
    public LinearLayout contentLayout;
    public ImageView checkIcon;
    public RoundedImageView coverImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView watchText;
    public TextView detailsText;

    public boolean started = false;
    /**
     * Stays 0 until the first onWatchResumed, so refreshCountdown ignores calls made before the
     * user taps the hot area.
     */
    public long startTime;

    /**
     * The layout is inflated without a parent and then added as this view's only child.
     * bindListeners must come after outsideView and closeView are found, because it calls methods
     * on both.
     */
    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(RewardViewIds.layout, null);
        outsideView = view.findViewById(RewardViewIds.outsideView);
        closeView = view.findViewById(RewardViewIds.closeView);
        actionText = view.findViewById(RewardViewIds.actionText);
        watchText = view.findViewById(RewardViewIds.watchText);
        detailsText = view.findViewById(RewardViewIds.detailsText);
        heading = view.findViewById(RewardViewIds.heading);
        descText = view.findViewById(RewardViewIds.descText);
        hotClickArea = view.findViewById(RewardViewIds.hotClickArea);
        contentLayout = view.findViewById(RewardViewIds.contentLayout);
        checkIcon = view.findViewById(RewardViewIds.checkIcon);
        coverImage = view.findViewById(RewardViewIds.coverImage);
        coverImage.setCornerRadius(DisplayUtil.dp2px(8));
        titleText = view.findViewById(RewardViewIds.titleText);
        subtitleText = view.findViewById(RewardViewIds.subtitleText);

        addView(view);
        bindListeners();
    }

    /**
     * The started flag makes any later call a no-op. For example, a duration of 15000 ms gives 15
     * seconds in the texts and an auto-dismiss timer of ceil(7.5) = 8 seconds, i.e. 8000 ms.
     */
    public void showReward(RewardInfo rewardInfo) {
        if (started) {
            return;
        }
        started = true;
        bindRewardInfo(rewardInfo);
        long showTotalTime = rewardInfo.getDuration();
        totalTimeMs = (int) showTotalTime;
        int showTotalTimeSec = getShowTotalTime();
        heading.setText(getFormattedString(R.string.qiming_reward_quick_title, showTotalTimeSec));
        descText.setText(getFormattedString(R.string.qiming_reward_quick_desc_click, showTotalTimeSec));
        // auto-cancel after half of the total time, rounded up to whole seconds
        final long showAutoCancelMed = (int) Math.ceil(showTotalTimeSec / 2.0) * 1000L;
        startCountDown(showAutoCancelMed);
    }

    /**
     * Rounds up, so 15001 ms counts as 16 seconds.
     */
    private int getShowTotalTime() {
        return (int) Math.ceil(totalTimeMs / 1000.0);
    }

    /**
     * Example: with totalTimeMs 15000 and 12400 ms elapsed, ceil(2.6) = 3 is shown. From 15000 ms
     * on, each call notifies the listener again, because nothing in this path sets a flag.
     */
    public void refreshCountdown() {
        if (dismissed || !started || startTime <= 0) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        long watchTime = nowTime - startTime;
        long remainSecond = (long) Math.ceil((totalTimeMs - watchTime) / 1000.0);
        if (remainSecond <= 0) {
            if (countdownListener != null) {
                countdownListener.onCountdownEnd();
            }
            checkAchieved();
        } else {
            heading.setText(getFormattedString(R.string.qiming_reward_quick_title, remainSecond));
        }
    }

    public View getHotClickArea() {
        return hotClickArea;
    }

    public void setPayListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * Replaces any click listener already on hotClickArea. onWatchResumed runs before the caller's
     * callback.
     */
    public void setQuickObtainListener(final SingleClickListener listener) {
        if (hotClickArea != null) {
            hotClickArea.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onWatchResumed();
                    if (listener != null) {
                        listener.onSingleClick(v);
                    }
                }
            });
        }
    }

    public final void dismiss() {
        dismissed = true;
        ViewUtil.removeSelfFromParent(this);
    }

    /**
     * Null views are skipped, and a view passed twice is added twice. Each area reads 0,0,0,0
     * until its posted measurement runs.
     */
    public void addTouchAreas(View... views) {
        if (views == null || views.length <= 0) {
            return;
        }
        if (touchAreas == null) {
            touchAreas = new ArrayList<>();
        }
        for (View view : views) {
            if (view != null) {
                touchAreas.add(new TouchArea(view));
            }
        }
    }

    public final void bindListeners() {
        // consume touches on the overlay unless they fall inside a registered touch area
        outsideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All areas are checked without breaking early. Returning true consumes the event,
                // so touches outside the areas do not reach the views beneath.
                boolean inTouchArea = false;
                if (touchAreas != null) {
                    for (TouchArea touchArea : touchAreas) {
                        if ((touchArea != null) && touchArea.contains(event.getRawX(), event.getRawY())) {
                            inTouchArea = true;
                        }
                    }
                }
                return !inTouchArea;
            }
        });
        closeView.setOnClickListener(v -> onCloseClick(v));
    }

    public final void onCloseClick(View v) {
        dismiss();
    }

    /**
     * startTime is set only on the first tap, so later taps do not restart the timing. Once the
     * achieved text is showing, the texts and the timer are left unchanged.
     */
    public void onWatchResumed() {
        if (!started) {
            return;
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (isAchieved()) {
            return;
        }
        descText.setText(getFormattedString(R.string.qiming_reward_quick_desc_continue, getShowTotalTime()));
        cancelCountDown();
        actionText.setVisibility(GONE);
        watchText.setText(getFormattedString(R.string.qiming_reward_watch, 0));
    }

    /**
     * Compares the reward_achieve string, formatted with an empty argument, against the heading's
     * current text.
     */
    public final boolean isAchieved() {
        String achieveTitle = getFormattedString(R.string.qiming_reward_achieve, "");
        return achieveTitle.contentEquals(heading.getText());
    }

    /**
     * Posting defers showAchievedState until contentLayout has been laid out, so its getY() holds
     * a real position.
     */
    public void checkAchieved() {
        if (isAchieved()) {
            return;
        }
        contentLayout.post(() -> showAchievedState());
    }

    /**
     * Rounds up to whole seconds: 7500 ms gives "00:08" and 65000 ms gives "01:05".
     */
    public final String formatTime(long millis) {
        long totalSeconds = (long) Math.ceil(millis / 1000.0);
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The old timer is cancelled first, so only one timer updates actionText. It ticks once per
     * second and dismisses the popup when it finishes.
     */
    public final void startCountDown(long millisInFuture) {
        cancelCountDown();
        countDownTimer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                actionText.setText(getFormattedString(R.string.qiming_reward_quick_auto_cancel, formatTime(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }

    public final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Places the check icon at 80% of contentLayout's Y position; for Y = 200 the top margin
     * becomes 160. The cast requires the icon's parent to supply margin layout params.
     */
    public final void showAchievedState() {
        ((ViewGroup.MarginLayoutParams) checkIcon.getLayoutParams()).topMargin = (int) (contentLayout.getY() * 0.8f);
        checkIcon.setVisibility(VISIBLE);
        heading.setText(R.string.qiming_reward_achieve);
        heading.setTextSize(26);
        heading.setPadding(0, DisplayUtil.dp2px(22), 0, 0);
        descText.setText(getFormattedString(R.string.qiming_reward_pre_pay, getShowTotalTime()));
        detailsText.setText(R.string.qiming_reward_details);
        closeView.setVisibility(GONE);
    }

    /**
     * The subtitle is passed to the SDK image loader as the cover image source. If the load fails,
     * a default drawable is shown. An empty subtitle skips loading, leaving the cover as the
     * layout set it. desc fills subtitleText.
     */
    public final void bindRewardInfo(RewardInfo rewardInfo) {
        if (!TextUtils.isEmpty(rewardInfo.getSubtitle())) {
            QiMingADXSDK.getInstance().getImageLoader().loadImage(getContext(), rewardInfo.getSubtitle(), coverImage, new ImageLoadListener() {
                @Override
                public void onError() {
                    coverImage.setImageResource(R.drawable.qiming_ad_default_image);
                }
            });
        }
        titleText.setText(rewardInfo.getTitle());
        subtitleText.setText(rewardInfo.getDesc());
    }

    /**
     * Returns an empty string when there is no context; otherwise it formats the resource with the
     * single argument.
     */
    public final String getFormattedString(int format, Object args) {
        if (getContext() == null) {
            return "";
        }
        return getContext().getString(format, args);
    }

    /**
     * A rectangle in screen coordinates, compared against the raw event coordinates, with all four
     * edges inclusive.
     */
    public static class TouchArea {
        int left;
        int top;
        int right;
        int bottom;

        public TouchArea(View view) {
            if (view != null) {
                view.post(() -> updateBounds(view));
            }
        }

        public boolean contains(float x, float y) {
            return x >= left && x <= right && y >= top && y <= bottom;
        }

        /**
         * Example: a view at screen position (40, 100) with size 200x80 gives right 240 and bottom
         * 180. The bounds are measured only once, from the post in the constructor.
         */
        public final void updateBounds(View view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            left = location[0];
            top = location[1];
            right = left + view.getWidth();
            bottom = top + view.getHeight();
        }
    }

    /**
     * Holds the popup's content and its duration in milliseconds; each setter returns this so
     * calls can be chained after create().
     */
    public static class RewardInfo {
        String title;
        String subtitle;
        String desc;
        long duration;

        public static RewardInfo create() {
            return new RewardInfo();
        }

        public String getDesc() {
            return desc;
        }

        public RewardInfo setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public long getDuration() {
            return duration;
        }

        public RewardInfo setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public RewardInfo setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public RewardInfo setDesc(String desc) {
            this.desc = desc;
            return this;
        }
    }
}
