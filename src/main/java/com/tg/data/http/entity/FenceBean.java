package com.tg.data.http.entity;

/**
 * An electronic fence of a car device: its centre ("lat,lng"), radius in metres and switch.
 */
public class FenceBean {
    private long id;
    private String center;
    private int radius;
    private int switchOn;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(int switchOn) {
        this.switchOn = switchOn;
    }
}
