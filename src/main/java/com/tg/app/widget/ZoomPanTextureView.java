/*
 * Shows video on a TextureView, fits it to the frame's aspect ratio, and lets the user pinch-zoom
 * and pan it. At zoom 1, one-finger swipes become PTZ commands, and the view can clip itself to a
 * rounded outline. onTouchEvent feeds each event to a ScaleGestureDetector and a
 * GestureDetectorCompat. Their inner listeners change the shared zoom and pan fields, or call the
 * PTZ and zoom listeners. setVideoSize works out the fitted content size and fitZoom, and each
 * zoom or pan change runs clampPan and then updateTransform, which builds the Matrix passed to
 * setTransform. analogZoom applies a separate displayZoom scale, directly or animated, and
 * initialize must run first because it creates both detectors and loads the corner settings.
 */
package com.tg.app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;

import com.alibaba.fastjson.JSON;
import com.zaldefen.view.PtzView;
import com.tg.app.R;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.appcommon.android.TGLog;

public class ZoomPanTextureView extends SafeBitmapTextureView {
    /**
     * Radius in pixels that the outline provider reads each time it computes the outline.
     */
    public float cornerRadius;
    public boolean cornerRadiusEnabled;

    /**
     * Multiplied by the display density in initialize to give the pixel radius.
     */
    public static final float DEFAULT_RADIUS_DP = 10.0F;
    public static final String TAG = "getEventDirection";

    public boolean gestureScaling;
    /**
     * Ratio of fitted content size to view size on each axis, set by setVideoSize; a 16:9 video in
     * a 1080x1080 view gives contentHeight 607 and fitZoom (1, about 0.562).
     */
    public PointF fitZoom = new PointF(1.0f, 1.0f);
    /**
     * Size in pixels of the fitted video area inside this view; getMaxPan and updateTransform both
     * read it.
     */
    public int contentWidth, contentHeight;
    /**
     * Offset in pixels added after scaling; clampPan keeps each axis within plus or minus the
     * value from getMaxPan.
     */
    public PointF pan = new PointF(0f, 0f);
    /**
     * Only onScale clamps this to minZoom..maxZoom; setZoom and setZoomPan store whatever they are
     * given.
     */
    public float zoom = 1f;
    public float minZoom = 1f;
    public float maxZoom = 4f;
    /**
     * Parent size cached by getParentView on measure and in setVideoSize; both are 0 until the
     * parent has been measured.
     */
    public int parentWidth, parentHeight;
    public PtzView.OnPtzControlTouchListener ptzListener;
    public OnZoomViewListener zoomListener;

    /**
     * Raw screen coordinates of the previous touch event, updated only while zoom is exactly 1.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Set from outside through setSendPTZCmd; on release it selects a stop command rather than a
     * short command.
     */
    public boolean sendPtzCmd = false;
    /**
     * -1 means no swipe direction recorded yet; onScroll sets it and a release or cancel resets
     * it.
     */
    public int ptzDirection = -1;
    public boolean dragEnabled = false;
    public boolean scaleEnabled = true;

    /**
     * Both detectors are created in initialize and receive events only through onTouchEvent.
     */
    public GestureDetectorCompat gestureDetector;
    public ScaleGestureDetector scaleDetector;

    /**
     * Target scale from the last analogZoom call, kept apart from zoom; updateTransform multiplies
     * by it only when it is above 1.
     */
    public float displayZoom = 1f;
    /**
     * Last animator started by analogZoom; a running one is cancelled before a new one starts.
     */
    public ValueAnimator zoomAnimator;

    /**
     * Angle in degrees; computeSwipeDirection splits the 0 to 180 range at 45 and 135.
     */
    public final float swipeAngleThreshold = 45;
    /**
     * When true, setVideoSize reapplies the current zoom and pan to the new content size instead
     * of resetting to zoom 1 and pan 0.
     */
    public boolean preserveZoomOnVideoSize;

    public ZoomPanTextureView(Context context) {
        super(context);
        initialize(context, null); // Pass null for default initialization
    }

    public ZoomPanTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs); // Pass attrs to check custom XML properties
    }

    public ZoomPanTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs); // Pass attrs
    }

    /**
     * Half of how far the zoomed content overflows the view on each axis, rounded and never below
     * 0. Content 1080 wide at zoom 2 in a 1080-wide view gives (2160 - 1080) / 2 = 540, so pan.x
     * is kept within -540 to 540.
     */
    private PointF getMaxPan() {
        int width = getWidth();
        int height = getHeight();

        PointF maxPan = new PointF(
                Math.max(Math.round((contentWidth * zoom - width) / 2), 0),
                Math.max(Math.round((contentHeight * zoom - height) / 2), 0)
        );
        return maxPan;
    }

    private void getParentView() {
        ViewGroup vg = (ViewGroup) getParent();

        // When the view is detached, getParent returns null and the cached parent size keeps its
        // last value.
        if (vg != null) {
            parentWidth = vg.getWidth();
            parentHeight = vg.getHeight();
        }
    }

    /**
     * Handles one-finger gestures: taps are passed to zoomListener, and scrolls either pan the
     * zoomed image or drive PTZ.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // Handle touch events here
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only notifies the listener, with argument 0; zoom itself is not changed here.
            if (zoomListener != null) {
                zoomListener.onDoubleClick(0);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the previous position minus the new one, so subtracting
            // them moves the pan with the finger. Scrolling at a zoom below 1 does nothing.
            if (e2.getPointerCount() == 1) {
                if (zoom > 1f) {
                    setPan(pan.x - distanceX, pan.y - distanceY);
                    return true;
                } else if (zoom == 1f && ptzListener != null) {
                    // Classified from the gesture start e1 to the current event. While
                    // ptzDirection is -1, whatever comes back, -1 included, is stored and sent as
                    // a long command. A later change of direction stops the running command before
                    // starting the new one.
                    int direction = getSwipeDirection(ZoomPanTextureView.this, e1, e2);
                    if (ptzDirection == -1) {
                        ptzDirection = direction;
                        ptzListener.onLongCmd(ptzDirection);
                    } else if (direction != ptzDirection) {
                        ptzDirection = direction;
                        ptzListener.onStopCmd();
                        ptzListener.onLongCmd(ptzDirection);
                    }
                }
            }
            // The scroll is reported as unhandled even after it panned or sent PTZ commands;
            // onTouchEvent returns true regardless.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (zoomListener != null) {
                // onSingleTapConfirmed fires only after the double-tap timeout has passed, so a
                // double tap never also reports a single click.
                zoomListener.onSingleClick(false);
            }
            return super.onSingleTapConfirmed(e);
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 当尺寸变化且需要圆角时，更新Outline
        if (cornerRadiusEnabled && cornerRadius > 0) {
            // A zero size is skipped because the outline provider cannot build a rounded rectangle
            // from it.
            if (w > 0 && h > 0) {
                TGLog.d(TAG, "onSizeChanged: w=" + w + ", h=" + h +
                        ", cornerRadius=" + cornerRadius + ", id=" + getId());
                // 触发更新
                invalidateOutline();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caches the parent size so updateTransform can compare the content size against it.
        getParentView();
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds actually changed; post defers the outline refresh until after
        // the current layout pass on the UI thread.
        if (changed && cornerRadiusEnabled && cornerRadius > 0) {
            int width = right - left;
            int height = bottom - top;

            if (width > 0 && height > 0) {
                TGLog.d(TAG, "onLayout: width=" + width + ", height=" + height +
                        ", cornerRadius=" + cornerRadius + ", id=" + getId());
                // 使用post确保在下一帧更新
                post(() -> refreshOutlineAction());
            }
        }
    }

    public final void refreshOutlineAction() {
        // Makes the view call the outline provider's getOutline again with the current size.
        invalidateOutline();
    }

    /**
     * Pinch zoom that keeps the content point under the fingers in place. lastFocus is the view
     * centre, so focus offsets are measured from the same pivot that updateTransform scales about.
     */
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        public PointF lastFocus = new PointF();
        /**
         * Zoom at the start of the pinch; onScale multiplies it by the detector's scale factor.
         */
        public float scaleBaseZoom = 1f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            TGLog.d(TAG, "gesture scale begin id=" + getId()
                    + ", zoom=" + getZoom(ZoomPanTextureView.this) + ", min=" + getMinZoom(ZoomPanTextureView.this)
                    + ", max=" + getMaxZoom(ZoomPanTextureView.this));
            // While this is true, setVideoSize returns early, so a new frame size cannot reset
            // zoom during the pinch.
            gestureScaling = true;
            scaleBaseZoom = getZoom(ZoomPanTextureView.this);
            lastFocus.x = getWidth() / 2;
            lastFocus.y = getHeight() / 2;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            gestureScaling = false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Handle pinch-to-zoom
            float newZoom = scaleBaseZoom * detector.getScaleFactor();

            // Apply zoom constraints
            newZoom = Math.max(getMinZoom(ZoomPanTextureView.this),
                    Math.min(newZoom, getMaxZoom(ZoomPanTextureView.this)));

            if (newZoom != getZoom(ZoomPanTextureView.this)) {

                // Calculate new pan offset based on focus point
                PointF focus = new PointF(
                        detector.getFocusX() - lastFocus.x,
                        detector.getFocusY() - lastFocus.y
                );

                // Content position under the focus at zoom 1; panning by focus minus that position
                // times newZoom keeps it under the finger. At zoom 1 and pan 0, a focus 100 px
                // right of centre going to zoom 2 gives pan.x = 100 - 200 = -100, which clampPan
                // may then limit.
                PointF oldPan = new PointF(
                        (focus.x - getPan(ZoomPanTextureView.this).x) / getZoom(ZoomPanTextureView.this),
                        (focus.y - getPan(ZoomPanTextureView.this).y) / getZoom(ZoomPanTextureView.this)
                );

                setZoomPan(newZoom,
                        focus.x - (oldPan.x * newZoom),
                        focus.y - (oldPan.y * newZoom)
                );

                if (zoomListener != null) {
                    zoomListener.onScale(newZoom);
                }
            }

            return false;
        }
    }

    /**
     * Fits the content area to the video's aspect ratio inside this view, then keeps or resets zoom and pan.
     */
    public void setVideoSize(int width, int height) {
        if (gestureScaling) return;

        // Second example: a 4:3 video, ratio 0.75, in a 1920x1080 view gives fitHeight 1440, which
        // is more than 1080, so the else branch sets content to 1440x1080 and fitZoom to (0.75,
        // 1).
        float vidHeightWidthRatio = (float) height / (float) width;

        int vwidth = getWidth();
        int vheight = getHeight();
        int fitHeight = (int) (vwidth * vidHeightWidthRatio);
        if (vheight > fitHeight) {
            contentWidth = vwidth;
            contentHeight = fitHeight;
        } else {
            contentWidth = (int) (vheight / vidHeightWidthRatio);
            contentHeight = vheight;
        }

        fitZoom.x = contentWidth / (float) vwidth;
        fitZoom.y = contentHeight / (float) vheight;
        // Refreshed here so updateTransform compares against the current parent size.
        getParentView();

        if (preserveZoomOnVideoSize) {
            setZoomPan(zoom, pan.x, pan.y);
        } else {
            setZoomPan(1f, 0f, 0f);
        }
    }

    /**
     * Scales the whole picture about the view centre to endZoom, either at once or animated from
     * startZoom over time milliseconds. endZoom below 1 is raised to 1, and a target equal to the
     * current displayZoom returns early. The matrix set by applyZoomScale holds only that scale,
     * without the fitZoom or pan that updateTransform applies. displayZoom takes the target at
     * once, before any animation ends.
     */
    public void analogZoom(float startZoom, float endZoom, int time, boolean hasAnimation) {
        TGLog.d(TAG, "analogZoom startZoom:" + startZoom + " endZoom:" + endZoom + " " + JSON.toJSONString(hasAnimation));
        if (endZoom < 1f) {
            endZoom = 1f;
        }
        if (displayZoom == endZoom) {
            return;
        }

        if (hasAnimation) {
            // Cancelling first stops two animators from writing the transform alternately.
            if (zoomAnimator != null && zoomAnimator.isRunning()) {
                zoomAnimator.pause();
                zoomAnimator.cancel();
            }

            zoomAnimator = ValueAnimator.ofFloat(startZoom, endZoom);
            zoomAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the animation ends at 1, updateTransform rebuilds the fit-and-pan
                    // matrix that the plain scale frames replaced.
                    if (getDisplayZoom(ZoomPanTextureView.this) == 1f) {
                        refreshTransform(ZoomPanTextureView.this);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            zoomAnimator.addUpdateListener(animation -> onZoomAnimationUpdate(animation));
            zoomAnimator.setDuration(time);
            zoomAnimator.start();
        } else {
            // makeshift zoom
            applyZoomScale(endZoom);
        }
        displayZoom = endZoom;
    }

    /**
     * Starts from the current displayZoom. A target below 1 passes this check and is then raised
     * to 1 by the other overload.
     */
    public void analogZoom(float endZoom, int time, boolean hasAnimation) {
        if (displayZoom == endZoom) {
            return;
        }

        analogZoom(displayZoom, endZoom, time, hasAnimation);
    }

    public final void applyZoomScale(float endZoom) {
        int width = getWidth();
        int height = getHeight();
        Matrix matrix = new Matrix();
        // Pivot is the view centre, using integer division; a 1080x1920 view scales about (540,
        // 960).
        matrix.postScale(endZoom, endZoom, width / 2, height / 2);

        setTransform(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoom == 1) {
            float curTouchX = event.getRawX();
            float curTouchY = event.getRawY();
            // PTZ handling runs only at zoom exactly 1. On release or cancel, a stop follows a long
            // command; a release without one sends a short command with the last direction, which
            // is -1 if no swipe was classified. The direction is then reset to -1.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (ptzListener != null) {
                    // 已发送过ptz长按命令时，发送 stop ptz
                    if (sendPtzCmd) {
                        ptzListener.onStopCmd();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 否则按当前方向触发单击的动作
                        ptzListener.onShortCmd(ptzDirection);
                    }
                    sendPtzCmd = false;
                    ptzDirection = -1;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dtX = curTouchX - lastTouchX;
                float dtY = curTouchY - lastTouchY;

                // Dragging the whole view happens only with no PTZ listener set and dragging
                // enabled, since otherwise one-finger moves at zoom 1 drive PTZ.
                if (ptzListener == null && dragEnabled) {
                    viewTranslation(dtX, dtY);
                }
            }
            // Also updated on DOWN, so the first MOVE measures from the touch-down point.
            lastTouchX = curTouchX;
            lastTouchY = curTouchY;
        }

        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setDrag(boolean enable) {
        dragEnabled = enable;
    }

    public void setScaleEnable(boolean enable) {
        scaleEnabled = enable;
    }

    public void setOnZoomViewListener(OnZoomViewListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * Moves the whole view through translationX and translationY, rather than changing the texture
     * transform. A component is set to 0 if it would push further out: leftward once the left edge
     * is left of the parent, rightward once translated right, upward once the top is above 0, and
     * downward once the bottom is below the parent height. Example: left 0 and translationX -5
     * give a leftDistance of -5, so dx -3 becomes 0.
     */
    public void viewTranslation(float dx, float dy) {
        float leftDistance = this.getLeft() + this.getTranslationX();
        float topDistance = this.getTop() + this.getTranslationY();
        float bottomDistance = this.getBottom() + this.getTranslationY();

        if (leftDistance < 0 && dx < 0)
            dx = 0;
        if (this.getTranslationX() > 0 && dx > 0)
            dx = 0;

        if (topDistance < 0 && dy < 0)
            dy = 0;
        if (this.getParent() instanceof View && ((View) this.getParent()).getHeight() < bottomDistance && dy > 0)
            dy = 0;

        this.setTranslationX(this.getTranslationX() + dx);
        this.setTranslationY(this.getTranslationY() + dy);

        this.invalidate();
    }

    public void setOnPtzControlTouchListener(PtzView.OnPtzControlTouchListener ptzListener) {
        this.ptzListener = ptzListener;
    }

    public void setPan(float x, float y) {
        setPan(new PointF(x, y));
    }

    public void setPan(PointF pan) {
        // The given PointF is stored as it is and clamped in place, so the caller's object is
        // changed too.
        this.pan = pan;
        clampPan();
        updateTransform();
    }

    public void setSendPTZCmd(boolean sendCmd) {
        this.sendPtzCmd = sendCmd;
    }

    public void setPreserveZoomOnVideoSize(boolean enable) {
        this.preserveZoomOnVideoSize = enable;
    }

    /**
     * No check that min is at most max; only onScale reads this range.
     */
    public void setZoomRange(float min, float max) {
        if (minZoom != min || maxZoom != max) {
            TGLog.d(TAG, "gesture zoom range id=" + getId() + ", min=" + min + ", max=" + max);
        }
        minZoom = min;
        maxZoom = max;
    }

    public void setZoomPan(float zoom, float x, float y) {
        setZoomPan(zoom, new PointF(x, y));
    }

    public void setZoomPan(float zoom, PointF pan) {
        // zoom is assigned before clampPan because getMaxPan depends on it.
        this.zoom = zoom;
        this.pan = pan;
        clampPan();
        updateTransform();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        // The stored pan is clamped again for the new zoom; going back to zoom 1 with content no
        // larger than the view sets maxPan, and so pan, to 0.
        clampPan();
        updateTransform();
    }

    /**
     * Static accessors like this one take the view as an argument; the inner listeners and the
     * animator callback call several of them with ZoomPanTextureView.this.
     */
    public static int getSwipeDirection(ZoomPanTextureView scrollView, MotionEvent e1, MotionEvent e2) {
        return scrollView.computeSwipeDirection(e1, e2);
    }


    public static void setPtzDirection(ZoomPanTextureView scrollView, int direction) {
        scrollView.ptzDirection = direction;
    }

    public static PtzView.OnPtzControlTouchListener getPtzListener(ZoomPanTextureView scrollView) {
        return scrollView.ptzListener;
    }

    public static int getPtzDirection(ZoomPanTextureView scrollView) {
        return scrollView.ptzDirection;
    }

    public static PointF getPan(ZoomPanTextureView scrollView) {
        return scrollView.pan;
    }

    public static float getZoom(ZoomPanTextureView scrollView) {
        return scrollView.zoom;
    }

    public static float getMinZoom(ZoomPanTextureView scrollView) {
        return scrollView.minZoom;
    }

    public static float getMaxZoom(ZoomPanTextureView scrollView) {
        return scrollView.maxZoom;
    }

    public static OnZoomViewListener getZoomListener(ZoomPanTextureView scrollView) {
        return scrollView.zoomListener;
    }

    public static void setGestureScaling(ZoomPanTextureView scrollView, boolean scaling) {
        scrollView.gestureScaling = scaling;
    }


    public static float getDisplayZoom(ZoomPanTextureView scrollView) {
        return scrollView.displayZoom;
    }

    public static void refreshTransform(ZoomPanTextureView scrollView) {
        scrollView.updateTransform();
    }


    /**
     * An axis with no overflow is forced to 0 and any other axis is limited to its range. With
     * maxPan (540, 0), pan (-700, 30) becomes (-540, 0).
     */
    public final void clampPan() {
        PointF clamp = getMaxPan();
        if (clamp.x == 0f) {
            pan.x = 0f;
        } else {
            if (pan.x < -clamp.x) {
                pan.x = -clamp.x;
            } else if (pan.x > clamp.x) {
                pan.x = clamp.x;
            }
        }
        if (clamp.y == 0f) {
            pan.y = 0f;
        } else {
            if (pan.y < -clamp.y) {
                pan.y = -clamp.y;
            } else if (pan.y > clamp.y) {
                pan.y = clamp.y;
            }
        }
    }

    /**
     * Builds the display matrix: scale by fitZoom times zoom, adjusted per axis against the
     * parent, then multiplied by displayZoom, scaled about the centre, and then translated by pan.
     */
    public final void updateTransform() {
        int width = getWidth();
        int height = getHeight();
        Matrix matrix = new Matrix();

        int scaledWidth = 0, scaledHeight = 0;
        float scaleX = fitZoom.x * zoom,
                scaleY = fitZoom.y * zoom,
                panX = pan.x,
                panY = pan.y;

        TGLog.i(TAG, "Zoom width zoom: " + zoom + " fitZoom.x: " + fitZoom.x + " fitZoom.y:" + fitZoom.y + " zoom.x: " + scaleX + " zoom.y: " + scaleY);

        // Example: content 1080x607 in a 1080x1080 view and parent at zoom 2 gives scales 2 and
        // about 1.124, and scaled sizes 2160 and 682.
        scaledWidth = (int) (contentWidth * scaleX);
        scaledHeight = (int) (contentHeight * scaleY);

        // When the content does not match the parent on an axis, reset that axis
        // if the scaled content fits inside the parent.
        if (contentWidth != parentWidth) {
            if (scaledWidth <= parentWidth) {
                panX = 0f;
                scaleX = 1f;
            } else {
                // Overflowing axes are rescaled as scaled size over view size, so the fitZoom
                // factor is replaced by the overflow ratio.
                scaleX = scaledWidth * 1f / width;
            }
        }
        if (contentHeight != parentHeight) {
            if (scaledHeight <= parentHeight) {
                panY = 0f;
                scaleY = 1f;
            } else {
                scaleY = scaledHeight * 1f / height;
            }
        }

        if (displayZoom > 1f) {
            scaleX = scaleX * displayZoom;
            scaleY = scaleY * displayZoom;
        }

        matrix.postScale(scaleX, scaleY, width / 2, height / 2);

        // The test reads the pan field, not panX and panY, so it runs whenever a pan is stored,
        // even if both axes were reset above. The layout params then take the scaled size.
        if (pan.x != 0f || pan.y != 0f) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = scaledHeight;
            layoutParams.width = scaledWidth;
            setLayoutParams(layoutParams);

            matrix.postTranslate(panX, panY);
        }

        setTransform(matrix);
        invalidate();
    }

    /**
     * Returns -1 when both moves are under 15 px, otherwise a code chosen by horizontal side and
     * by the angle from the vertical. Traces: dx 20 and dy 100 give 11.3 degrees, which returns 1.
     * dx 20 and dy -100 give -11.3 plus 180, that is 168.7, which returns 2. dx 100 and dy 20 give
     * 78.7, which returns 3, and dx -100 and dy 20 give 101.3 on the left side, which returns 6.
     */
    public final int computeSwipeDirection(MotionEvent e1, MotionEvent e2) {
        float startX = e1.getX();
        float startY = e1.getY();
        float endX = e2.getX();
        float endY = e2.getY();

        float dx = endX - startX;
        float dy = endY - startY;

        // atan 只返回 -90 到 90 度之间的值
        double angle = Math.toDegrees(Math.atan(dx / dy));
        // 通过手指所拖动的象限区分角度
        if (angle < 0) {
            angle = angle + 180;
        }

        // 如果 x y 都小于15px, 不算为滑动
        if (Math.abs(dx) < 15 && Math.abs(dy) < 15) {

        } else {
            if (endX > startX) {
                if (angle < swipeAngleThreshold) {
                    return 1;
                } else if (angle >= swipeAngleThreshold && angle < (swipeAngleThreshold * 3)) {
                    return 3;
                } else if (angle >= (swipeAngleThreshold * 3) && angle < 225) {
                    return 2;
                }

            } else if (endX < startX) {
                if (angle < swipeAngleThreshold) {
                    return 2;
                } else if (angle >= swipeAngleThreshold && angle < (swipeAngleThreshold * 3)) {
                    return 6;
                } else if (angle >= (swipeAngleThreshold * 3) && angle < 225) {
                    return 1;
                }
            } else if (endY > startY) {  //down
                return 1;
            } else if (endY < startY) { //up
                return 2;
            }
            return -1;

        }

        return -1;
    }


    /**
     * Must run in every constructor, because onTouchEvent uses both detectors without a null
     * check. Without XML attributes, rounded corners stay disabled and the radius is 10 dp in
     * pixels, for example 30 px at density 3.
     */
    public final void initialize(Context context, AttributeSet attrs) {
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // 加载或设置默认圆角半径
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZoomPanTextureView);
            cornerRadiusEnabled = typedArray.getBoolean(R.styleable.ZoomPanTextureView_cornerRadiusEnabled, false);
            float defaultRadiusPx = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
            cornerRadius = typedArray.getDimension(R.styleable.ZoomPanTextureView_cornerRadius, defaultRadiusPx);
            typedArray.recycle();
        } else {
            cornerRadius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        }
        updateOutline();
    }

    public final void updateOutline() {
        // The provider reads cornerRadius each time the outline is computed, so a later radius
        // change needs only an outline invalidation to take effect.
        if (cornerRadiusEnabled && cornerRadius > 0) {
            // 使用ViewOutlineProvider设置圆角
            setOutlineProvider(new android.view.ViewOutlineProvider() {
                @Override
                public void getOutline(android.view.View view, android.graphics.Outline outline) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // A zero size leaves the outline unset, so nothing is clipped until a valid
                    // size arrives.
                    if (width > 0 && height > 0) {
                        outline.setRoundRect(0, 0, width, height, getCornerRadiusValue(ZoomPanTextureView.this));
                        TGLog.d(TAG, "getOutline: width=" + width + ", height=" + height +
                                ", cornerRadius=" + getCornerRadiusValue(ZoomPanTextureView.this) +", id=" + ZoomPanTextureView.this.getId());
                    } else {
                        // 视图尺寸无效，使用空轮廓
                        TGLog.w(TAG, "getOutline: invalid size width=" + width + ", height=" + height +", id=" + ZoomPanTextureView.this.getId());
                    }
                }
            });
            setClipToOutline(true);
        } else {
            // 移除Outline裁剪
            setOutlineProvider(android.view.ViewOutlineProvider.BACKGROUND);
            setClipToOutline(false);
        }
    }

    public static float getCornerRadiusValue(ZoomPanTextureView textureView) {
        return textureView.cornerRadius;
    }

    public void setCornerRadius(float radiusPx) {
        // Equal values do nothing. While corners are disabled the value is only stored and is used
        // once they are enabled.
        if (cornerRadius != radiusPx) {
            TGLog.d(TAG, "setCornerRadius: " + radiusPx +", id="+getId());
            cornerRadius = radiusPx;
            if (cornerRadiusEnabled) {
                updateOutline();
                invalidateOutline();
                invalidate();
            }
        }
    }

    public void setCornerRadiusDp(float radiusDp) {
        // Converts dp to pixels; 8 dp at density 2.75 gives 22 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        setCornerRadius(radiusDp * density);
    }

    public void setCornerRadiusEnabled(boolean enabled) {
        if (cornerRadiusEnabled != enabled) {
            TGLog.d(TAG, "setCornerRadiusEnabled: " + enabled +", id="+getId());
            cornerRadiusEnabled = enabled;
            // Refreshes at once and again in a posted call on the next message-loop pass, so a
            // size set by a layout in between is also picked up.
            updateOutline();
            invalidateOutline();
            invalidate();

            // 强制刷新
            post(() -> refreshViewAfterEnable());
        }
    }

    public final void refreshViewAfterEnable() {
        invalidateOutline();
        invalidate();
    }

    public boolean isCornerRadiusEnabled() {
        return cornerRadiusEnabled;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    // 强制更新圆角效果
    public void forceUpdateCornerRadius() {
        // Does nothing when corners are disabled or the radius is 0.
        if (cornerRadiusEnabled && cornerRadius > 0) {
            TGLog.d(TAG, "forceUpdateCornerRadius: width=" + getWidth() +
                    ", height=" + getHeight() + ", cornerRadius=" + cornerRadius +", id="+getId());
            post(() -> refreshViewAfterRadius());
        }
    }

    public final void refreshViewAfterRadius() {
        invalidateOutline();
        invalidate();
    }

    /**
     * Called on each animation frame; the value is a Float because the animator was built with
     * ofFloat.
     */
    public final void onZoomAnimationUpdate(ValueAnimator animation) {
        // Apply the interpolated zoom value of the animation
        applyZoomScale((Float) animation.getAnimatedValue());
    }

}
