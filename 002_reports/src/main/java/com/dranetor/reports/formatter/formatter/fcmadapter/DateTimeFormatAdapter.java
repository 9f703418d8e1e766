/*
 * Exposes a date-time field definition through the formatted-content interface by forwarding the
 * order and separator getters to the wrapped DateTimeFieldProperties, keeping no state of its own
 * beyond that reference.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.enums.DateTimeOrder;
import com.dranetor.reports.formattedcontentmodel.IFCMDateTimeFormat;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;

/**
 * This class knows how to return IFCM version of the <code>DateTimeFieldProperties</code>.
 */
public class DateTimeFormatAdapter implements IFCMDateTimeFormat
{

    /**
     * Set once in the constructor and read on every call, so the adapter reports whatever the
     * definition holds at call time; a null definition is accepted here but fails on the first
     * getter call.
     */
    final DateTimeFieldProperties dateTimeDefinition;

    /**
     * @param dateTimeDefinition - DateTimeFieldProperties
     */
    public DateTimeFormatAdapter(DateTimeFieldProperties dateTimeDefinition)
    {
        this.dateTimeDefinition = dateTimeDefinition;
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMDateTimeFormat#getDateTimeOrder()
     */
    public DateTimeOrder getDateTimeOrder()
    {
        return dateTimeDefinition.getDateTimeOrder();
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMDateTimeFormat#getSeparator()
     */
    public String getSeparator()
    {
        return dateTimeDefinition.getSeparator();
    }

}
