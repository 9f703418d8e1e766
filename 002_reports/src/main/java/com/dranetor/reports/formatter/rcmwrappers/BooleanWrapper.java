/*
 * Pooled adapter that exposes the output type of a BooleanFieldProperties through
 * IRCMBooleanProperties. An instance is acquired from its pool, bound with reset, read, and handed
 * back by recycle, which first drops its reference to the properties.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.enums.BooleanOutputType;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanProperties;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;

/**
 * Concrete Wrapper around a BooleanFieldProperties that provides an
 * IRCMBooleanProperties
 */
class BooleanWrapper extends ContentObjectBase implements IRCMBooleanProperties
{
    private final BooleanWrapperPool pool;

    private BooleanFieldProperties booleanSettings = null;

    static class BooleanWrapperPool extends ObjectPool
    {
        BooleanWrapper acquire()
        {
            return (BooleanWrapper) super.obtainObject();
        }
        
        void release(BooleanWrapper bw)
        {
            super.releaseObject(bw);
        }
        
        protected ContentObjectBase newInstance()
        {
            return new BooleanWrapper();
        }
    }
    
    private BooleanWrapper()
    {
        pool = WrapperPools.getInstance().getBooleanWrapperPool();
    }

    /**
     * Must be called before booleanOutputType, since the settings field starts null and is reset
     * to null by recycle.
     */
    BooleanWrapper reset(BooleanFieldProperties booleanSettings)
    {
        this.booleanSettings = booleanSettings;
        return this;
    }

    /**
     * @see IRCMBooleanProperties#booleanOutputType()
     */
    public BooleanOutputType booleanOutputType()
    {
        return booleanSettings.getOutputType();
    }
    
    /**
     * Recycle this object back to its pool.
     */
    protected void recycle()
    {
        booleanSettings = null;
        
        // The settings reference is cleared first, so a pooled instance holds no report data while
        // idle.
        pool.release(this);
    }
}
