package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSectionObject;
import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.awt.Color;

/**
 * This is the abstract superclass in the rcm layer for the section objects that are pulled through the renderer engines.
 *
 */
abstract class AbstractSectionObject extends ContentObjectBase implements IRCMSectionObject
{
    /**
     * The adornments of this section object
     */
    protected AdornmentObject adornments = null;

    /**
     * The format context of this section object.
     */
    protected FormatContext context = null;

    /**
     * The precalculated minimum size of content of this section object
     */
    protected TwipSize minContentSize;

    // pool
    private final AdornmentObject.AdornmentObjectPool adornmentPool;

    /**
     * One instance shared by every section object and returned from getPosition.
     */
    private static final BorderDefaults zeroPosition = new BorderDefaults(0, 0);

    /**
     * Only the adornment pool is looked up here. Context and cached values are set by reset.
     */
    protected AbstractSectionObject()
    {
        super();
        this.context = null;

        adornmentPool = ContentObjectPools.getInstance().getAdornmentPool();
    }

    /**
     * Cached adornments and size are dropped, not recycled, so a pooled object shows nothing from
     * its previous section.
     */
    protected AbstractSectionObject reset(FormatContext context)
    {
        this.adornments = null;
        this.minContentSize = null;
        this.context = context;
        return this;
    }
    
    /**
     * Return the number of objects (e.g. ReportObjects/TextObject/etc.) beneath this.
     */
    public abstract int getContainedObjectCount() throws CrystalException;

    public abstract IRCMContentObject getContainedObject(int index);

    public BorderDefaults getPosition()
    {
        // sections don't have a position!
        return zeroPosition;
    }

    /**
     * @return the section definition
     */
    protected abstract ReportSection getSection();

    /**
     * Returns the object that formats this object.
     */
    protected abstract FormattedSectionObject getObjectFormatter() throws CrystalException;

    /**
     * Return the minimum size required to satisfy this object in twips.
     */
    public TwipSize getMinimumContentSize()
    {
        // Computed once from the section definition and kept until the next reset.
        if (null == minContentSize)
        {
            ReportSection r = getSection();
            minContentSize = new TwipSize(r.getWidth(), r.getHeight());
        }
        return minContentSize;
    }

    /**
     * @return the same as getMinimumContentSize()
     */
    public TwipSize getMinimumFullSize()
    {
        return getMinimumContentSize();
    }

    abstract public boolean suppressed();

    /**
     * @return whether the section is to be kept together, taken from the formatter, or
     *         from the section definition if that fails.
     */
    public boolean keepTogether()
    {
        boolean result;
        try
        {
            FormattedSectionObject fpo = this.getObjectFormatter();
            if (null == fpo)
            {
                result = this.getSection().getSectionFormat().isKeepTogether();
                if (null == this.getSection().getSectionFormat().getKeepTogetherFormula())
                {
                    return result;
                }
                else
                {
                    // ask again; if fpo is still null the fallback below applies
                    fpo = this.getObjectFormatter();
                }
            }
            result = fpo.getSectionFormat().isKeepTogether();
        }
        catch (Exception e)
        {
            // Any exception while asking the formatter falls back to the section definition's own
            // keep-together flag.
            result = this.getSection().getSectionFormat().isKeepTogether();
        }
        return result;

    }

    abstract public boolean canGrow();

    /**
     * @return Adornments for this object.
     */
    public IRCMAdornments getAdornments()
    {
        // Built once. It stays null when there is no formatter, no adornment properties, or an
        // exception, and is then tried again on the next call.
        if (null == adornments)
        {
            try
            {
                AdornmentProperties ap = null;
                FormattedSectionObject fso = this.getObjectFormatter();
                if (null != fso)
                {
                    ap = fso.getAdornmentProperties();
                }
                if (null != ap)
                {
                    adornments = adornmentPool.getObject().init(ap);
                }
            }
            catch (Exception ce)
            {
                /* do nothing */
            }
        }
        return adornments;
    }

    /**
     * @return the background colour of this section
     */
    public Color getBackgroundColour()
    {
        // Fills the cache if needed. It returns null when there are still no adornments.
        if (null == adornments)
        {
            getAdornments(); // precache appropriately
        }
        if (null == adornments)
        {
            return null;
        }
        return adornments.getColor();
    }

    abstract public int getContainerLevelObjectCount() throws CrystalException;

    abstract public IRCMContentObject getContainerLevelObject(int index) throws CrystalException;

    abstract public String getSuppressionFormula();

    public boolean suppressedByDesign()
    {
        // If the formatter cannot be reached, the section counts as suppressed by design.
        boolean result = true;
        try
        {
            result = getObjectFormatter().getSectionDef().getSectionFormat().isSuppressed();
        }
        catch (CrystalException e)
        {
            // default result => true
        }

        return result;
    }

    public boolean suppressedByFormula()
    {
        // Suppressed by formula means suppressed now but not suppressed by design.
        return suppressed() && !suppressedByDesign();
    }

    public boolean hidden()
    {
        return getSection().getSectionFormat().isHidden();
    }
}
