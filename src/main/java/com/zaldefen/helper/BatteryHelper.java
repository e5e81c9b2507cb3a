/*
 * Builds solid rounded backgrounds and picks battery icons for views. The icon depends on the
 * charging flag, on the power level in five 20-point buckets, and on is809. Both setBattery
 * overloads use the same table, so a changed threshold or drawable in one should be matched in the
 * other. showBattery reads a visibility flag stored in preferences for each uid and type.
 */
package com.zaldefen.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;

public class BatteryHelper {

    /**
     * The same radius fills all eight entries, an x and a y radius for each of the four corners,
     * so every corner is rounded equally.
     */
    public static GradientDrawable getGradientDrawable(@ColorRes int color) {
        float fixedRadius = ResourcesUtil.getResources().getDimension(R.dimen.global_customize_fixed_global_rounded_radius);
        return getGradientDrawableImpl(color, new float[]{fixedRadius, fixedRadius, fixedRadius, fixedRadius, fixedRadius, fixedRadius, fixedRadius, fixedRadius});
    }

    public static GradientDrawable getGradientDrawableImpl(@ColorRes int color, float[] cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int brirolinColor = ContextCompat.getColor(TGApplicationBase.getApplicationContext(), color);
        // Both gradient stops are the same color, so the fill is solid and the orientation has no
        // visible effect.
        drawable.setColors(new int[]{brirolinColor, brirolinColor});
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        drawable.setCornerRadii(cornerRadius);
        return drawable;
    }

    /**
     * The key is the prefix followed directly by uid and type; uid "a1" with type 3 gives
     * pre_settings_battery_uuid_a13. A missing key means the battery is shown by default.
     */
    public static boolean showBattery(int type, String uid) {
        String key = "pre_settings_battery_uuid_" + uid + type;
        if (!PreferenceUtil.contains(TGApplicationBase.getApplicationContext(), key)) {
            return true;
        }
        return PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), key);
    }

    public static void setBattery(ImageView imageView, int isCharging, int power, boolean is809) {
        // The view is hidden only when both values are -1. If either value is known, an icon is
        // chosen, and an isCharging of -1 then counts as not charging. The view is not made
        // visible again here, so a caller that reuses a hidden view must restore its visibility.
        if (isCharging == -1 && power == -1) {
            imageView.setVisibility(View.GONE);
            return;
        }
        if (isCharging == 1) {
            // The buckets are below 20, 20 to 39, 40 to 59, 60 to 79, and 80 and up. For example,
            // power 65 while charging selects the charge90 icon, and negative power falls into the
            // lowest bucket.
            if (power < 20) {
                imageView.setImageResource(is809 ? R.drawable.ic_brirolin_battery_passive_charge10 : R.drawable.ic_brirolin_battery_charge10);
            } else if (power < 40) {
                imageView.setImageResource(is809 ? R.drawable.ic_brirolin_battery_passive_charge30 : R.drawable.ic_brirolin_battery_charge30);
            } else if (power < 60) {
                imageView.setImageResource(is809 ? R.drawable.ic_brirolin_battery_passive_charge50 : R.drawable.ic_brirolin_battery_charge50);
            } else if (power < 80) {
                imageView.setImageResource(is809 ? R.drawable.ic_brirolin_battery_passive_charge90 : R.drawable.ic_brirolin_battery_charge90);
            } else {
                imageView.setImageResource(is809 ? R.drawable.ic_brirolin_battery_passive_charge100 : R.drawable.ic_brirolin_battery_charge100);
            }
        } else {
            // Any isCharging value other than 1 uses the non-charging icons.
            if (power < 20) {
                imageView.setImageResource(is809 ? R.drawable.icon_camera_player_battery_svg10 : R.drawable.icon_camera_solar_player_battery_svg10);
            } else if (power < 40) {
                imageView.setImageResource(is809 ? R.drawable.icon_camera_player_battery_svg30 : R.drawable.icon_camera_player_solar_battery_svg30);
            } else if (power < 60) {
                imageView.setImageResource(is809 ? R.drawable.icon_camera_player_battery_svg50 : R.drawable.icon_camera_player_solar_battery_svg50);
            } else if (power < 80) {
                imageView.setImageResource(is809 ? R.drawable.icon_camera_player_battery_svg90 : R.drawable.icon_camera_player_solar_battery_svg90);
            } else {
                imageView.setImageResource(is809 ? R.drawable.icon_camera_player_battery_svg100 : R.drawable.icon_camera_player_solar_battery_svg100);
            }
        }
    }


    public static void setBattery(boolean showPercent, TextView textView, int isCharging, int power, boolean is809) {
        if (isCharging == -1 && power == -1) {
            textView.setVisibility(View.GONE);
            return;
        }
        // When showPercent is false, the text is cleared and only the icon remains. Power is
        // printed unchanged, so a value above 100 appears as it is.
        textView.setText(showPercent ? power + "%" : "");
        Drawable mDrawable;
        if (isCharging == 1) {
            if (power < 20) {
                // The bucket edges match the ImageView overload; power 20 while charging gives
                // charge30 here too.
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.ic_brirolin_battery_passive_charge10 : R.drawable.ic_brirolin_battery_charge10);
            } else if (power < 40) {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.ic_brirolin_battery_passive_charge30 : R.drawable.ic_brirolin_battery_charge30);
            } else if (power < 60) {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.ic_brirolin_battery_passive_charge50 : R.drawable.ic_brirolin_battery_charge50);
            } else if (power < 80) {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.ic_brirolin_battery_passive_charge90 : R.drawable.ic_brirolin_battery_charge90);
            } else {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.ic_brirolin_battery_passive_charge100 : R.drawable.ic_brirolin_battery_charge100);
            }
        } else {
            if (power < 20) {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.icon_camera_player_battery_svg10 : R.drawable.icon_camera_solar_player_battery_svg10);
            } else if (power < 40) {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.icon_camera_player_battery_svg30 : R.drawable.icon_camera_player_solar_battery_svg30);
            } else if (power < 60) {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.icon_camera_player_battery_svg50 : R.drawable.icon_camera_player_solar_battery_svg50);
            } else if (power < 80) {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.icon_camera_player_battery_svg90 : R.drawable.icon_camera_player_solar_battery_svg90);
            } else {
                mDrawable = ResourcesUtil.getDrawable(is809 ? R.drawable.icon_camera_player_battery_svg100 : R.drawable.icon_camera_player_solar_battery_svg100);
            }
        }
        // setCompoundDrawables draws nothing until bounds are set, so the drawable is sized to its
        // minimum width and height. A null drawable leaves any earlier compound drawable in place.
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            textView.setCompoundDrawables(mDrawable, null, null, null);
        }
    }
}
