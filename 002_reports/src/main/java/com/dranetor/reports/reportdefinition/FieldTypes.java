package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.DateTimeValue;

public class FieldTypes
{
    /** A date-time shown as text: its date, a space, its time. */
    public static String formatAsString(DateTimeValue value)
    {
        return value.toString();
    }
}
