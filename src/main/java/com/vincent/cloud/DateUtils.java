package com.vincent.cloud;

import com.google.api.client.util.DateTime;

import java.util.Date;

/**
 * Date conversions for cloud entries.
 */
public class DateUtils {

    /**
     * Drive's DateTime as a Date; null stays null.
     */
    public static Date toDate(DateTime dateTime) {
        return dateTime == null ? null : new Date(dateTime.getValue());
    }
}
