/*
 * Defines the contract for a map widget: a RelativeLayout whose subclasses render the map, follow
 * the host screen's lifecycle through init, resume, pause, saveInstanceState and destroy, and show
 * a device marker at given coordinates and rotation.
 */
package com.tg.appcommon.car;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class IMapView extends RelativeLayout {
    public IMapView(Context context) {
        super(context);
    }

    public IMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void onClickPhoneLocation(); //位置按钮点击
    public abstract void init(Bundle savedInstanceState);//初始化MapView
    public abstract void setLocationSuccessPhone(boolean success);//更改位置按钮图片
    public abstract void saveInstanceState(Bundle outState);//保存实例
    public abstract void start(); //高德地图，位置用
    public abstract void stop(); //高德地图，位置用
    public abstract void destroy(); //Mapview
    public abstract void pause(); //Mapview
    public abstract void resume(); //Mapview
    public abstract void setAllGesturesEnabled(boolean enabled); //是否能移动
    public abstract void showMarker(double latitude, double longitude,float rotation);//展示悬浮点
    public abstract void setDeviceItem(Parcelable device);//设置车辆
    public abstract void setTGMapViewMoveListener(TGMapViewMoveListener listener);//设置监听接口
    /**
     * Despite its name this returns nothing; it hands the ignition state and the speed, as text,
     * to the implementation.
     */
    public abstract void getDriveMoveInfo(boolean ignitionStatus,String speed);//设置车速
    public abstract boolean isLocationSuccess();

    /**
     * Callback the map uses to report a speed and to ask the host whether permissions are granted.
     */
    public interface TGMapViewMoveListener{
        void onSpeed(double speed);
        boolean onCheckPermissions();
    }

}
