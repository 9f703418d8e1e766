/*
 * Pooled adapter that exposes each setting of a DateFieldProperties (order, day, month, year and
 * weekday forms, era, calendar and separators) through IRCMDateProperties. An instance is acquired
 * from its pool, bound with reset, and handed back by recycle. Each accessor is a direct read of
 * the bound properties, with no conversion and no caching, so a value read after the underlying
 * properties change reflects the change.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.DateOrder;
import com.dranetor.reports.common.enums.DayOfWeekEnclosure;
import com.dranetor.reports.common.enums.DayOfWeekPosition;
import com.dranetor.reports.common.enums.DayOfWeekType;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.WindowsDefaultType;
import com.dranetor.reports.common.enums.YearType;
import com.dranetor.reports.recordcontentmodel.IRCMDateProperties;
import com.dranetor.reports.reportdefinition.DateFieldProperties;

/**
 * Concrete Wrapper around a DateFieldProperties that provides an
 * IRCMDateProperties
 */
public class DateWrapper extends ContentObjectBase implements IRCMDateProperties
{
    /**
     * Pool this instance returns itself to in recycle.
     */
    private final DateWrapperPool pool;

    private DateFieldProperties dateSettings = null;
    
    /**
     * Pool of DateWrapper instances; newInstance supplies new ones to the base pool, and acquire
     * and release add the DateWrapper typing.
     */
    static class DateWrapperPool extends ObjectPool
    {
        void release(DateWrapper ds)
        {
            super.releaseObject(ds);
        }
        
        DateWrapper acquire()
        {
            return (DateWrapper) super.obtainObject();
        }
        
        protected ContentObjectBase newInstance()
        {
            return new DateWrapper();
        }
    }
    
    /**
     * Private so that instances are made only by the pool; the settings stay null until reset
     * binds them.
     */
    private DateWrapper()
    {
        pool = WrapperPools.getInstance().getDateWrapperPool();
    }

    /**
     * Unlike the string wrapper, a null argument is stored as it stands, so every accessor below
     * needs reset to have been given non-null properties.
     */
    DateWrapper reset(DateFieldProperties dateSettings)
    {
        this.dateSettings = dateSettings;
        return this;
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#defaultFormatType()
     */
    public WindowsDefaultType defaultFormatType()
    {
        // Returns the default format type stored in the properties, as it stands.
        return dateSettings.getWindowsDefaultType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#dateOrder()
     */
    public DateOrder dateOrder()
    {
        return dateSettings.getDateOrder();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#yearType()
     */
    public YearType yearType()
    {
        return dateSettings.getYearType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#monthType()
     */
    public MonthType monthType()
    {
        return dateSettings.getMonthType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#dayType()
     */
    public DayType dayType()
    {
        return dateSettings.getDayType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#dayOfWeekType()
     */
    public DayOfWeekType dayOfWeekType()
    {
        return dateSettings.getDayOfWeekType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#dayOfWeekPosition()
     */
    public DayOfWeekPosition dayOfWeekPosition()
    {
        return dateSettings.getDayOfWeekPosition();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#dayOfWeekEnclosure()
     */
    public DayOfWeekEnclosure dayOfWeekEnclosure()
    {
        return dateSettings.getDayOfWeekEnclosure();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#eraType()
     */
    public EraType eraType()
    {
        return dateSettings.getEraType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#calendarType()
     */
    public CalendarType calendarType()
    {
        return dateSettings.getCalendarType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#zeroSeparator()
     */
    public String zeroSeparator()
    {
        // The separator getters from here down return the property strings unchanged, so null or
        // empty values pass straight through to the caller.
        return dateSettings.getZeroSeparator();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#firstSeparator()
     */
    public String firstSeparator()
    {
        return dateSettings.getFirstSeparator();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#secondSeparator()
     */
    public String secondSeparator()
    {
        return dateSettings.getSecondSeparator();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#thirdSeparator()
     */
    public String thirdSeparator()
    {
        return dateSettings.getThirdSeparator();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateProperties#dayOfWeekSeparator()
     */
    public String dayOfWeekSeparator()
    {
        return dateSettings.getDayOfWeekSeparator();
    }
    
    /**
     * Recycle this object back to its pool.
     */
    protected void recycle()
    {
        // The settings reference is cleared before release, so an idle pooled instance keeps no
        // report data reachable.
        dateSettings = null;
        
        pool.release(this);
    }
}
