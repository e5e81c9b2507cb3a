/*
 * Shows a swipe hint: an arrow loops along a path matched by a dotted line, beside a tips text,
 * and touches are turned into click callbacks. The constructor sets the width, type and tips, then
 * initViews inflates the layout, attaches the touch listener, starts the endless animator, places
 * the tips and sizes the container. onTouch tracks one gesture in touchValues. A rightward move
 * past slideThreshold marks a slide, which is reported on lift as onClick with 2 posted to the
 * main thread. A short press inside the view reports onClick with 0 or is forwarded to clickView.
 * Window visibility pauses and resumes the arrow, and clearListener tears down the animator,
 * handler and stored touches.
 */
package com.ja.adx.qiming.internal;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ja.adx.qiming.biz.widget.interaction.slideanimalview.DottedLineView;
import com.ja.adx.qiming.utils.DisplayUtil;

import java.util.HashMap;

public class SlideGuideView extends BaseInteractionView implements View.OnTouchListener {
    /**
     * Minimum rightward distance in pixels from the down point for a move to count as a slide.
     */
    protected static final float slideThreshold = Dimens.slideDistance;
    public View slideRoot;

    public FrameLayout container;
    public ImageView arrowIcon;
    public View clickView;
    public DottedLineView dottedLine;
    public TextView tipsText;
    /**
     * True between startAnimation and stopAnimation, so repeated visibility callbacks don't resume
     * or pause twice.
     */
    public boolean animating;
    public Handler handler = new Handler(Looper.getMainLooper());
    public ValueAnimator animator;
    public String tips;
    public int tipsY;
    /**
     * setSlideType keeps this at 22 or 23; 23 bends the arrow's path downward by typeOffset, while
     * 22 keeps it flat.
     */
    public int slideType = 23;
    public int typeOffset;
    public int slideWidth;
    public boolean slideTriggered;
    public long slideDowntime;
    /**
     * Path points in container pixels: (lineLeft,dotTop) is the start, (lineCenter,lineBottom) the
     * middle and (lineRight,lineOffset) the end. Both dottedLine and the animator's evaluator use
     * them.
     */
    public int lineLeft, dotTop, lineCenter, lineBottom, lineRight, lineOffset;
    /**
     * When set, touches are read from this view instead of the guide itself, so event x and y are
     * relative to it.
     */
    public View touchTarget;
    public SlideConfig config;

    public SlideGuideView(Context context, int coordinate, int slideType, int tipsColor, int tipsY, View touchTarget, boolean showTips, SlideConfig config, String jumpTipsText) {
        super(context, showTips);
        // config is set first so slideWidth includes the config paddings.
        this.config = config;
        setCoordinate(coordinate);
        setSlideType(slideType);
        this.tips = formatText(2, 22, jumpTipsText, tipsColor);
        setInteractionTips(this.tips);
        this.tipsY = tipsY;
        this.touchTarget = touchTarget;
        this.jumpTipsText = jumpTipsText;
        // initViews comes last because it reads tips, tipsY, touchTarget, typeOffset and
        // slideWidth, all set above.
        initViews();
    }

    private void setCoordinate(int coordinate) {
        if (config != null) {
            // Example: coordinate 300 with paddings 20 and 20 gives slideWidth 340.
            this.slideWidth = coordinate + config.getLeftPadding() + config.getRightPadding();
        } else {
            this.slideWidth = coordinate;
        }
    }

    public final boolean shouldDisallowParent() {
        return true;
    }

    private void handleSlide(float dpY, float upY) {
        // A vertical drift of more than 80 px either way, without a qualifying horizontal slide,
        // hands the gesture back to the parent so it can scroll.
        if ((dpY - upY) > 80) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if ((upY - dpY) > 80) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Holds the current gesture's down coordinates as boxed floats under the keys downX and downY,
     * for later move and up events to read.
     */
    HashMap touchValues = new HashMap();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before any touch listener, so the parent is told not to intercept from the very
        // first event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (shouldDisallowParent()) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSlideDowntime(System.currentTimeMillis());
                float dpX = event.getX();
                float dpY = event.getY();
                touchValues.put("downX", dpX);
                touchValues.put("downY", dpY);
                if (shouldDisallowParent()) {
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dpX = (float) touchValues.get("downX");
                dpY = (float) touchValues.get("downY");
                float upX = event.getX();
                float upY = event.getY();
                // slideTriggered follows the latest move only: moving right past the threshold
                // sets it, and moving back under it clears it again.
                if ((slideType == 22 || slideType == 23) && upX - dpX > slideThreshold) {
                    slideTriggered = true;
                } else {
                    handleSlide(dpY, upY);
                    slideTriggered = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The down time is recorded on every lift, for taps and slides alike.
                ShakeRecorder.recordDownTime(getSlideDowntime());
                if (getParent() == null)
                    return true;
                getParent().requestDisallowInterceptTouchEvent(false);
                dpX = (float) touchValues.get("downX");
                dpY = (float) touchValues.get("downY");
                // A tap allows up to 10 px on each axis, inclusive.
                if (Math.abs(dpX - event.getX()) <= 10 && Math.abs(dpY - event.getY()) <= 10) {
                    // slideRoot is this view, so the tap is checked against its bounds on
                    // screen. A tap outside those bounds falls through and counts as a slide.
                    int[] loc = new int[2];
                    if (slideRoot != null) {
                        slideRoot.getLocationOnScreen(loc);
                    }
                    if (slideRoot != null && event.getRawX() >= loc[0] &&
                            event.getRawX() <= loc[0] + slideRoot.getWidth() && event.getRawY() >= loc[1]
                            && event.getRawY() <= loc[1] + slideRoot.getHeight()) {
                        // A set clickView receives the tap in place of the listener.
                        if (clickView != null) {
                            TouchDispatcher.dispatchClick((int) dpX, (int) dpY, (int) event.getX(), (int) event.getY(), clickView, true);
                        } else {
                            if (interactionListener != null) {
                                interactionListener.onClick(this, 0);
                            }
                        }
                        return true;
                    }
                    slideTriggered = true;
                }
                if (slideTriggered && interactionListener != null) {
                    // Posted rather than called directly, so the callback runs after this touch
                    // event returns; the listener is checked again since it may be cleared before
                    // the post runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (interactionListener != null) {
                                interactionListener.onClick(SlideGuideView.this, 2);
                            }
                        }
                    });
                }
                // Clears the slide flag and the stored coordinates so they can't carry into the
                // next gesture.
                slideTriggered = false;
                touchValues.clear();
                break;
        }
        return true;
    }


    public long getSlideDowntime() {
        return slideDowntime;
    }


    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE stops the arrow; VISIBLE and INVISIBLE both restart it once a width is known.
        if (visibility == View.GONE) {
            stopAnimation();
        } else {
            if (slideWidth > 0) {
                startAnimation();
            }
        }
    }

    public void setClickView(View clickView) {
        this.clickView = clickView;
    }

    public void setSlideDowntime(long slideDowntime) {
        this.slideDowntime = slideDowntime;
    }

    /**
     * Has the same effect as attachTouch: the listener goes on touchTarget when one is given,
     * otherwise on this view.
     */
    public void setSlideTouchListener(View touchTarget) {
        if (touchTarget != null) {
            touchTarget.setOnTouchListener(this);
        } else {
            setOnTouchListener(this);
        }
    }

    /**
     * 滑动类型：仅支持 23 和 22，其余按 22 处理
     */
    public void setSlideType(int type) {
        // Example: 5 becomes 22, and updateTypeOffset then sets the path's middle offset to match.
        slideType = type == 23 || type == 22 ? type : 22;
        updateTypeOffset();
    }

    public void setTipsColor(String color) {
        if (tipsText != null) {
            tipsText.setTextColor(Color.parseColor(color));
        }
    }

    public final void updateTypeOffset() {
        if (slideType == 23) {
            // Extra pixels added to the middle point's y, which pulls the arrow's path down in the
            // middle.
            typeOffset = 70;
        } else {
            typeOffset = 0;
        }
    }

    private void layoutViews() {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = slideWidth;
        if (config != null) {
            // Height comes from the config, or else from tipsY plus the tips' measured height.
            // updateTipsPosition runs first, so a zero tipsY has already been replaced by its
            // default.
            params.height = config.getTopPadding() + config.getContentHeight();
        } else {
            tipsText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            params.height = tipsY + tipsText.getMeasuredHeight();
        }
        container.setLayoutParams(params);
        View boundView = slideRoot.findViewById(ResIds.slideBound);
        ViewGroup.LayoutParams boundParams = boundView.getLayoutParams();
        if (config != null && config.isShowBound()) {
            // Example: a container 340 wide with inset 10 gives a bound 320 wide and as tall as
            // the container. Without showBound, the bound view is left as inflated.
            boundParams.width = params.width - config.getBoundInset() * 2;
            boundParams.height = params.height;
            boundView.setLayoutParams(boundParams);
            boundView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void clearListener() {
        // Afterwards touchValues and handler are null, and onTouch reads both, so touches must
        // already be detached with detachTouch.
        pauseAnimation();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        updateListener = null;
        if (touchValues != null) {
            touchValues.clear();
            touchValues = null;
        }
        if (dottedLine != null) {
            dottedLine.release();
            dottedLine = null;
        }
        if (handler != null) {
            // Drops any pending slide callback posted by onTouch.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void detachTouch() {
        if (touchTarget != null) {
            touchTarget.setOnTouchListener(null);
        } else {
            setOnTouchListener(null);
        }
    }

    public void initViews() {
        // With attachToRoot true, inflate returns this view itself, so slideRoot is this view.
        slideRoot = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ResIds.slideLayout, this, true);
        container = slideRoot.findViewById(ResIds.slideContainer);
        arrowIcon = slideRoot.findViewById(ResIds.slideArrow);
        if (config != null) {
            // The cast requires the arrow's parent in the inflated layout to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) arrowIcon.getLayoutParams();
            layoutParams.width = config.getArrowWidth();
            layoutParams.height = config.getArrowHeight();
            arrowIcon.setLayoutParams(layoutParams);
        }
        dottedLine = slideRoot.findViewById(ResIds.slideDottedLine);
        tipsText = slideRoot.findViewById(ResIds.slideTips);
        // A default hint is shown when no tips text was given.
        tipsText.setText(TextUtils.isEmpty(tips) ? "滑动了解更多" : tips);
        if (tipsEnabled) {
            tipsText.setVisibility(VISIBLE);
        } else {
            tipsText.setVisibility(GONE);
        }
        setSlideTouchListener(touchTarget);
        // The order matters: initAnimation needs slideType and slideWidth, updateTipsPosition
        // resolves tipsY, and layoutViews uses that tipsY for the container height.
        initAnimation();
        updateTipsPosition();
        layoutViews();
    }

    public void startAnimation() {
        if (animating) {
            return;
        }
        if (arrowIcon != null) {
            arrowIcon.setVisibility(VISIBLE);
        }
        // Resumes the animator that initAnimation already started, so this mostly undoes an
        // earlier pause; the arrow moves from construction on.
        resumeAnimation();
        animating = true;
    }

    public void initAnimation() {
        if (config != null) {
            lineLeft = config.getLeftPadding();
            dotTop = config.getTopPadding();
            lineRight = slideWidth - config.getRightPadding();
            lineOffset = config.getTopPadding();
            // Example with slideWidth 340, side paddings 20 and 20, top padding 10 and type 23:
            // the points are (20,10), (170,80) and (320,10).
            lineCenter = (lineRight - lineLeft) / 2 + lineLeft;
            lineBottom = typeOffset + config.getTopPadding();
        } else {
            // Without a config, lineLeft, dotTop and lineOffset stay at their default 0, so type
            // 23 with width 400 gives (0,0), (200,70) and (400,0).
            lineRight = slideWidth;
            lineCenter = slideWidth / 2;
            lineBottom = typeOffset;
        }
        if (dottedLine != null) {
            dottedLine.setPoints(slideType, lineLeft, dotTop, lineCenter, lineBottom, lineRight, lineOffset);
        }
        // The animator is built only once; a repeat call just recomputes the points, which the
        // evaluator reads on each frame.
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setDuration(1500);
            // A single placeholder value; the evaluator ignores the start and end values and
            // builds positions from the path fields.
            animator.setObjectValues(new PointF(0, 0));
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(updateListener);
            animator.setEvaluator(new TypeEvaluator() {

                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    // With a config, all three points shift left by offsetX and down by offsetY,
                    // moving the arrow relative to the dotted line.
                    if (config == null) {
                        return com.ja.adx.qiming.internal.BezierEvaluator.evaluate(fraction, new PointF(lineLeft, dotTop), new PointF(lineCenter, lineBottom), new PointF(lineRight, lineOffset));
                    } else {
                        return com.ja.adx.qiming.internal.BezierEvaluator.evaluate(fraction, new PointF(lineLeft - config.getOffsetX(), dotTop + config.getOffsetY()), new PointF(lineCenter - config.getOffsetX(), lineBottom + config.getOffsetY()), new PointF(lineRight - config.getOffsetX(), lineOffset + config.getOffsetY()));
                    }
                }
            });
            animator.start();
        }

    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time the
     * constructor reaches initAnimation.
     */
    public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Places the arrow's top-left corner at each evaluated point.
            if (arrowIcon != null) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                arrowIcon.setX(pointF.x);
                arrowIcon.setY(pointF.y);
            }
        }
    };

    public void updateTipsPosition() {
        if (tipsText != null) {
            if (slideType == 23) {
                // Zero means unset: it becomes 30 dp for type 23 or 18 dp for type 22, plus the
                // top padding when a config is present. Any other value is kept.
                if (tipsY == 0) {
                    tipsY = DisplayUtil.dp2px(30) + (config != null ? config.getTopPadding() : 0);
                }
            } else if (slideType == 22) {
                if (tipsY == 0) {
                    tipsY = DisplayUtil.dp2px(18) + (config != null ? config.getTopPadding() : 0);
                }
            }
            tipsText.setY(tipsY);
        }
    }

    public void resumeAnimation() {
        // Exceptions from resume are swallowed silently, unlike in pauseAnimation, which prints
        // them.
        try {
            if (animator != null) {
                animator.resume();
            }
        } catch (Exception e) {
        }
    }

    public void stopAnimation() {
        if (!animating) {
            return;
        }
        pauseAnimation();
        animating = false;
    }

    public void pauseAnimation() {
        try {
            if (animator != null) {
                animator.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the listener again after detachTouch, on the same view that setSlideTouchListener
     * chose.
     */
    public void attachTouch() {
        if (touchTarget != null) {
            touchTarget.setOnTouchListener(this);
        } else {
            setOnTouchListener(this);
        }
    }


}
