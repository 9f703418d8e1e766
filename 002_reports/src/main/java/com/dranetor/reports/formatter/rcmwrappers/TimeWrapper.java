/*
 * Pooled adapter that exposes a TimeFieldProperties (time base, AM/PM form and strings, hour,
 * minute and second forms, and the separators) through IRCMTimeProperties. An instance is acquired
 * from its pool, bound with reset, and handed back by recycle, which drops the reference to the
 * properties. Each accessor reads the bound properties directly, with no conversion or caching.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.recordcontentmodel.IRCMTimeProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;

/**
 * Concrete Wrapper around a TimeFieldProperties that provides an
 * IRCMTimeProperties
 */
final class TimeWrapper extends ContentObjectBase implements IRCMTimeProperties
{
    /**
     * Pool that recycle releases this instance into.
     */
    private final TimeWrapperPool pool;
    
    private TimeFieldProperties timeSettings = null;
    
    /**
     * Pool of TimeWrapper instances; newInstance supplies new ones to the base pool, and acquire
     * and release add the TimeWrapper typing.
     */
    static class TimeWrapperPool extends ObjectPool
    {
        TimeWrapper acquire()
        {
            return (TimeWrapper) super.obtainObject();
        }
        
        void release(TimeWrapper t)
        {
            super.releaseObject(t);
        }
        
        protected ContentObjectBase newInstance()
        {
            return new TimeWrapper();
        }
    }
    
    /**
     * Private so that instances are made only by the pool; the settings stay null until reset
     * binds them.
     */
    private TimeWrapper()
    {
        pool = WrapperPools.getInstance().getTimeWrapperPool();
        
    }

    /**
     * Null is stored as it stands, so every accessor depends on reset having been given non-null
     * properties after each acquire.
     */
    TimeWrapper reset(TimeFieldProperties timeSettings)
    {
        this.timeSettings = timeSettings;
        return this;
    }
    
    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#timeBase()
     */
    public TimeBase timeBase()
    {
        return timeSettings.getTimeBase();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#AMPMType()
     */
    public AMPMType AMPMType()
    {
        // The interface name AMPMType maps onto the properties getter getAmPMType; the value is
        // returned unchanged.
        return timeSettings.getAmPMType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#hourType()
     */
    public HourType hourType()
    {
        return timeSettings.getHourType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#minuteType()
     */
    public MinuteType minuteType()
    {
        return timeSettings.getMinuteType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#secondType()
     */
    public SecondType secondType()
    {
        return timeSettings.getSecondType();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#PMString()
     */
    public String PMString()
    {
        // The AM and PM strings and both separators below are returned as stored, so empty or null
        // values reach the caller as they are.
        return timeSettings.getPmString();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#AMString()
     */
    public String AMString()
    {
        return timeSettings.getAmString();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#minuteSecondSeparator()
     */
    public String minuteSecondSeparator()
    {
        return timeSettings.getMinuteSecondSeparator();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMTimeProperties#hourMinuteSeparator()
     */
    public String hourMinuteSeparator()
    {
        return timeSettings.getHourMinuteSeparator();
    }
    
    /**
     * Recycle this object back to its pool.
     */
    protected void recycle()
    {
        // The settings reference is cleared first, so an idle pooled instance keeps no report data
        // reachable.
        timeSettings = null;
        
        pool.release(this);
    }

}
