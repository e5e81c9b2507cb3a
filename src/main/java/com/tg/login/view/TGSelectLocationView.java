/*
 * Shows the current country or region with a flag image and opens the country-region picker when
 * tapped. Callers pass an Activity to init or setActivity; init also reads the current country and
 * refreshes the text and image only when it has changed. The Activity is held through a
 * WeakReference, and a tap starts the picker only while it is still reachable.
 */
package com.tg.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.tg.appcommon.android.CountryUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.login.activity.CountryRegionActivity;
import com.tg.login.helper.CountryRegionHelper;

import java.lang.ref.WeakReference;

public class TGSelectLocationView extends RelativeLayout implements View.OnClickListener {

    public static final String LOG_TAG = TGSelectLocationView.class.getSimpleName();

    /**
     * Last country shown; starts null so the first init always updates the display.
     */
    public String country;

    public TextView locationText;

    public ImageView locationImage;

    /**
     * Weak so this view does not keep the Activity alive after it is destroyed.
     */
    public WeakReference<Activity> activityRef;

    public TGSelectLocationView(Context context) {
        super(context);
        initView(context);
    }

    public TGSelectLocationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGSelectLocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public String getCountry() {
        return country;
    }

    public void init(Activity activity) {

        activityRef = new WeakReference<>(activity);

        String tmpCountry = CountryUtils.getCountry(TGApplicationBase.getBaseContext());
        // Case-insensitive comparison against the cached value; an unchanged country skips the
        // text and image update.
        if (!tmpCountry.equalsIgnoreCase(country)) {
            country = tmpCountry;
            TGLog.d(LOG_TAG, "country = " + country);
            locationText.setText(country);

            String[] countries = getResources().getStringArray(R.array.country_regionEx);
            // Matches by substring, and setCountryRegionImage is called for every entry containing
            // the country string, in array order, so several matches each run.
            for (int item = 0; item < countries.length; item++) {
                if (countries[item].contains(country)) {
                    CountryRegionHelper.setCountryRegionImage(locationImage, item);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row container's id is handled, since this listener is attached only there in
        // initView.
        if (v.getId() == com.tg.login.R.id.ll_select_location) {
            // A null or cleared reference, meaning init or setActivity was never called or the
            // Activity was collected, makes the tap do nothing.
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent(activityRef.get(), CountryRegionActivity.class);
                activityRef.get().startActivity(intent);
            }
        }
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public final void initView(Context context) {

        // Inflates into this layout and attaches the click listener to the inner row, not to this
        // view.
        View parent = LayoutInflater.from(context).inflate(com.tg.login.R.layout.layout_select_location, this, true);

        View viewById = parent.findViewById(com.tg.login.R.id.ll_select_location);
        viewById.setOnClickListener(this);

        locationText = findViewById(com.tg.login.R.id.text_location);
        locationImage = findViewById(com.tg.login.R.id.image_location);
    }
}
