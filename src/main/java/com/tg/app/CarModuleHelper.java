package com.tg.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.tg.appcommon.map.IMapView;
import com.tg.appcommon.router.CarModuleEmptyImpl;
import com.tg.appcommon.router.TGModuleRouter;
import com.tg.car.activity.DriveMapActivity;
import com.tg.car.activity.HistoricalRouteActivity;
import com.tg.map.view.TGMapView;
import com.welveto.custom.constant.CommonConstants;

/**
 * Registers the dash-cam (car) module with the router: the track map, the route history and the
 * map view of the live screen. The tree holds no electric-fence screen, so that entry keeps the
 * empty module's answer.
 */
public class CarModuleHelper {

    public static void register() {
        TGModuleRouter.getInstance().register(CarModuleImpl.sImpl);
    }

    public static class CarModuleImpl extends CarModuleEmptyImpl {
        public static final CarModuleImpl sImpl = new CarModuleImpl();

        @Override
        public void openCarTrack(Context context, Parcelable param) {
            Intent intent = new Intent(context, DriveMapActivity.class);
            intent.putExtra(CommonConstants.EXT_DEVICE_ITEM, param);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public void goToHistoricalRouteActivity(Activity activity, String udid) {
            HistoricalRouteActivity.start(activity, udid);
        }

        @Override
        public IMapView getMapView(Context context, String type) {
            return new TGMapView(context);
        }
    }
}
