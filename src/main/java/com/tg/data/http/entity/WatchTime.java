/*
 * Tracks a viewing-time allowance in seconds: total, used, and purchase and expiry times, plus a
 * live start time and an interval set by callers. getAvailable and isAvailable derive the
 * remaining time from total and used, where a total of -1 means unlimited. setWatchTime copies
 * only initial_time, expiration_time, total and used from another instance, and leaves
 * startLiveTime and watchTimeInterval as they are.
 */
package com.tg.data.http.entity;

public class WatchTime {

    private long initial_time;  //当前时长购买时间
    private long expiration_time;   //当前剩余时长过期时间
    private int total;               //时长总时间（秒）
    private long watchTimeInterval = 0;
    private int used;                //时长已使用时间（秒）
    private long startLiveTime = 0;

    /**
     * The expiry defaults to 31536000 seconds past the current time in seconds. Total starts at -2
     * and used at 0, so getAvailable gives -2 and isAvailable is false until a real total is set.
     */
    public WatchTime() {
        initial_time = 0;
        expiration_time = System.currentTimeMillis() / 1000 + 31536000;
        total = -2;
        used = 0;
    }

    // 可用时长
    public int getAvailable() {
        // This can go negative: total 300 and used 450 give -150.
        return total - used;
    }

    public long getExpiration_time() {
        return expiration_time;
    }

    public long getInitial_time() {
        return initial_time;
    }

    public long getStartLiveTime() {
        return startLiveTime;
    }

    public int getTotal() {
        return total;
    }

    public int getUsed() {
        return used;
    }

    public long getWatchTimeInterval() {
        return watchTimeInterval;
    }

    public boolean isAvailable() {
        if (total == -1) {// -1无限时长
            return true;
        }
        // Any other total counts only if it exceeds used. For example, total 600 and used 600 give
        // 0, which is not available.
        return getAvailable() > 0;
    }

    public void setExpiration_time(long expiration_time) {
        this.expiration_time = expiration_time;
    }

    public void setInitial_time(long initial_time) {
        this.initial_time = initial_time;
    }

    public void setStartLiveTime(long startLiveTime) {
        this.startLiveTime = startLiveTime;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public void setWatchTime(WatchTime watchTime) {
        this.initial_time = watchTime.getInitial_time();
        this.expiration_time = watchTime.getExpiration_time();
        this.total = watchTime.getTotal();
        this.used = watchTime.getUsed();
    }

    public void setWatchTimeInterval(long watchTimeInterval) {
        this.watchTimeInterval = watchTimeInterval;
    }

    @Override
    public String toString() {
        return "WatchTime{" +
                "initial_time=" + initial_time +
                ", expiration_time=" + expiration_time +
                ", total=" + total +
                ", used=" + used +
                ", startLiveTime=" + startLiveTime +
                '}';
    }
}
