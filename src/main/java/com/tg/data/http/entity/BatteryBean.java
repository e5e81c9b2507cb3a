package com.tg.data.http.entity;

/**
 * A battery device's charge: level (qoe), low-battery flag and charging state.
 */
public class BatteryBean {
    public int qoe;
    public int low_battery;
    public int charging;
}
