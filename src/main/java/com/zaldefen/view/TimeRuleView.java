/*
 * Draws a vertical 24-hour time ruler and lets the user drag, fling and pinch it to pick a time.
 * Later times are drawn higher, with 24:00 topmost and 00:00 lowest, and recorded time parts
 * appear as colored bars on an axis. The scroll position is held in mCurrentDistance, which is how
 * far 24:00 sits above the mMarginTop marker line. mTimeOffset is the same position in seconds
 * counted down from 24:00, and the public time is 86400 minus it. Touch input and the Scroller
 * move mCurrentDistance; notifyTimeChanged clamps it, turns it back into mTimeOffset and reports
 * onScrolled while moving or onTimeChanged once settled. Pinching picks one index into
 * scaleLevels, TIME_STEP_LEVELS and LABEL_INTERVALS, so those arrays must stay equal in length and
 * in step.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.DateUtil;
import com.tg.appcommon.android.TGLog;

import java.util.List;

public class TimeRuleView extends View {


    public static final String TAG = "TimeRuleView";

    // -----------------------
    // 常量
    // -----------------------
    public static final float SPEED_SLOW_THRESHOLD = 160f;
    /**
     * With the slow threshold above, these are bounds in dp per second for the smoothed drag speed
     * in computeSpeedFactor. At or below the slow one, a drag moves the ruler by SLOW_SCALE_FACTOR
     * of the finger motion; at or above this one, by the full motion.
     */
    public static final float SPEED_FAST_THRESHOLD = 720f;
    public static final float SLOW_SCALE_FACTOR = 0.5f;
    /**
     * Fling speed in dp per second that isFastVelocity requires; it only decides flings when
     * normal flinging is off and fastFlingEnabled is on.
     */
    public static final float FAST_FLING_VELOCITY_DP = 900f;
    public Context mContext;

    // -----------------------
    // 数据模型
    // -----------------------
    @IntRange(from = 0, to = 86400)
    public volatile int mTimeOffset;
    /**
     * Set to the manual value when a drag is released without a fling and in computeScroll's
     * fallback branch; isFromAuto compares against the auto value.
     */
    public volatile String mTimeSetFrom = TIME_SET_FROM_AUTO;

    public static final String TIME_SET_FROM_AUTO = "time_set_from_auto";
    public static final String TIME_SET_FROM_MANUL = "time_set_from_manual";
    /**
     * Time parts in seconds of the day; drawTimeParts and isCarEvent walk it from the last element
     * and tolerate it shrinking while they read it.
     */
    public List<TimePart> mTimeParts;
    // -----------------------
    // 尺子 -> 时间文字
    // -----------------------
    public static final int MAX_TIME_VALUE = 24 * 3600;

    // -----------------------
    // view相关的properties
    // -----------------------
    public int mViewWidth;
    public int mViewHeight;
    /**
     * The y coordinate of the marker line, where the time at mCurrentDistance is drawn; onMeasure
     * re-reads it from resources.
     */
    public int mMarginTop;
    // -----------------------
    // 绘图
    // -----------------------
    public Paint mLinePaint;//表示时间轴的line
    public Paint mPartPaint;//表示时间段和刻度的paint
    public TextPaint mTextPaint;//标尺文字的paint
    // -----------------------
    // 颜色
    // -----------------------
    public int mBgColor;//背景色
    /**
     * Each portrait/landscape pair below feeds a current value that onConfigurationChanged swaps;
     * drawing reads only the current values.
     */
    public   int   porTraitGradationColor;
    public   int   currentGradationColor;
    public   int   landscapeGradationColor;
    public   int   portraitPartColor;
    public   int   landscapePartColor;
    public   int   currentPartColor;
    public   int   landscapeIndicatorColor;
    public   int   portraitIndicatorColor;
    public   int   currentIndicatorColor;
    // -----------------------
    // 尺子
    // -----------------------
    public   float partHeight;// 定义时间段的高度
    /**
     * The x of the axis bar and the part bars; tick marks end 10 px to its left, and labels are
     * centered in the space left of the hour ticks.
     */
    public   float partLeft;
    public   float gradationWidth;
    public   float secondLen;
    public   float minuteLen;
    public   float hourLen;

    /**
     * 表示时分秒标尺的文字颜色
     */
    public  int   gradationTextColor;
    public  int   landscapeGradationTextColor;
    public  int   textColor;

    /**
     * 显示的标尺文字的字体大小
     */
    public  float gradationTextSize;
    // -----------------------
    // 系统值
    // -----------------------
    /**
     * 有效移动距离
     */
    public  final int    touchSlop;
    /**
     * 最小滑动速度
     */
    public  final int    minFlingVelocity;
    /**
     * 最大滑动速度
     */
    public  final int    maxFlingVelocity;
    // -----------------------
    // 状态
    // -----------------------
    public  boolean isMoved;
    public  boolean   isFlinging = false;
    public  boolean   isScaling;
    public  boolean   flingEnabled = true;
    public  boolean fastFlingEnabled;
    /**
     * Y of the pointer at ACTION_DOWN, moved to the remaining pointer on ACTION_POINTER_UP; used
     * for the touch-slop test and to ignore a gesture that ends where it began.
     */
    public  int initialY;
    /**
     * Y of the previous event, updated at the end of every onTouchEvent call, so each ACTION_MOVE
     * applies only the step since the last event.
     */
    public  int lastY;
    // -----------------------
    // Scale相关
    // -----------------------
    public  float[] scaleLevels = new float[]{
            6.0f, 3.6f, 1.8f, 1.5f, 0.8f, 0.4f, 0.25f, 0.125f, 0.07f, 0.04f, 0.03f, 0.025f, 0.02f, 0.015f//定义了缩放比例
    };

    /**
     * Zoom factor over pixelsPerSecond, clamped between the last and first entries of scaleLevels
     * (0.015 to 6.0). scaleLevels is descending, and findScaleIndex maps scale to the index i with
     * scaleLevels[i] <= scale < scaleLevels[i-1].
     */
    public  float scale = 1.0f;
    /**
     * Index shared by scaleLevels, TIME_STEP_LEVELS and LABEL_INTERVALS; only onScale changes it.
     */
    public  int scaleIndex = 5;
    /**
     * Pixels per second at scale 1, fixed in the constructor from 12 dp per minute.
     */
    public  final float pixelsPerSecond;
    /**
     * Distance between two tick marks on screen, which after any pinch is scale * pixelsPerSecond
     * * tickSeconds; before that it is pixelsPerSecond * 60, matching the initial 60-second tick.
     * Positions are converted with pixelsPerTick / tickSeconds, so both must change together.
     */
    public  float pixelsPerTick;
    /**
     * Seconds between time labels for each scale index. Each entry is a multiple of the tick step
     * at the same index, so the drawing loop, which visits only multiples of the tick step,
     * reaches every label.
     */
    public static int[] LABEL_INTERVALS = new int[]{60, 60, 120, 240, 300,
            10 * 60,
            20 * 60,
            30 * 60,
            1 * 3600,
            2 * 3600,
            3 * 3600,
            4 * 3600,
            5 * 3600,
            6 * 3600,
    };
    /**
     * Seconds between tick marks; it starts at 60 and onScale replaces it from TIME_STEP_LEVELS.
     */
    public int tickSeconds = TIME_STEP_LEVELS[5];
    public  ScaleGestureDetector scaleDetector;
    public VelocityTracker velocityTracker;
    public Scroller scroller;
    /**
     * Scroll position in pixels. Larger values mean earlier times, and notifyTimeChanged keeps it
     * between 0 and the pixel length of the whole day.
     */
    public float   mCurrentDistance;
    public static final String KEY_NORMAL = "normal";
    public static final String TYPE_BODY = "body";
    public static final String TYPE_SOUND = "sound";
    public static final String TYPE_MOTION = "motion";
    public static final String TYPE_TIMELAPSE = "timelapse";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_TRIP_END = "trip_end";
    /**
     * Bar color for parts whose eventType is the normal key.
     */
    public static final int NORMAL_COLOR = Color.parseColor("#3BBEFF");
    /**
     * Tick step in seconds for each scale index; every entry divides 86400, so the drawing loop
     * lands exactly on 00:00.
     */
    public static final int[] TIME_STEP_LEVELS = new int[]{10, 10, 10, 10, 60, 60, 5 * 60, 5 * 60, 15 * 60, 15 * 60, 15 * 60, 15 * 60, 15 * 60, 15 * 60};
    /**
     * Half the label height from ascent to descent, used to place labels vertically against their
     * tick.
     */
    public final float textHalfHeight;
    /**
     * Half the width of a "00:00" label, used to center labels horizontally.
     */
    public final float timeTextHalfWidth;
    /**
     * Exponential moving average of drag speed in dp per second; zero means no sample yet, so the
     * next sample seeds it.
     */
    public float smoothedSpeed;
    /**
     * Event time in milliseconds of the previous touch sample, used for the speed estimate.
     */
    public long lastEventTime;
    public boolean adaptiveDragEnabled;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read first because initPaints uses partHeight, the colors and the text
        // size; the text paint must also exist before the label sizes are measured below.
        initAttributes(context, attrs);
        initPaints(context);
        setupScaleDetector(context);
        timeTextHalfWidth = mTextPaint.measureText("00:00") * 0.5f;
        textHalfHeight = (-mTextPaint.ascent() + mTextPaint.descent()) / 2;
        // dpToPx returns an int, so the value is truncated before dividing: at density 3 it is 36
        // px, giving 0.6 px per second.
        float perTime = dpToPx(12) / 60f;
        //每分钟有12dp
        pixelsPerSecond = perTime;
        pixelsPerTick = pixelsPerSecond * 60;
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Places the ruler at the offset read from attributes; tickSeconds already holds 60 from
        // its field initializer, so distance = offset / 60 * pixelsPerTick.
        updateDistanceFromTime();
    }

    /**
     * 根据constructor中传进来的attrs 初始化相关属性
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // Fallback values used when the layout does not set the matching attribute.
        int defaultGradationColor = Color.parseColor("#BAD3EC");
        int defaultLandscapeGradationColor = Color.parseColor("#0D0E10");
        int defaultPartColor = Color.parseColor("#5C6268");
        int defaultLandscapePartColor = Color.parseColor("#0D2F4C");
        int defaultPartHeight = dpToPx(20);
        int defaultPartLeft = dpToPx(50);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeRuleView);
        mBgColor = typedArray.getColor(R.styleable.TimeRuleView_bgColor, Color.parseColor("#EEEEEE"));
        porTraitGradationColor = typedArray.getColor(R.styleable.TimeRuleView_gradationColor, defaultGradationColor);
        landscapeGradationColor = typedArray.getColor(R.styleable.TimeRuleView_landscapeGradationColor, defaultLandscapeGradationColor);
        // Portrait colors stay active until onConfigurationChanged reports landscape.
        currentGradationColor = porTraitGradationColor;
        partHeight = typedArray.getDimension(R.styleable.TimeRuleView_trv_partHeight, defaultPartHeight);
        partLeft = typedArray.getDimension(R.styleable.TimeRuleView_trv_partLeft, defaultPartLeft);
        portraitPartColor = typedArray.getColor(R.styleable.TimeRuleView_trv_partColor, defaultPartColor);
        landscapePartColor =
                typedArray.getColor(R.styleable.TimeRuleView_trv_landscapePartColor, defaultLandscapePartColor);
        currentPartColor = portraitPartColor;
        gradationWidth = typedArray.getDimension(R.styleable.TimeRuleView_trv_gradationWidth, 2F);
        secondLen = typedArray.getDimension(R.styleable.TimeRuleView_trv_secondLen, dpToPx(3));
        minuteLen = typedArray.getDimension(R.styleable.TimeRuleView_trv_minuteLen, dpToPx(5));
        hourLen = typedArray.getDimension(R.styleable.TimeRuleView_trv_hourLen, dpToPx(10));
        gradationTextColor = typedArray.getColor(R.styleable.TimeRuleView_trv_gradationTextColor, Color.GRAY);
        landscapeGradationTextColor =
                typedArray.getColor(R.styleable.TimeRuleView_trv_landscapeGradationTextColor, Color.GRAY);
        textColor = gradationTextColor;
        gradationTextSize = typedArray.getDimension(R.styleable.TimeRuleView_trv_gradationTextSize, spToPx(12));
        // The attribute is stored as the offset from 24:00, not as a time of day.
        mTimeOffset = typedArray.getInt(R.styleable.TimeRuleView_trv_currentTime, 0);
        portraitIndicatorColor = currentIndicatorColor =
                typedArray.getColor(R.styleable.TimeRuleView_indicatorLineColor, Color.parseColor("#FE753E"));
        landscapeIndicatorColor = typedArray.getColor(R.styleable.TimeRuleView_landscapeIndicatorLineColor,
                Color.parseColor("#2D9CFC"));
        // The TypedArray must be recycled once all values are read.
        typedArray.recycle();
    }

    /**
     * 初始化绘制所需的paint
     */
    public final void initPaints(Context context) {
        mPartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The axis bar is drawn as a vertical line, so this stroke width of partHeight is the
        // bar's thickness.
        mLinePaint.setStrokeWidth(partHeight);
        mLinePaint.setColor(currentGradationColor);
        mContext = context;
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(gradationTextSize);
        mTextPaint.setColor(textColor);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(spToPx(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);//设置文字颜色
        // Drives the fling animation; computeScroll reads its position on each frame.
        scroller = new Scroller(context);
        mMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.time_rule_margin_top);
    }

    /**
     * 支持缩放 双指控制时间轴的快慢
     */
    public final void setupScaleDetector(Context context) {
        // The detector gets events only when onTouchEvent sees more than one pointer.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float scaleFactor = detector.getScaleFactor();
                float maxScale = scaleLevels[0];
                float minScale = scaleLevels[scaleLevels.length - 1];
                TGLog.d("onScale:mScale" + minScale + ", maxScale = " + maxScale + ", scaleFactor= " + scaleFactor);

                // A pinch outward at the largest scale, or inward at the smallest, is consumed
                // without change.
                if ((scaleFactor > 1 && scale >= maxScale) || (scaleFactor < 1 && scale <= minScale)) {
                    return true;
                }
                scale *= scaleFactor;
                // Keeps scale inside the table range even if one large factor overshoots it.
                scale = Math.max(minScale, Math.min(maxScale, scale));
                scaleIndex = findScaleIndex(scale);

                tickSeconds = TIME_STEP_LEVELS[scaleIndex];
                // Example: a scale of 1.1 falls at index 4 (0.8 <= 1.1 < 1.5), so tickSeconds
                // becomes 60; at 0.6 px per second, pixelsPerTick is 1.1 * 0.6 * 60 = 39.6.
                pixelsPerTick = scale * pixelsPerSecond * tickSeconds;

                // Recomputed from the stored offset so the same time stays at the marker line
                // while the zoom changes.
                mCurrentDistance = (float) mTimeOffset / tickSeconds * pixelsPerTick;
                float maxDistance = (float) MAX_TIME_VALUE / tickSeconds * pixelsPerTick;
                TGLog.d("onScale:mCurrentDistance" + mCurrentDistance);
                // Clamped to the day's pixel length at the new scale.
                mCurrentDistance = Math.min(maxDistance, Math.max(0, mCurrentDistance));
                TGLog.d("onScale:mScale" + scale + ", mCurrentDistance = " + mCurrentDistance + ", maxDistance = " + maxDistance);

                invalidate();
                return true;//消费触碰事件
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                isScaling = true;
                return true;//告诉scaleDetector，我开始处理了。如果不消费，则他不知道启动和结束时间
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;
            }
        });
    }
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Any Throwable while drawing is caught and dropped, so a frame that fails part way shows
        // only what was drawn before the failure.
        try{
            canvas.drawColor(mBgColor);//画出背景色
            drawGradations(canvas);//画出尺子
            drawTimeParts(canvas);//画出时间段
        }catch (Throwable tage){
           //nothing to do
        }

    }

    /**
     * view.layout()之前走
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // When the parent gives only an upper bound, as with wrap_content, the width is fixed at
        // 60 dp; the height always takes the spec size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            mViewWidth = (int) dpToPx(60);
        }
        // Re-read here so that a resource change after a configuration change moves the marker
        // line.
        mMarginTop = mContext.getResources().getDimensionPixelOffset(R.dimen.time_rule_margin_top);
        setMeasuredDimension(mViewWidth, mViewHeight);//重新控制自己的大小
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When the listener forbids scrolling, every touch is consumed and nothing moves.
        if (mTimeChangedListener != null && !mTimeChangedListener.canScrolled()) {
            return true;
        }
        int y;
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        y = (int) event.getY();
        // The scale detector sees events only while at least two pointers are down; single-finger
        // drags are handled below.
        if (event.getPointerCount() > 1) {
            //如果有两个触摸点，则交给SacleDector控制
            scaleDetector.onTouchEvent(event);
        }

        // The tracker is created lazily and released on ACTION_UP or cancel, so each gesture gets
        // its own tracker.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                TGLog.d("ACTION_DOWN:" + scroller.isFinished() + ", mIsFlinging:" + isFlinging);
                // A new touch resets the drag state and the speed average. It also stops a running
                // fling, which reports the position it reached.
                isMoved = false;
                initialY = y;
                lastEventTime = event.getEventTime();
                smoothedSpeed = 0F;
                stopFling();
                break;
            case MotionEvent.ACTION_MOVE:
                TGLog.d("ACTION_MOVE isScaling" + isScaling);
                // While pinching, moves are ignored so that the two gestures do not both move the
                // ruler.
                if (isScaling) {
                    break;
                }
                int dy = y - lastY;
                if (!isMoved) {
                    // Until the finger passes the touch slop, lastY follows the finger, so the
                    // distance covered inside the slop is not applied once movement starts.
                    if (Math.abs(y - initialY) > touchSlop) {
                        isMoved = true;
                    } else {
                        lastY = y;
                        break;
                    }
                }
                float speedFactor = computeSpeedFactor(dy, event.getEventTime());
                // Dragging down (positive dy) lowers the distance and brings later times to the
                // marker. The factor slows only slow drags, and only when adaptive drag is on.
                mCurrentDistance -= dy * speedFactor;
                TGLog.d("ACTION_UP AmInitialY - y" + (initialY - y) + ", dy = " + dy);
                // notifyTimeChanged with false does the clamping, the offset update, the
                // onScrolled callback and the redraw.
                if (initialY - y != 0) {
                    notifyTimeChanged(false);
                }

                break;
            case MotionEvent.ACTION_UP:
                TGLog.d("ACTION_UP ACTION_UP isScaling" + isScaling);
                // A gesture that was a pinch, never passed the slop, or ended at its start y only
                // releases the tracker: no fling and no callback.
                if (isScaling || !isMoved || initialY - y == 0) {
                    recycleVelocityTracker();
                    break;
                }
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int yVelocity = (int) velocityTracker.getYVelocity();


                // Pixel length of the full day at the current scale, used as the upper bound of
                // the fling.
                int maxDistance = (int) ((float) MAX_TIME_VALUE / tickSeconds * pixelsPerTick);
                float modifyDistance = Math.min(maxDistance, Math.max(0, mCurrentDistance));
                TGLog.d("MIN_VELOCITY" + minFlingVelocity + ", MAX_VELOCITY = " + maxFlingVelocity +", distance = " + Math.abs(maxDistance - mCurrentDistance) + ", modifyDistance =" + modifyDistance);
                // With flinging on, any velocity at or above the system minimum starts a fling.
                // With it off, only a fast fling starts one, and only when fastFlingEnabled is
                // set. The clamped position must also be at least minFlingVelocity pixels from the
                // upper bound.
                if ((flingEnabled ? Math.abs(yVelocity) >= minFlingVelocity : fastFlingEnabled && isFastVelocity(yVelocity)) && Math.abs(maxDistance - modifyDistance) >= minFlingVelocity) {
                    isFlinging = true;
                    TGLog.d("maxDistance：" + maxDistance + ", yVelocity = " + yVelocity + ", mCurrentDistance = " + mCurrentDistance);
                    // The velocity is negated because a downward swipe must lower the distance, as
                    // in ACTION_MOVE. The scroller stops at 0 and maxDistance, and computeScroll
                    // applies its positions.
                    scroller.fling(0, (int) mCurrentDistance, 0, -yVelocity, 0, 0, 0, maxDistance);
                    invalidate();
                } else {
                    isFlinging = false;
                    // Without a fling the drag result is final: it is marked as user-set and
                    // reported through onTimeChanged.
                    setCurTimeFrom(TIME_SET_FROM_MANUL);
                    notifyTimeChanged(true);//非isFlinging，所以传入true
                }

                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                TGLog.d("ACTION_CANCEL");
                cancelUserInteraction();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isScaling = false;
                // Moves the reference to the pointer that stays down: pointer 1 when pointer 0
                // leaves, otherwise pointer 0.
                initialY = (int) event.getY(index == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                TGLog.d("ACTION_POINTER_DOWN:" + scroller.isFinished() + ", mIsFlinging:" + isFlinging);
                // A second finger turns the gesture into a pinch and drops any pending drag and
                // fling state.
                isScaling = true;
                isMoved = false;
                isFlinging = false;
                break;
            default:
                break;
        }
        lastY = y;
        return true;
    }

    /**
     * 滚动到时间点
     */
    public void scrolltoTime(@IntRange(from = 0, to = 86400) int time) {
        // Converts the time of day into the offset from 24:00; for example, time 3600 gives offset
        // 82800.
        this.mTimeOffset = 86400 - time;
        // The ruler jumps without animation; pixelsPerTick / tickSeconds is pixels per second at
        // the current scale.
        mCurrentDistance = pixelsPerTick / tickSeconds * mTimeOffset;
        postInvalidate();
        // The listener receives the passed time as given, without the clamping that
        // notifyTimeChanged applies.
        if (mTimeChangedListener != null && mTimeChangedListener.canScrolled()) {
            TGLog.d("scrolltoTime = " + time);
            mTimeChangedListener.onTimeChanged(time);
        }
    }

    public void setAdaptiveDragEnabled(boolean enabled) {
        adaptiveDragEnabled = enabled;
        // Clears the previous sample so the next move starts a fresh speed average.
        lastEventTime = 0L;
        smoothedSpeed = 0F;
    }

    /**
     * Stops any fling and resets the gesture flags without notifying the listener, unlike
     * stopFling.
     */
    public void cancelUserInteraction() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        isFlinging = false;
        isMoved = false;
        isScaling = false;
        recycleVelocityTracker();
    }

    @Override
    public void computeScroll() {
//if true, fling or some other operation is still in progress
        TGLog.d("computeScroll : ");
        // Runs during each draw. While flinging, computeScrollOffset advances the scroller and its
        // y becomes the distance. notifyTimeChanged then invalidates, which schedules the next
        // frame and the next call.
        if (isFlinging && scroller.computeScrollOffset()) {
            TGLog.d("computeScroll : , mScroller.isFinished() = " + scroller.isFinished());
            mCurrentDistance = scroller.getCurrY();
            //已经滑动完
            boolean finished = scroller.isFinished();
            // The last frame of the fling reports onTimeChanged; earlier frames report onScrolled.
            isFlinging = !finished;
            notifyTimeChanged(finished);
        } else {
            // The scroller finished between frames while the flag was still set, so the fling is
            // closed as a manual selection.
            if (isFlinging) {
                isFlinging = false;
                setCurTimeFrom(TIME_SET_FROM_MANUL);
                notifyTimeChanged(true);
            }
        }
    }

    public void setFlingEnabled(boolean fling) {
        flingEnabled = fling;
        // Turning flinging off also stops a fling that is already running.
        if(!fling){
            stopFling();
        }
    }

    public void setFastFlingEnabled(boolean enabled) {
        fastFlingEnabled = enabled;
        // A running fling is stopped only when neither kind of fling remains allowed.
        if (!enabled && !flingEnabled) {
            stopFling();
        }
    }

    /**
     * 滚动到目标时间点
     * @param time @IntRange(from = 0, to = MAX_TIME_VALUE)
     * @param isFling 为true时通知时间变化
     */
    public void setCurrentTime(@IntRange(from = 0, to = MAX_TIME_VALUE) int time, boolean isFling) {
        //time return 86400 - getCurrentTime(), 定位到time时间，需要转换
        this.mTimeOffset = 86400 - time;
        // Target distance at the current scale. Example: time 82800 gives offset 3600, which is
        // 2160 px at 0.6 px per second and scale 1.
        float distance = pixelsPerTick / tickSeconds * this.mTimeOffset;
        int dy = (int) (distance - mCurrentDistance);
        // The scroller is started from the old distance to the new one only when it is idle;
        // mCurrentDistance itself is set at once below.
        if (scroller.isFinished()) {
            scroller.startScroll(scroller.getCurrX(), (int) mCurrentDistance, 0, dy);
        }
        mCurrentDistance = distance;
        postInvalidate();
        // The listener hears the new time, clamped, through onTimeChanged only when isFling is
        // true.
        if (isFling) {
            notifyTimeChanged(true);
        }
    }

    public boolean isFlinging() {
        return isFlinging;
    }

    /**
     * 获取当前倒过来的时间
     */
    public int getCurrentTime() {
        //倒序逻辑
        return 86400 - mTimeOffset;
    }

    public void setCurTimeFrom(String setFrom) {
        mTimeSetFrom = setFrom;
    }
    public boolean isFromAuto() {
        // Compares by value, so a null mTimeSetFrom counts as not auto.
        return TIME_SET_FROM_AUTO.equals(mTimeSetFrom);
    }

    public boolean isCarEvent(int time) {
        boolean isCarEvent = false;
        if (mTimeParts != null && !mTimeParts.isEmpty()) {
            // Walks from the end and re-checks the size on each step, skipping an index that has
            // gone if the list shrinks; the first trip-end part found ends the search.
            for (int i = mTimeParts.size() - 1; i >= 0; i--) {
                if (i < mTimeParts.size()) {
                    try {
                        TimePart timePart = mTimeParts.get(i);
                        // Both ends are inclusive, in seconds of the day.
                        if (timePart != null && timePart.startTime <= time && time <= timePart.endTime) {
                            if (TextUtils.equals(timePart.eventType, TYPE_TRIP_END)) {
                                isCarEvent = true;
                                break;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        }
        return isCarEvent;
    }

    /**
     * Takes an orientation value, not a Configuration. Landscape selects the landscape colors; any
     * other value selects the portrait ones.
     */
    public void onConfigurationChanged(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentGradationColor = landscapeGradationColor;
            currentPartColor = landscapePartColor;
            currentIndicatorColor = landscapeIndicatorColor;
            textColor = landscapeGradationTextColor;
        } else {
            //竖屏
            if (currentIndicatorColor != portraitIndicatorColor) {
                currentIndicatorColor = portraitIndicatorColor;
            }
            currentGradationColor = porTraitGradationColor;
            currentPartColor = portraitPartColor;
            textColor = gradationTextColor;
        }
        // The part paint ends with the part color because the second set wins. drawGradations and
        // drawTimeParts set their own colors each frame, so only the line paint's color carries
        // over from here.
        mPartPaint.setColor(currentGradationColor);
        mLinePaint.setColor(currentGradationColor);
        mPartPaint.setColor(currentPartColor);
    }

    /**
     * Receives times of day in seconds, derived in notifyTimeChanged or passed through directly by
     * scrolltoTime.
     */
    public interface OnTimeChangedListener {
        /**
         * ACTION_UP的时候回调
         *
         * @param time 如 15 * 3600
         */
        void onTimeChanged(@IntRange(from = 0, to = MAX_TIME_VALUE) int time);

        /**
         * 滑动的时候回调，fling，scroolBy等操作的时候回调
         * @param time 如 15 * 3600
         */
        void onScrolled(@IntRange(from = 0, to = MAX_TIME_VALUE) int time);

        /**
         * Checked at the start of every touch and before any callback; returning false freezes the
         * ruler and silences notifyTimeChanged.
         */
        boolean canScrolled();
    }
    /**
     * One recorded span; startTime and endTime are seconds of the day, and eventType picks its bar
     * color in drawTimeParts.
     */
    public static class TimePart {
        public int startTime;
        public int endTime;
        public String eventType;
        public String ossId;
        public int eventTime;

        @Override
        public boolean equals(Object obj) {
            // Two parts are equal when their start and end match; eventType, ossId and eventTime
            // are not compared.
            TimePart other = (TimePart) obj;
            if (other != null) {
                return startTime == other.startTime && endTime == other.endTime;
            }
            return false;
        }

        @Override
        public String toString() {
            return "TimePart{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", eventType='" + eventType + '\'' +
                    ", ossId='" + ossId + '\'' +
                    ", eventTime=" + eventTime +
                    '}';
        }
    }


    public OnTimeChangedListener mTimeChangedListener;

    public void setOnTimeChangedListener(OnTimeChangedListener changedListener) {
        this.mTimeChangedListener = changedListener;
    }

    /**
     * 设置时间段集合
     */
    public void setTimePartList(List<TimePart> timeParts) {
        // The list reference is kept as passed, so later changes to that list show on the next
        // draw.
        mTimeParts = timeParts;
        postInvalidate();
    }

    /**
     * 停止滑动，然后通知time change
     */
    public final void stopFling() {
        // Only a running scroller is stopped; if it was a fling, the position it reached becomes
        // the final time through onTimeChanged.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            if (isFlinging) {
                isFlinging = false;
                mCurrentDistance = scroller.getCurrY();
                notifyTimeChanged(true);
            }
        }
    }



    /**
     * 画标尺的刻度和时间文字
     */
    public final void drawGradations(Canvas canvas) {
        // save/restore undoes the translation by partHeight, and the start value of top subtracts
        // it again, so the 24:00 tick lands at mMarginTop - mCurrentDistance.
        canvas.save();
        //标尺的画笔
        canvas.translate(0, partHeight);
        mPartPaint.setColor(currentGradationColor);
        mTextPaint.setColor(textColor);
        mPartPaint.setStrokeWidth(gradationWidth);
        float top = mMarginTop - mCurrentDistance - partHeight;
        int seconds = MAX_TIME_VALUE;
        // Labels are spaced by the interval tied to the current scale index.
        int labelInterval = LABEL_INTERVALS[scaleIndex];
        // Ticks end 10 px left of the axis bar and grow leftward.
        final float left = partLeft - 10;
        while (seconds >= 0) {//手机屏幕最底下对应的是00：00，屏幕最顶部对应的是24:00
            // Hour ticks are the longest, then minute ticks, then all others.
            if (seconds % 3600 == 0) {
                canvas.drawLine(left - hourLen, top, left, top, mPartPaint);
            } else if (seconds % 60 == 0) {
                canvas.drawLine(left - minuteLen, top, left, top, mPartPaint);
            } else {
                canvas.drawLine(left - secondLen, top, left, top, mPartPaint);
            }
            if (seconds % labelInterval == 0) {
                // Label text comes from DateUtil.formatTimeHHmm given seconds, and its x centers
                // the label in the space left of the hour ticks.
                canvas.drawText(DateUtil.formatTimeHHmm(seconds), (partLeft - hourLen) / 2f - timeTextHalfWidth,
                        top + textHalfHeight / 2f, mTextPaint);
            }
            // Each step moves one tick down. The loop covers the whole day whether visible or not,
            // for example 8641 ticks at a 10-second step.
            seconds -= tickSeconds;
            top += pixelsPerTick;
        }
        canvas.restore();
    }

    public final void drawTimeParts(Canvas canvas) {
        mPartPaint.setColor(currentPartColor);
        mPartPaint.setStrokeWidth(partHeight);
        // Pixels per second at the current scale; this local hides the field of the same name,
        // which holds the unscaled value.
        float pixelsPerSecond = pixelsPerTick / (float) tickSeconds;
        //画时间轴
        float partLeftInternal = partLeft;
        // The axis bar spans the full view height and is drawn with mLinePaint.
        canvas.drawLine(partLeftInternal, 0, partLeftInternal, mViewHeight, mLinePaint);
        final String eventType = TYPE_BODY;
        if (mTimeParts != null && !this.mTimeParts.isEmpty()) {
            for (int i = this.mTimeParts.size() - 1; i >= 0; i--) {
                TimePart timePart = null;
                if (i < mTimeParts.size()) {
                    try {
                        timePart = mTimeParts.get(i);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                if (timePart == null) {
                    continue;
                }
                // Colors by eventType. Any nonempty type without its own branch gets the indicator
                // color, and a null or empty type gets the part color.
                if (TextUtils.equals(timePart.eventType, KEY_NORMAL)) {
                    mPartPaint.setColor(NORMAL_COLOR);
                } else if (TextUtils.equals(timePart.eventType, eventType)) {
                    mPartPaint.setColor(currentIndicatorColor);
                } else if (TextUtils.equals(timePart.eventType, TYPE_SOUND)) {
                    mPartPaint.setColor(currentIndicatorColor);
                } else if (TextUtils.equals(timePart.eventType, TYPE_MOTION)) {
                    mPartPaint.setColor(currentIndicatorColor);
                } else if (TextUtils.equals(timePart.eventType, TYPE_TRIP_END)) {
                    mPartPaint.setColor(Color.parseColor("#FBDC43"));//代表行车拍摄
                } else if (TextUtils.equals(timePart.eventType, TYPE_OTHER)) {
                    mPartPaint.setColor(currentIndicatorColor);
                } else if (TextUtils.equals(timePart.eventType, TYPE_TIMELAPSE)) {
                    mPartPaint.setColor(currentPartColor);
                } else if (TextUtils.equals(timePart.eventType, "car_found")) {
                    mPartPaint.setColor(Color.parseColor("#FE753E"));

                } else if (!TextUtils.isEmpty(timePart.eventType)) {
                    mPartPaint.setColor(currentIndicatorColor);
                } else {
                    mPartPaint.setColor(currentPartColor);
                }
                //倒序逻辑
                if (mTimeParts.get(i) != null) {
                    // Bars run from the end time (upper y) to the start time (lower y), using the
                    // same mapping as the ticks: y = mMarginTop - mCurrentDistance + (86400 - t) *
                    // pixels per second.
                    float per = mMarginTop - mCurrentDistance + (86400 - mTimeParts.get(i).endTime) * pixelsPerSecond;
                    float y2 = mMarginTop - mCurrentDistance;
                    canvas.drawLine(partLeftInternal, per, partLeftInternal,
                            (86400 - mTimeParts.get(i).startTime) * pixelsPerSecond + y2, mPartPaint);
                }
            }
        }
    }

    public final void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    public final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public final float computeSpeedFactor(int dy, long eventTime) {
        long deltaTime = eventTime - lastEventTime;
        lastEventTime = eventTime;
        // Returns 1, meaning no slowing, when adaptive drag is off, the time gap is not positive,
        // or the step is zero; lastEventTime is updated in every case.
        if (!adaptiveDragEnabled || deltaTime <= 0 || dy == 0) {
            return 1F;
        }
        float density = Math.max(1F, getResources().getDisplayMetrics().density);
        // Speed in dp per second; for example, a 30 px step over 10 ms at density 3 is 1000 dp/s.
        float speed = Math.abs(dy) * 1000F / deltaTime / density;
        // Moves 35% of the way from the old average toward the new sample on each event.
        smoothedSpeed = smoothedSpeed == 0F ? speed : smoothedSpeed + (speed - smoothedSpeed) * 0.35F;
        if (smoothedSpeed <= SPEED_SLOW_THRESHOLD) {
            return SLOW_SCALE_FACTOR;
        }
        if (smoothedSpeed >= SPEED_FAST_THRESHOLD) {
            return 1F;
        }
        // Linear between the thresholds: a smoothed 440 dp/s gives a ratio of 0.5 and a factor of
        // 0.75.
        float ratio = (smoothedSpeed - SPEED_SLOW_THRESHOLD) / (SPEED_FAST_THRESHOLD - SPEED_SLOW_THRESHOLD);
        return SLOW_SCALE_FACTOR + ratio * (1F - SLOW_SCALE_FACTOR);
    }

    public final boolean isFastVelocity(int yVelocity) {
        float density = Math.max(1F, getResources().getDisplayMetrics().density);
        // Densities below 1 are treated as 1. At density 3, 2700 px/s is exactly 900 dp/s and
        // counts as fast.
        return Math.abs(yVelocity) / density >= FAST_FLING_VELOCITY_DP;
    }

    public final void updateDistanceFromTime() {
        // Inverse of the offset formula in notifyTimeChanged.
        mCurrentDistance = (float) mTimeOffset / tickSeconds * pixelsPerTick;
    }

    public final void notifyTimeChanged(boolean isChanged) {
        TGLog.d("isChanged isChanged " + isChanged);
        // Without a listener that allows scrolling, nothing here is clamped, converted, reported
        // or redrawn.
        if (mTimeChangedListener != null && mTimeChangedListener.canScrolled()) {
            float maxDistance = (float) MAX_TIME_VALUE / tickSeconds * pixelsPerTick;
            mCurrentDistance = Math.min(maxDistance, Math.max(0, mCurrentDistance));
            //正序-》反序
            mTimeOffset = (int) (mCurrentDistance / pixelsPerTick * tickSeconds);//内部使用
            int time = 86400 - mTimeOffset;//外部使用
            if (time >= 0) {
                TGLog.d("PlayBackFragment computeTime " + time + " " + (isChanged ? "isChanged" : ""));
                if (mTimeChangedListener != null) {
                    // True for settled positions (end of a drag or fling, stopFling,
                    // setCurrentTime) and false for intermediate ones.
                    if (isChanged) {
                        mTimeChangedListener.onTimeChanged(time);
                    } else {
                        mTimeChangedListener.onScrolled(time);
                    }
                }
                invalidate();
            }
        }
    }

    /**
     * Binary search over the descending scaleLevels for the index i with scaleLevels[i] <= scale <
     * scaleLevels[i-1]. Values at or above the first level give 0, and values below the last level
     * give the last index.
     */
    public final int findScaleIndex(float scale) {
        int l = 0, r = scaleLevels.length - 1;
        int m = r >> 1;
        // Stops when the range closes or m reaches 0, the only index without a left neighbour.
        while (l < r && m != 0) {
            if (scale >= scaleLevels[m] && scale < scaleLevels[m - 1]) return m;
            if (scale >= scaleLevels[m - 1]) {
                r = m;
            } else {
                l = m + 1;
            }
            m = (l + r) >> 1;
        }
        // Example: a scale of 1.0 checks index 6, then 3, 5 and 4, where 0.8 <= 1.0 < 1.5, and
        // returns 4.
        return m;
    }

    public final int spToPx(float sp) {
        // Both converters truncate toward zero when casting to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
