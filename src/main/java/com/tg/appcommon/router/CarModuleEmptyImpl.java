/*
 * Placeholder ICarModule reached through empty(). The car track and electric fence calls show a
 * failure toast instead of opening a screen. goToHistoricalRouteActivity does nothing, and
 * getMapView returns null.
 */
package com.tg.appcommon.router;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.welveto.custom.R;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.business.ICarModule;
import com.tg.appcommon.map.IMapView;

public class CarModuleEmptyImpl implements ICarModule {
    static CarModuleEmptyImpl sEmpty = new CarModuleEmptyImpl();
    public static CarModuleEmptyImpl empty() {
       return sEmpty;
    }
    @Override
    public void openCarTrack(Context context, Parcelable param) {
        TGToast.showToast(R.string.message_fail_no_car);
    }

    @Override
    public void openElectricFence(Context context, Parcelable param) {
        TGToast.showToast(R.string.message_fail_no_car);
    }

    @Override
    public void goToHistoricalRouteActivity(Activity activity, String udid) {

    }

    @Override
    public IMapView getMapView(Context context, String type) {
        return null;
    }
}
