/*
 * Holds cloud video status for one device, with an integer status for each date between a start
 * date and an end date.
 */
package com.tg.data.http.entity;

import java.util.List;

public class CloudVideoDateStatusBean {
    public String end_date;
    public List<DateStatus> dates;
    public String start_date;
    public long device_id;
    public static class DateStatus {
        public int status;
        public String date;
    }
}
