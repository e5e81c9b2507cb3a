package com.tg.appcommon.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welveto.custom.base.DrivePosition;

/**
 * Map container handed out by the car module. The host forwards its lifecycle (init, start,
 * resume, pause, stop, saveInstanceState, destroy) to it and works with any map only through
 * these methods.
 */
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

    public abstract void init(Bundle savedInstanceState);

    public abstract void start();

    public abstract void resume();

    public abstract void pause();

    public abstract void stop();

    public abstract void saveInstanceState(Bundle outState);

    public abstract void destroy();

    /** The phone-location button was tapped. */
    public abstract void onClickPhoneLocation();

    public abstract void setLocationSuccessPhone(boolean success);

    public abstract boolean isLocationSuccess();

    public abstract void showLocationClickedIcon();

    public abstract void hideAllLocationViews();

    public abstract void setAllGesturesEnabled(boolean enabled);

    public abstract void showMarker(double latitude, double longitude, float rotation);

    public abstract void setDeviceItem(Parcelable device);

    /** Asks the server for the device's position; it is then shown through doDriveMoveInfo. */
    public abstract void getDriveMoveInfo(boolean gotoLocation, String uuid);

    public abstract void doDriveMoveInfo(DrivePosition drivePosition, boolean gotoLocation);

    public abstract void gotoDeviceLocation(boolean location);

    public abstract void getAddressFromLocation(double latitude, double longitude, AddressCallback callback);

    public abstract void setTGMapViewMoveListener(TGMapViewMoveListener listener);

    public abstract void setOnMapClickListener(OnMapClickListener listener);

    /**
     * Implemented by the host: the device's speed as it moves, and the location permission check.
     */
    public interface TGMapViewMoveListener {
        void onSpeed(double speed);

        boolean onCheckPermissions();
    }

    public interface OnMapClickListener {
        void onMapClick();
    }

    public interface AddressCallback {
        void onSuccess(String address);

        void onFailure();
    }
}
