/*
 * Shows camera zoom controls and turns user input into calls on an OnCameraZoomListener: a
 * vertical stepped seek bar when the device reports a maximum zoom factor above 1, otherwise a
 * plus/minus fallback row. initZoom should run first, because it loads the shared ZoomHelper and
 * picks which control is visible, and modifyZoomFactor, refreshZoom and setZoomFactor all read
 * that helper. Seek bar drags are snapped to the step grid and reported live through
 * onZoomChanging. On release, the value is mapped from the 1..max range to 0..1 and sent with
 * onZoom. Button presses either nudge the seek bar by one whole unit or, in fallback mode, send
 * direction commands; a long press starts continuous zoom, which the next press, release or cancel
 * stops.
 */
package com.tg.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tg.app.R;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;
import com.widget.VerticalRangeSeekBar;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ZoomView extends LinearLayout {
    public static final String TAG = "ZoomView";
    public static final int TCIC_LENS_ZOOM_IN = 0x17;
    public static final int TCIC_LENS_ZOOM_OUT = 0x18;
    public static final int TCIC_PTZ_STOP = 0;
    public static final int CAMERA_ZOOM_TYPE_UNKOWN = 0;
    public static final int CAMERA_ZOOM_TYPE_DEFINE = 1;
    public VerticalRangeSeekBar zoomSeekBar;
    /**
     * Set by either long-click handler and cleared by onZoomTouch right after it sends the stop
     * command, so each long press is followed by one stop.
     */
    public boolean isLongPressZoom = false;
    public OnCameraZoomListener zoomListener;
    /**
     * Shared by every method here for the max factor, step count, current normalized factor and
     * the index passed to each listener call as the channel.
     */
    public final ZoomHelper zoomHelper = new ZoomHelper();
    public LinearLayout llZoomFallback;

    public ZoomView(Context context) {
        super(context);
        initViews(context);
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public OnCameraZoomListener getOnCameraZoomListener() {
        return zoomListener;
    }

    public final void initViews(Context context) {
        // The layout is inflated without a parent and then added with addView, so it sits as the
        // only child of this LinearLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_zoom, null);
        zoomSeekBar = root.findViewById(R.id.seekbar_zoom);

        addView(root);
        View zoomIn = root.findViewById(R.id.iv_zoom_in);
        View zoomOut = root.findViewById(R.id.iv_zoom_out);
        llZoomFallback = root.findViewById(R.id.ll_1);


        //区间改变的回调
        zoomSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public float onModifyProgress(float progress) {
                // Hands the seek bar the progress snapped to the nearest step, so the thumb lands
                // on the same grid that is sent to the device.
                float result = modifyZoomFactor(progress);
                TGLog.i("ZoomView", "onModifyProgress = " + result);
                return result;
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                TGLog.i("ZoomView", "isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
                // Only drags reach onZoomChanging; the final factor is sent separately by
                // refreshZoom when tracking stops.
                if (!isFromUser) {
                    return;
                }
                if (zoomListener == null) {
                    return;
                }
                // leftValue is snapped again so the live value matches the one the thumb shows.
                float retProgress = modifyZoomFactor(leftValue);
                TGLog.i("ZoomView", "onRangeChanged = " + retProgress);
                zoomListener.onZoomChanging(retProgress, zoomHelper.getIndex());
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                TGLog.i("ZoomView", "isLeft = " + isLeft);
                if (isLeft) {
                    float val = view.getLeftSeekBar().getProgress();
                    TGLog.i("ZoomView", "val = " + val);
                }
                // Sends the final factor on release; true marks it as coming from the slider.
                refreshZoom(true);
            }
        });

        // Returning false leaves the touch unconsumed, so the view's own long-press detection
        // still runs and the long-click listener below can fire.
        zoomIn.setOnTouchListener((v, event) -> {
            onZoomTouch(v, event);
            return false;
        });

        zoomIn.setOnLongClickListener(v -> {
            onZoomInLongClick(v);
            return false;
        });

        zoomOut.setOnTouchListener((v, event) -> {
            onZoomTouch(v, event);
            return false;
        });

        zoomOut.setOnLongClickListener(v -> {
            onZoomOutLongClick(v);
            return false;
        });
    }

    public void initZoom(DeviceFeature.ZoomFeature zoomFeature) {
        // Hidden first, so a null feature leaves the slider hidden and the fallback row's
        // visibility unchanged.
        zoomSeekBar.setVisibility(GONE);
        if (null == zoomFeature) {
            return;
        }
        zoomHelper.parseParam(zoomFeature);
        if (zoomFeature.maxFactor > 1) {
            //max factor大于1，显示滑动条
            zoomSeekBar.setSteps(zoomHelper.getStep());
            // The range is set only for a nonzero step count; Math.max keeps the upper bound at
            // least 1.
            if (zoomHelper.getStep() != 0)
                zoomSeekBar.setRange(1, Math.max(zoomHelper.getMaxFactor(), 1));
            zoomSeekBar.setVisibility(VISIBLE);
            llZoomFallback.setVisibility(GONE);
        } else {
            //max factor 不大于1显示 +- 号标识
            showFallbackZoom();
        }
    }

    public boolean isFar(float value) {
        return zoomHelper.isFar(value);
    }

    /**
     * Snaps a slider value to the nearest of getStep() equal intervals between 1 and the max
     * factor, then rounds to one decimal; e.g. max 4, step 6 gives nStep 0.5, and progress 2.3
     * gives 1.3 / 0.5 = 2.6, rounded to 3, returning 1 + 3 * 0.5 = 2.5.
     */
    public float modifyZoomFactor(float progress) {
        float retProgress;
        float nStep = (zoomHelper.getMaxFactor() - 1) / zoomHelper.getStep();
        try {
            BigDecimal decimal = new BigDecimal((progress - 1) / nStep);
            float tmp = decimal.setScale(0, RoundingMode.HALF_UP).floatValue();
            TGLog.i(TAG, "progress = " + progress + ",nStep = " + nStep + ", tmp = " + tmp);
            decimal = new BigDecimal((1 + (tmp * nStep)));
            retProgress = decimal.setScale(1, RoundingMode.HALF_UP).floatValue();
            return retProgress;
        } catch (Exception ex) {
            return 1f;
        }
    }

    public void parseZoomParam(DeviceFeature.ZoomFeature zoomFeature) {
        zoomHelper.parseParam(zoomFeature);
    }

    public void setOnCameraZoomListener(OnCameraZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * Reached from onZoomTouch on ACTION_DOWN, so each press steps once. With the slider shown,
     * the progress is truncated before stepping, so from 2.5 zoom in moves to 3 and zoom out to 1.
     * Otherwise it sends direction command 1 or -1.
     */
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_zoom_in) {
            if (zoomSeekBar.getVisibility() != View.VISIBLE) {
                sendZoomCmd(1);
            } else {
                int val = (int) zoomSeekBar.getLeftSeekBar().getProgress();
                val = val + 1;
                if (val <= zoomSeekBar.getMaxProgress()) {
                    zoomSeekBar.setProgress(val);
                    refreshZoom(false);
                }
            }
        } else if (id == R.id.iv_zoom_out) {
            if (zoomSeekBar.getVisibility() == View.VISIBLE) {
                int val = (int) zoomSeekBar.getLeftSeekBar().getProgress();
                val = val - 1;
                if (val >= 0) {
                    zoomSeekBar.setProgress(val);
                    refreshZoom(false);
                }
            } else {
                sendZoomCmd(-1);
            }
        }
    }

    /**
     * 长按放大：持续发送放大指令，松开时停止
     */
    public final boolean onZoomInLongClick(View v) {
        sendZoomCmd(TCIC_LENS_ZOOM_IN);
        isLongPressZoom = true;
        return false;
    }

    public final void showFallbackZoom() {
        llZoomFallback.setVisibility(View.VISIBLE);
        zoomSeekBar.setVisibility(View.GONE);
    }

    /**
     * Same as the zoom-in long press but with the zoom-out lens command; the stop is sent from
     * onZoomTouch.
     */
    public final boolean onZoomOutLongClick(View v) {
        sendZoomCmd(TCIC_LENS_ZOOM_OUT);
        isLongPressZoom = true;
        return false;
    }

    /**
     * The first onZoom argument is 0, the same value as CAMERA_ZOOM_TYPE_UNKOWN, which marks a raw
     * command, unlike refreshZoom's CAMERA_ZOOM_TYPE_DEFINE factor. Nothing is sent without a
     * listener.
     */
    public final void sendZoomCmd(int cmd) {
        if (null != zoomListener) {
            zoomListener.onZoom(TCIC_PTZ_STOP, cmd, false, zoomHelper.getIndex());
        }
    }

    /**
     * @param isSeekbar 是否由滑动条触发
     */
    public final void refreshZoom(boolean isSeekbar) {

        // Without a listener the helper's zoom factor is not updated either, since the whole
        // update sits inside the null check.
        float progress = zoomSeekBar.getLeftSeekBar().getProgress();
        TGLog.i(TAG, "updateZoom =  borderFactor " + zoomHelper.getBorderFactor() + ", zoomFactor = " + zoomHelper.getZoomFactor() + ", progress = " + progress + ", isSeekbar = " + isSeekbar);
        if (null != zoomListener) {
            //1-maxfactor 映射至 0 - 1
            BigDecimal decimal = new BigDecimal((progress - 1) / (zoomHelper.getMaxFactor() - 1));
            float retProgress = decimal.setScale(6, RoundingMode.HALF_DOWN).floatValue();
            //设置zoom
            zoomHelper.setZoomFactor(retProgress);
            zoomListener.onZoom(CAMERA_ZOOM_TYPE_DEFINE, zoomHelper.getZoomFactor(), isSeekbar, zoomHelper.getIndex());

            //更新边缘状态
            zoomListener.onZoomChangeState(zoomHelper.getBorderFactor(), progress, zoomHelper.getIndex());
        }
    }

    /**
     * Always returns false, so the touch and long-click listeners above still let the view handle
     * the event.
     */
    public final boolean onZoomTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onClick(v);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Any new press, a release or a cancelled gesture ends a running long-press zoom, so the
        // device gets a stop command.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_CANCEL) {
            // On ACTION_DOWN this runs after onClick, so a new press first steps the zoom and then
            // stops any long-press zoom still running.
            if (isLongPressZoom) {
                sendZoomCmd(TCIC_PTZ_STOP);
                isLongPressZoom = false;
            }
        }
        return false;
    }

    /**
     * Inverse of refreshZoom: a 0..1 factor becomes a slider value in 1..max, e.g. max 4 and
     * factor 0.5 give 2.5, snapped to the step grid before the thumb moves. The slider is left
     * untouched while hidden.
     */
    public void setZoomFactor(float zoomFactor) {
        zoomHelper.setZoomFactor(zoomFactor);
        TGLog.i(TAG, "zoomFactor = " + zoomFactor + ",seekBar.getVisibility = " + zoomSeekBar.getVisibility());
        if (zoomSeekBar.getVisibility() == VISIBLE) {
            float progress = (zoomHelper.getMaxFactor() - 1) * zoomFactor + 1;
            // A negative result, from a negative factor, is clamped to 1, the bottom of the range.
            if (progress < 0) {
                progress = 1;
            }
            progress = modifyZoomFactor(progress);
            TGLog.i(TAG, "zoomFactor = " + zoomFactor + ",zoomFactor = " + zoomHelper.getMaxFactor() + ", zoomview Visible = " + ZoomView.this.getVisibility() + ", progress =" + progress + ", channel =" + zoomHelper.getIndex());
            zoomSeekBar.setProgress(progress);
        }
    }

    public void setSeekBarEnabled(boolean enabled) {
        this.zoomSeekBar.setEnabled(enabled);
    }
}
