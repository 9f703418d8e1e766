/*
 * Makes a time field's formatting settings readable through IFCMTimeFormat by forwarding each
 * getter to the wrapped TimeFieldProperties. Enumerated settings such as the time base and the
 * AM/PM, hour, minute and second styles are returned unchanged. So are the literal strings: the AM
 * and PM markers and the two separators. Everything is read at call time, so the adapter holds no
 * state beyond its one reference.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;

/**
 * TimeFormatAdapter is a simple adapter of <code>TimeFieldProperties</code> to <code>IFCMTimeFormat</code>.
 */
public class TimeFormatAdapter implements IFCMTimeFormat
{

    /**
     * Final and set only in the constructor; every getter dereferences it, so a null definition is
     * accepted at construction and fails on first use.
     */
    final TimeFieldProperties timeDefinition;

    /**
     * TimeFormatAdapter constructor.
     * @param timeDefinition - TimeFieldProperties
     */
    public TimeFormatAdapter(TimeFieldProperties timeDefinition)
    {
        this.timeDefinition = timeDefinition;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getTimeBase()
     */
    public TimeBase getTimeBase()
    {
        return timeDefinition.getTimeBase();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getAMPMType()
     */
    public AMPMType getAMPMType()
    {
        // The interface spells AMPM in capitals, while the definition's getters use AmPM, AmString
        // and PmString; the mapping between them is one to one.
        return timeDefinition.getAmPMType();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getHourType()
     */
    public HourType getHourType()
    {
        return timeDefinition.getHourType();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getMinuteType()
     */
    public MinuteType getMinuteType()
    {
        return timeDefinition.getMinuteType();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getSecondType()
     */
    public SecondType getSecondType()
    {
        return timeDefinition.getSecondType();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getAMString()
     */
    public String getAMString()
    {
        return timeDefinition.getAmString();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getPMString()
     */
    public String getPMString()
    {
        return timeDefinition.getPmString();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getHourMinuteSeparator()
     */
    public String getHourMinuteSeparator()
    {
        // Hours and minutes, and minutes and seconds, each have their own separator, so the two
        // can differ.
        return timeDefinition.getHourMinuteSeparator();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat#getMinuteSecondSeparator()
     */
    public String getMinuteSecondSeparator()
    {
        return timeDefinition.getMinuteSecondSeparator();
    }

}
