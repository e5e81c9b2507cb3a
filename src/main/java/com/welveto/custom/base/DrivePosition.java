package com.welveto.custom.base;

import java.util.List;

/**
 * A dash cam's position report, or a page of them (items, total).
 */
public class DrivePosition {
    public double latitude;
    public double longitude;
    public double speed;
    /** Heading in degrees. */
    public float direction;
    /** A warning about weak GPS reception; empty when reception is fine. */
    public String gps_signal;
    public int total;
    public List<DrivePosition> items;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getDirection() {
        return direction;
    }

    public String getGps_signal() {
        return gps_signal;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
