/*
 * Pooled adapter that exposes the date-time order and separator of a DateTimeFieldProperties
 * through IRCMDateTimeProperties. Instances are acquired from their pool, bound with reset, and
 * handed back by recycle, which drops the reference to the properties before releasing.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.enums.DateTimeOrder;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;

/**
 * Concrete Wrapper around a DateTimeFieldProperties that provides an
 * IRCMDateTimeProperties
  */

final class DateTimeWrapper extends ContentObjectBase implements IRCMDateTimeProperties
{
    private final DateTimeWrapperPool pool;

    private DateTimeFieldProperties dateTimeSettings = null;
    
    static class DateTimeWrapperPool extends ObjectPool
    {
        DateTimeWrapper acquire()
        {
            return (DateTimeWrapper) super.obtainObject();
        }
        
        void release(DateTimeWrapper dt)
        {
            super.releaseObject(dt);
        }
        
        protected ContentObjectBase newInstance()
        {
            return new DateTimeWrapper();
        }
    }
    
    private DateTimeWrapper()
    {
        pool = WrapperPools.getInstance().getDateTimeWrapperPool();
    }

    /**
     * Both accessors read this field directly, so reset with non-null properties must come after
     * each acquire; recycle leaves the field null again.
     */
    DateTimeWrapper reset(DateTimeFieldProperties dateTimeSettings)
    {
        this.dateTimeSettings = dateTimeSettings;
        return this;
    }
    
    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMDateTimeProperties#dateTimeOrder()
     */
    public DateTimeOrder dateTimeOrder()
    {
        return dateTimeSettings.getDateTimeOrder();
    }

    public String separator()
    {
        return dateTimeSettings.getSeparator();
    }
    
    /**
     * Recycle this object back to its pool.
     */
    protected void recycle()
    {
        dateTimeSettings = null;
        
        pool.release(this);
    }
}
