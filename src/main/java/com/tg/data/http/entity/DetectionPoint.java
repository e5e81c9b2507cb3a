package com.tg.data.http.entity;

/**
 * A corner of a detection area: its grid position (x, y) and its position on screen (dx, dy).
 */
public class DetectionPoint {
    public int x;
    public int y;
    public float dx;
    public float dy;

    public DetectionPoint() {
    }

    public DetectionPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public DetectionPoint(int x, int y, float dx, float dy) {
        this(x, y);
        this.dx = dx;
        this.dy = dy;
    }
}
