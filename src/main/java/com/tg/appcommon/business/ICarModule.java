package com.tg.appcommon.business;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.tg.appcommon.map.IMapView;
import com.tg.appcommon.router.IBusinessModule;

/**
 * Entry points of the car (dash cam) module.
 */
public interface ICarModule extends IBusinessModule {
    void openCarTrack(Context context, Parcelable param);

    void openElectricFence(Context context, Parcelable param);

    void goToHistoricalRouteActivity(Activity activity, String udid);

    IMapView getMapView(Context context, String type);

    /** The car map, for callers that do not name where it is shown. */
    default IMapView getMapView(Context context) {
        return getMapView(context, "map_from_car");
    }
}
