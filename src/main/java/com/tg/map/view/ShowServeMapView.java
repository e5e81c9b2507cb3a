/*
 * A RelativeLayout that inflates the service-offer layout into itself when built and keeps the
 * result in contentView; showServe later reveals the offer block and wires its button to open the
 * cloud service page for one device.
 */
package com.tg.map.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.map.R;

public class ShowServeMapView extends RelativeLayout {

    /**
     * Set during every constructor; because inflation attaches to this view, it refers to this
     * layout itself.
     */
    public View contentView;

    public ShowServeMapView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ShowServeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ShowServeMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * The listener captures the activity and device given here, so a later call replaces it with
     * the newest pair.
     */
    public void showServe(final Activity context, final DeviceItem deviceItem) {
        contentView.findViewById(R.id.electric_ll_open_serve).setVisibility(VISIBLE);
        contentView.findViewById(R.id.electric_btn_map_open_vip).setOnClickListener((v) -> {

            TGBusiness.getAppModule().openCloudServicePageByType(context, deviceItem, "CLOUD_SERVICE_CAR");
        });
    }

    public final void inflateLayout(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_show_serve_view, this, true);
    }

}
