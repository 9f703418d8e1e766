package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMReportObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.GroupNameField;
import com.dranetor.reports.reportdefinition.GroupNameField2;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.SummaryField2;

import java.awt.Color;

/**
 * An abstract superclass for the wrappers around ReportObjects, providing functionality
 * common to all of them.
 *
 */
abstract class AbstractReportObject extends ContentObjectBase implements IRCMReportObject
{
    /**
     * The adornments of this object
     */
    private AdornmentObject adornments = null;
    /**
     * Cache for getMinimumFullSize. It is cleared by reset and recycle.
     */
    private TwipSize minContentSize = null;
    private final AdornmentObject.AdornmentObjectPool adornmentFactory;
    
    /**
     * Only the adornment pool is looked up here. Subclasses look up their own pools.
     */
    protected AbstractReportObject()
    {
        adornmentFactory = ContentObjectPools.getInstance().getAdornmentPool();
    }
    
    /**
     * Clears caches without recycling them. Subclasses that override this call it first.
     */
    protected AbstractReportObject reset()
    {
        adornments = null;
        minContentSize = null;
        return this;
    }
    /**
     * @return the object that formats this object.
     */
    abstract protected FormattedPage getObjectFormatter();

    /**
     * @return whether the object properties say that the object is suppressed.
     */
    public boolean suppressedByDesign()
    {
         return this.getReportObject().getObjectProperties().isSuppressed();
         
    }

    /**
     * @return whether the ReportObject that this pair is related to is suppressed by
     *         formula.
     */
    public boolean suppressedByFormula()
    {
        ReportObjectProperties rpo = this.getReportObject().getObjectProperties();
        return (this.suppressed() && (!rpo.isSuppressed()));
    }

    /**
     * @return whether the formatter says this object is suppressed.
     */
    public boolean suppressed()
    {
        return getObjectFormatter().isSuppressed();
    }

    public boolean keepTogether()
    {
        return getObjectFormatter().isKeepTogether();
    }

    public boolean canGrow()
    {
        return this.getReportObject().isRenderable();
    }
    
    
    /**
     * Get the wrapper around the associated AdornmentProperties (if there are any)
     * @return the wrapper
     */
    public IRCMAdornments getAdornments()
    {
        // Built once from the formatter's adornment properties and owned here until recycle. It
        // stays null, and is tried again, when there are no properties.
        if (null == adornments)
        {
            AdornmentProperties ap = getObjectFormatter().getAdornmentProperties();
            if (null != ap)
            {
                adornments = adornmentFactory.getObject().init(ap);
            }
        }
        return adornments;
    }

    /**
     * @return the background colour for this object
     */
    public Color getBackgroundColour()
    {
        // Not cached. It reads the formatter's adornment properties on every call.
        AdornmentProperties ap = getObjectFormatter().getAdornmentProperties();
        return (ap == null) ? null : ap.getBackColour();
    }

    /**
     * Return the positon in twips of this object within its enclosing Area
     * 
     * @return A BorderDefaults that defines the position.
     */
    public BorderDefaults getPosition()
    {
        return getReportObject().getPosition();
    }
    
    /**
     * Return the minimum size required to satisfy this object in units of twips.
     * 
     * @return A TwipSize that defines the size of this object
     */
    public TwipSize getMinimumContentSize()
    {
        // Read from the report object on each call, not cached.
        return this.getReportObject().getSize(); 
    }

    /**
     * Returns a size built from the report object's width and height.
     */
    public TwipSize getMinimumFullSize()
    {
        if (null == minContentSize)
        {
            ReportObject r = this.getReportObject();
            minContentSize = new TwipSize(r.getWidth(), r.getHeight());
        }
        return minContentSize;
    }

    /**
     * Return the suppression formula - caller should figure out whether this is important depending upon whether then object is suppressed.
     */
    public String getSuppressionFormula()
    {
        Formula f = this.getReportObject().getObjectProperties().getSuppressionFormula();
        if (null == f)
        {
            // no formula.
            return null;
        }
        return f.getText();
    }

    /**
     * Get the ReportObject associated with this ObjectFormatter.
     * @return the ReportObject
     */
    protected ReportObject getReportObject()
    {
        // Every query about the report object goes through the formatter, so the formatter must be
        // available before any getter is used.
        return (ReportObject) getObjectFormatter().getObject();
    }

    /**
     * Return IRCMFieldDefinition that wrappers the given FieldDefinition2 instance, or
     * null if the given fd is null or of an unexpected type.
     */
    static FieldDefinitionWrapper wrapFieldDefinition(FieldDefinition2 fd)
    {
        // The first matching type test wins, so a subtype must be tested before any supertype it
        // extends. A null fd matches nothing and returns null without any assertion. The returned
        // wrapper comes from a pool and is owned by the caller, who recycles it.
        FieldDefinitionWrapper result = null;
        
        if (fd instanceof DatabaseFieldDefinition)
        {
            result = WrapperPools.getInstance().getDatabaseFieldPool().acquire().reset((DatabaseFieldDefinition) fd);
        }
        else if (fd instanceof FieldDefinition)
        {
            result = WrapperPools.getInstance().getFieldDefinitionPool().acquire().reset(
                  (FieldDefinition) fd);
        }
        else if (fd instanceof GroupNameField)
        {
            result = WrapperPools.getInstance().getGroupNameFieldPool().acquire().reset((GroupNameField) fd);
        }
        else if (fd instanceof GroupNameField2)
        {
            result = WrapperPools.getInstance().getGroupNameField2Pool().acquire().reset((GroupNameField2) fd);
        }
        else if (fd instanceof ParameterFieldDefinition)
        {
            result = WrapperPools.getInstance().getParameterFieldPool().acquire().reset((ParameterFieldDefinition) fd);
        }
        else if (fd instanceof SpecialVarField)
        {
            result = WrapperPools.getInstance().getSpecialVarFieldPool().acquire().reset((SpecialVarField) fd);
        }
        else if (fd instanceof SqlExpressionField)
        {
            result = WrapperPools.getInstance().getSqlExpressionFieldPool().acquire().reset((SqlExpressionField) fd);
        }
        else if (fd instanceof SummaryField2)
        {
            result = WrapperPools.getInstance().getSummaryField2Pool().acquire().reset((SummaryField2) fd);
        }
        else if (fd instanceof SummaryField)
        {
            // A SummaryField that is not a SummaryField2 only trips this assertion. The result
            // stays null, and the check below fires as well.
            CommonUtil.Assert.check(false, "What field uses SummaryFieldDefinitionBase?");
        }
        else if (fd instanceof RunningTotalField)
        {
            result = WrapperPools.getInstance().getRunningTotalFieldPool().acquire().reset((RunningTotalField) fd);
        }

        if (null == result && null != fd)
        {
            CommonUtil.Assert.check(false, "RCMAbstractObject.wrapFieldDefinition - unexpected FieldDefinition subclass: " + fd.getClass().getName());
        }
        return result;
    }

    /**
     * Report objects have no children.
     */
    public int getContainedObjectCount() throws CrystalException
    {
        return 0;
    }

    public IRCMContentObject getContainedObject(int index) throws CrystalException
    {
        return null;
    }

    public int getContainerLevelObjectCount() throws CrystalException
    {
        return 0;
    }

    public IRCMContentObject getContainerLevelObject(int index) throws CrystalException
    {
        return null;
    }

    /**
     * Recycle this object and all objects it owns. 
     */
    protected void recycle()
    {
        // Recycles the owned adornments. This base never releases the object itself to a pool.
        this.minContentSize = null;
        if (null != this.adornments)
        {
            this.adornments.recycle();
            this.adornments = null;
        }        
    }

    public String getObjectName()
    {
       return getReportObject().getName();
    }

}
