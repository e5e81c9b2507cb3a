package com.tg.login.helper;

import android.widget.ImageView;

import com.tg.login.R;

/**
 * The picture of a service region, by its index in country_regionEx. Only the first region
 * (China) has a flag; the others show none.
 */
public final class CountryRegionHelper {
    private static final int REGION_CHINA = 0;

    private CountryRegionHelper() {
    }

    public static void setCountryRegionImage(ImageView imageView, int index) {
        if (imageView == null) {
            return;
        }
        if (index == REGION_CHINA) {
            imageView.setImageResource(R.mipmap.china_flag);
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
