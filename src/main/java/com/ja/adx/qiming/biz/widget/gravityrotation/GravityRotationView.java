package com.ja.adx.qiming.biz.widget.gravityrotation;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 随手机倾斜移动内容的视图：由加速度与磁场数据算出俯仰角和横滚角，按角度平移内容。
 */
public class GravityRotationView extends FrameLayout {
    /** 每度角平移的 dp 数。 */
    public static final float DP_PER_DEGREE = 0.5f;

    public int rotationAngleX;
    public int rotationAngleY;
    public final float[] rotationMatrix = new float[9];
    public final float[] orientation = new float[3];

    public GravityRotationView(Context context) {
        this(context, null);
    }

    public GravityRotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRotationAngleX() {
        return rotationAngleX;
    }

    public void setRotationAngleX(int rotationAngleX) {
        this.rotationAngleX = rotationAngleX;
    }

    public int getRotationAngleY() {
        return rotationAngleY;
    }

    public void setRotationAngleY(int rotationAngleY) {
        this.rotationAngleY = rotationAngleY;
    }

    public void updateRotation(float[] accelerometerValues, float[] magnetometerValues) {
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues)) {
            return;
        }
        SensorManager.getOrientation(rotationMatrix, orientation);
        rotationAngleX = (int) Math.toDegrees(orientation[1]);
        rotationAngleY = (int) Math.toDegrees(orientation[2]);
        float step = DP_PER_DEGREE * getResources().getDisplayMetrics().density;
        scrollTo((int) (-rotationAngleY * step), (int) (rotationAngleX * step));
    }
}
