package com.dranetor.reports.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Time stamps of saved documents: the UTC time to the millisecond, as yyyyMMddHHmmssSSS. */
public final class Timestamps {
    private Timestamps() {
    }

    public static String create() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
