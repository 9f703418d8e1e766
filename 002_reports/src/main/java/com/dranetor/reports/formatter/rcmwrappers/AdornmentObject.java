package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;

/**
 * Wrapper class to implement IRCMAdornments interface
 *
 */
class AdornmentObject extends ContentObjectBase implements IRCMAdornments
{
    /**
     * keep a reference to the adornment properties
     */
    private AdornmentProperties adornmentProperties = null;

    /**
     * The pool is captured once at construction; recycle returns the instance there.
     */
    private final AdornmentObjectPool adornmentPool;
    /**
     * Private; instances are managed through AdornmentObjectPool.
     */
    private AdornmentObject()
    {
        adornmentPool = ContentObjectPools.getInstance().getAdornmentPool();
    }

    /**
     * initialize with an instance of AdornmentProperties
     * @param adornProp an instance of AdornmentProperties
     * @return this
     */
    AdornmentObject init(AdornmentProperties adornProp)
    {
        // Keeps the reference rather than a copy. Returns this so a pool caller can chain obtain
        // and init.
        adornmentProperties = adornProp;
        return this;
    }

    Color getColor()
    {
        // Requires init since the last recycle; otherwise adornmentProperties is null.
        return adornmentProperties.getForeColour();
    }


    protected void recycle()
    {
        // null out our pointers
        // to allow GC to happen
        // when other classes need to
        adornmentProperties = null;

        adornmentPool.recycleObject(this);
    } 

    static class AdornmentObjectPool extends ObjectPoolBase
    {
        AdornmentObject getObject()
        {
            return (AdornmentObject)super.obtain();
        }

        void recycleObject(AdornmentObject object)
        {
            super.release(object);
        }

        protected ContentObjectBase createObject()
        {
            return null;
        }
    }

}
