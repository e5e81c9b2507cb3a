package com.brirolin.base.toolkit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.TimeZone;

/** Guard plan times: a window that ends on the next day is marked "+1". */
public class DateUtilTest {

    @Test
    public void startEndTimeMarksNextDay() {
        assertEquals(Arrays.asList("22:00", "06:00", "+1"), DateUtil.getStartEndTime("22:00", "06:00", false));
        assertEquals(Arrays.asList("08:00", "18:00"), DateUtil.getStartEndTime("08:00", "18:00", true));
        assertEquals(Arrays.asList("08:00", "08:00"), DateUtil.getStartEndTime("08:00", "08:00", false));
        assertEquals(Arrays.asList("08:00", "08:00", "+1"), DateUtil.getStartEndTime("08:00", "08:00", true));
    }

    @Test
    public void formatsInTheGivenZone() {
        assertEquals("1970-01-01 08:00:01", DateUtil.getStrToTime(1000L, TimeZone.getTimeZone("GMT+8")));
    }
}
