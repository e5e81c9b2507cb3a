/*
 * Picks a battery icon resource from the charge state and the battery level: five charging icons
 * and five normal icons, each chosen by a fixed level band.
 */
package com.ixdevex.icam.feat.device_setting.main;

import androidx.annotation.DrawableRes;

import com.welveto.custom.R;

import org.jetbrains.annotations.NotNull;

public final class BatteryIconUtils {

    /**
     * Single shared instance, since the private constructor blocks others and the class keeps no
     * state.
     */
    @NotNull
    public static final BatteryIconUtils INSTANCE = new BatteryIconUtils();

    private BatteryIconUtils() {
    }

    /**
     * 根据充电状态和电量返回对应的电池图标资源
     *
     * @param chargeStatus 充电状态 1=充电中，其他=未充电
     * @param battery      电量
     */
    @DrawableRes
    public final int getBatteryIconRes(int chargeStatus, int battery) {
        // Only the exact value 1 selects the charging set. The bands are half-open and checked
        // from low to high: 45 fails <20 and <40, passes <60 and gets the 50 icon. 80 and above,
        // including values over 100, falls to the 100 icon, and negative values get the 10 icon.
        if (chargeStatus == 1) {
            // 充电中
            if (battery < 20) return R.drawable.ic_brirolin_battery_passive_charge10;
            else if (battery < 40) return R.drawable.ic_brirolin_battery_passive_charge30;
            else if (battery < 60) return R.drawable.ic_brirolin_battery_passive_charge50;
            else if (battery < 80) return R.drawable.ic_brirolin_battery_passive_charge90;
            else return R.drawable.ic_brirolin_battery_passive_charge100;
        } else {
            // 普通状态
            if (battery < 20) return R.drawable.icon_camera_player_battery_svg10;
            else if (battery < 40) return R.drawable.icon_camera_player_battery_svg30;
            else if (battery < 60) return R.drawable.icon_camera_player_battery_svg50;
            else if (battery < 80) return R.drawable.icon_camera_player_battery_svg90;
            else return R.drawable.icon_camera_player_battery_svg100;
        }
    }
}
