/*
 * Tilts a card and spins and slides a picture in step with how far the device is turned, and
 * reports a click once the turn passes a configured limit. Attaching to a window registers an
 * orientation-sensor listener. After a few warm-up readings it captures a start azimuth and tilt,
 * then turns each later reading into a signed angle, clamps it and hands it to applyRotation,
 * which starts three 200 ms animators from their last values. Crossing the limit pauses sensing,
 * vibrates and posts a delayed message that fires the click. Regaining focus or visibility resets
 * the origin, and clearListener tears down the handler, sensor, animators and vibrator.
 */
package com.ja.adx.qiming.internal;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ja.adx.qiming.utils.DisplayUtil;

/**
 * 旋转摇一摇交互动画
 */
public class RotationShakeView extends BaseInteractionView {
    public RelativeLayout rotateLayout;
    public ImageView imageView;
    /**
     * When true, the expanded layout and the 102 dp offset are used; otherwise the collapsed
     * layout and 64 dp. The constructor fixes it before inflation.
     */
    public boolean useAltLayout = true;
    /**
     * 卡片容器旋转动画
     */
    public ObjectAnimator layoutRotateAnimator;
    /**
     * 图片水平位移动画
     */
    public ObjectAnimator imageTranslateAnimator;
    /**
     * 图片旋转动画
     */
    public ObjectAnimator imageRotateAnimator;

    /**
     * sensor 相关
     */
    public SensorManager sensorManager;
    public Sensor sensor;
    public SensorEventListener sensorListener; // 方向传感器监听。
    /**
     * While true, sensor readings are dropped. It is set on focus loss, on GONE and after a shake;
     * the focus and visibility callbacks clear it and then call resetState.
     */
    public boolean paused;

    public float lastAngle = 0;// 方位角偏移量
    /**
     * -361 is outside any real angle, so it marks that no origin has been captured yet.
     */
    public float angleX = -361;// 起始方位角
    public float angleY = -361;// 起始横滚角
    //配置项 默认 24度
    public double maxAngle = 0;// 摇一摇配置项, 最大摇摆角度
    /**
     * Counts warm-up events. Starting from 1, the listener skips readings until the count passes 3
     * while no origin exists, so three readings are dropped after each reset.
     */
    public int sampleCount = 1;

    public Vibrator vibrator;

    //图片水平偏移量(单位 dp)
    public int expandedOffset = 102;
    public int collapsedOffset = 64;
    /**
     * Image shift in dp at full tilt; the constructor replaces this default according to
     * useAltLayout.
     */
    public int currentOffset = expandedOffset;

    /**
     * Runs on the main looper so the click callback reaches the UI thread; message 2 is the one
     * onShakeDetected posts 100 ms after the limit is crossed.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (interactionListener != null) {
                        interactionListener.onClick(RotationShakeView.this, 5);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public boolean fullScreen;

    public RotationShakeView(Context context, boolean useAltLayout, boolean fullScreen, String jumpTipsText) {
        super(context, fullScreen);
        this.bottomMargin = 150;
        this.jumpTipsText = jumpTipsText;
        this.useAltLayout = useAltLayout;
        if (useAltLayout) {
            this.currentOffset = expandedOffset;
        } else {
            this.currentOffset = collapsedOffset;
        }
         this.fullScreen = fullScreen;
        // Inflation runs last so that useAltLayout and jumpTipsText are already set when the
        // layout is chosen and the tips text is built.
        inflateViews();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers on every attach; an existing listener object and sensor manager are reused
        // rather than rebuilt.
        registerSensor();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus only pauses. On return the origin is rebuilt, so the first reading after a
        // break is not compared against a stale start angle.
        if (!hasWindowFocus) {
            this.paused = true;
        } else if (this.paused) {
            this.paused = false;
            resetState();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE pauses; any other visibility, including INVISIBLE, resumes a paused view and
        // resets it.
        if (visibility == View.GONE) {
            this.paused = true;
        } else if (this.paused) {
            this.paused = false;
            resetState();
        }
    }

    @Override
    public void setConfigRaft(double raft) {
        // Scales the value so that 13 maps to 24 degrees; results outside 12 to 48 fall back to
        // 24. Example: raft 26 gives 48 and is kept, while raft 5 gives about 9.2 and becomes 24.
        double angle = raft / 13d * 24d;
        if (angle >= 12d && angle <= 48d) {
            this.maxAngle = angle;
        } else {
            this.maxAngle = 24d;
        }
    }

    @Override
    public void setShowActionBarUi(boolean showActionBarUi) {
        // onShown later sets bottomMargin to 90 whichever value is chosen here.
        if (showActionBarUi) {
            this.bottomMargin = 150;
        } else {
            this.bottomMargin = 130;
        }
    }

    /**
     * Returns 24 until setConfigRaft has stored a positive angle; after that call maxAngle is
     * always between 12 and 48.
     */
    private float getMaxAngle() {
        if (this.maxAngle > 0) {
            return (float) this.maxAngle;
        }
        return 24;
    }

    /**
     * The caller clamps angle to ±getMaxAngle(), so ratio stays at most 1. Example with max 24 and
     * angle=12: ratio=0.5, the container turns 6°, the image spins 180° and shifts half of
     * currentOffset dp.
     */
    private void applyRotation(float angle) {
        // 累计角度太小，不作动画
        if (Math.abs(angle) <= 0.8) {
            return;
        }

        // 当前偏转角度占最大角度的比例
        float ratio = Math.abs(angle) / getMaxAngle();
        // 偏转方向
        boolean dir = angle > 0;

        float degreesRotation = ratio * 12;// 容器旋转角度
        // dp2px converts the dp offset to pixels because TRANSLATION_X is in pixels.
        float degreesMargin = DisplayUtil.dp2px(currentOffset) * ratio;// 图片水平偏移量
        float degreesImage = 360 * ratio;// 图片旋转角度

        if (!dir) {
            degreesRotation = -degreesRotation;
            degreesMargin = -degreesMargin;
            degreesImage = -degreesImage;
        }

        // 图片容器动画
        float startDeg = 0.0f;
        // Each new animator starts from the previous one's last animated value, so a reading that
        // arrives mid-animation continues from where the view is instead of jumping back to 0.
        if (layoutRotateAnimator != null && layoutRotateAnimator.getAnimatedValue() instanceof Float) {
            startDeg = (float) layoutRotateAnimator.getAnimatedValue();
        }
        layoutRotateAnimator = ObjectAnimator.ofFloat(rotateLayout, View.ROTATION, startDeg, degreesRotation);
        layoutRotateAnimator.setInterpolator(new LinearInterpolator());
        layoutRotateAnimator.setDuration(200).start();
        // 图片动画
        float startMar = 0.0f;
        if (imageTranslateAnimator != null && imageTranslateAnimator.getAnimatedValue() instanceof Float) {
            startMar = (float) imageTranslateAnimator.getAnimatedValue();
        }
        imageTranslateAnimator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, startMar, degreesMargin);
        imageTranslateAnimator.setInterpolator(new LinearInterpolator());
        imageTranslateAnimator.setDuration(200).start();
        // 图片动画
        float startRot = 0.0f;
        if (imageRotateAnimator != null && imageRotateAnimator.getAnimatedValue() instanceof Float) {
            startRot = (float) imageRotateAnimator.getAnimatedValue();
        }
        imageRotateAnimator = ObjectAnimator.ofFloat(imageView, View.ROTATION, startRot, degreesImage);
        imageRotateAnimator.setInterpolator(new LinearInterpolator());
        imageRotateAnimator.setDuration(200).start();
    }

    /**
     * Clears the origin and warm-up count so the next readings capture a fresh start, then ends
     * the animators and snaps both views to neutral. rotateLayout and imageView must already be
     * inflated.
     */
    private void resetState() {
        this.lastAngle = 0;
        this.angleX = -361;
        this.angleY = -361;
        this.sampleCount = 1;
        onHidden();
        rotateLayout.setRotation(0);
        imageView.setRotation(0);
        imageView.setTranslationX(0);
    }

    /**
     * Sets paused first, so later readings are ignored until focus or visibility returns; the
     * click arrives 100 ms later through the handler. Vibration needs the VIBRATE permission and a
     * vibrator obtained in registerSensor. A null handler means clearListener has run, so nothing
     * happens.
     */
    public final void onShakeDetected(float x, float y, float z, long timestamp) {
        if (handler != null) {
            paused = true;
            handler.sendEmptyMessageDelayed(2, 100);
            ShakeRecorder.record(x, y, z, timestamp);
            if (getContext().checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED && vibrator != null && handler != null && paused) {
                vibrator.vibrate(new long[]{200, 300}, -1);
            }
        }
    }

    private void registerSensor() {
        // Captured once at registration, so every shake report carries the registration time, not
        // the time of the reading.
        final long timestamp = System.currentTimeMillis();
        if (sensorListener == null) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (paused) {
                        return;
                    }

                    // 前几次采样预热
                    if (sampleCount <= 3 && angleX == -361) {
                        sampleCount++;
                        return;
                    }

                    try {
                        // 获取三个方向值
                        float[] values = event.values;
                        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

                            float x = values[0];//方位角，绕Z轴旋转的角度。北为零，东为90度，南为180度，西为270度
                            float y = values[1];//倾角，绕X轴旋转的角度。平放为零，顶部对着天空为90度又回到零，底部对着天空则为-90°
                            float z = values[2];//倾角，绕Y轴旋转的角度。平放为零，向左转为-90°，向右转为90度又回到零
                            // An all-zero reading is skipped; it neither sets the origin nor
                            // animates.
                            if (x != 0 || y != 0 || z != 0) {
                                //动画检测
                                float limit = getMaxAngle();
                                // The first reading after warm-up only sets the origin, with
                                // azimuth in angleX and the Y-axis tilt z in angleY; no animation
                                // runs for it.
                                if (angleX == -361 && angleY == -361) {
                                    // 开始角度
                                    angleX = x;
                                    // Handles a start azimuth within limit of north, where
                                    // readings wrap between 0 and 360. Origin and all later
                                    // readings are shifted by 2 * limit. Example with limit
                                    // 24: start 10 gives origin 58; a later 350 becomes
                                    // (350+48)%360=38, so the delta is 20 instead of -340.
                                    if (x > 360 - limit || x < limit) {
                                        lastAngle = 2 * limit;
                                        angleX = (angleX + lastAngle) % 360;
                                    }
                                    angleY = z;
                                } else {
                                    //起始角度加过偏移量时，当前方位角同样加上偏移量
                                    if (lastAngle > 0) {
                                        x = (x + lastAngle) % 360;
                                    }

                                    // 取方位角差与横滚角差中绝对值较大者，方位角差取反
                                    float deltaX = angleX - x;
                                    float deltaZ = angleY - z;
                                    // A tie goes to deltaZ. The check below compares values, so if
                                    // deltaZ equals deltaX it is negated as well.
                                    float delta = Math.abs(deltaX) > Math.abs(deltaZ) ? deltaX : deltaZ;
                                    if (delta == deltaX) {
                                        delta = -delta;
                                    }
                                    // Example with limit 24: origin azimuth 100 and tilt 0,
                                    // reading azimuth 70 and tilt 5 give deltaX 30 and deltaZ -5.
                                    // Delta becomes -30, which exceeds 24, so applyRotation(-24)
                                    // runs and a shake is reported.
                                    float absDelta = Math.abs(delta);
                                    if (absDelta > limit) {
                                        if (delta > 0) {
                                            applyRotation(limit);
                                        } else {
                                            applyRotation(-limit);
                                        }
                                        //摇动到 角度的极值
                                        onShakeDetected(deltaX, y, deltaZ, timestamp);
                                    } else {
                                        applyRotation(delta);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception in one reading is printed and that reading dropped; the
                        // listener stays registered.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
        }

        // The sensor manager and vibrator are fetched once and reused. The vibrator is fetched
        // only when VIBRATE is granted, which onShakeDetected checks again.
        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }

        if (getContext().checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED && vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Uses the normal sampling rate and a maximum report latency of 50 000 microseconds, which
        // lets the system batch readings.
        this.sensorManager.registerListener(this.sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, 50 * 1000);
    }

    @Override
    public void onShown() {
        try {
            // Failures here are swallowed so that showing the view does not throw.
            this.bottomMargin = 90;

            if (interactionTipsView != null) {
                interactionTipsView.setTextSize(17);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onHidden() {
        // Ending a running animator jumps its view to the end value. The references are then
        // dropped, so the next applyRotation starts from 0 rather than from a stale animated
        // value.
        if (layoutRotateAnimator != null && layoutRotateAnimator.isRunning()) {
            layoutRotateAnimator.end();
        }
        if (imageTranslateAnimator != null && imageTranslateAnimator.isRunning()) {
            imageTranslateAnimator.end();
        }
        if (imageRotateAnimator != null && imageRotateAnimator.isRunning()) {
            imageRotateAnimator.end();
        }
        rotateLayout.clearAnimation();
        imageView.clearAnimation();
        layoutRotateAnimator = null;
        imageTranslateAnimator = null;
        imageRotateAnimator = null;
    }


    public void inflateViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (useAltLayout) {
            rootView = inflater.inflate(ShakeViewRes.expandedLayout, this, true);
        } else {
            rootView = inflater.inflate(ShakeViewRes.collapsedLayout, this, true);
        }

        rotateLayout = rootView.findViewById(ShakeViewRes.rotateLayout);
        imageView = rootView.findViewById(ShakeViewRes.imageView);

        setInteractionTips(formatText(5, 0, jumpTipsText, AdStrings.shakeTips));
    }

    @Override
    public void clearListener() {
        super.clearListener();

        // Pending messages are removed first so a queued click is not delivered. With the handler
        // null, onShakeDetected does nothing afterwards. A later registerSensor would build a new
        // listener and fetch the services again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener, sensor);
        }

        sensorManager = null;
        sensorListener = null;
        sensor = null;
        onHidden();

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
