/*
 * Wraps one report-section definition for the section formatter and is reused through
 * ReportSectionPool, so init takes the place of a constructor and must run before any other call,
 * while recycle clears the lists and hands the instance back. The formatted section is built
 * lazily, once, from the parent formatter's format context, and getSectionObject reads its objects
 * through objectCache. countRepeating splits the definition's objects into fixed and repeating
 * ones. The repeating ones, kept in reportObjects, get wrappers built on demand by
 * getObjectFormatter. The value -1 in fixedObjectCount and repeatingCount means "not counted yet".
 */
package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.SectionKind;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.dataengine.ObjectKey;
import com.dranetor.reports.formatter.sectionformatter.pool.PoolObject;
import com.dranetor.reports.formatter.sectionformatter.pool.ObjectPool;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionObjectFormat;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.InPlaceSubreportFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.PageFormatOptions;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.PositionedObject;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.reportdefinition.Formula;

import java.util.ArrayList;

/**
 * Formatter-side wrapper around a report section definition; instances are pooled.
 *
 */
public class ReportSection extends PoolObject
{

    private ReportSectionPool pool;
    
    /**
     * Sets the same "not built / not counted" state that init sets, and binds the instance to the
     * shared section pool from SectionPools.
     */
    private ReportSection()
    {
        formattedSection = null;
        layoutObject = null;
        formatContext = null;
        fixedObjectCount = -1;
        repeatingCount = -1;
        reportObjects = null;
        objectFormatters = null;

        pool = SectionPools.getInstance().sectionPool; 
    }
    
    /*
     * This is called instead of a normal constructor
     */
    ReportSection init(ObjectKey dataSource, com.dranetor.reports.reportdefinition.ReportSection sectionDefinition, SectionFormatter parentFormatter)
    {
        this.dataSource = dataSource;
        this.sectionDefinition = sectionDefinition;
        this.parentFormatter = parentFormatter;

        formattedSection = null;
        layoutObject = null;
        formatContext = null;
        fixedObjectCount = -1;
        repeatingCount = -1;
        
        // An ArrayList created with a capacity still has size 0, so the loop below fills one null
        // slot per definition object. Without it, objectCache.set in getSectionObject would throw
        // IndexOutOfBoundsException.
        int objectCount = sectionDefinition.getReportObjectCount();
        objectCache = new ArrayList(objectCount);
        reportObjects = null;
        objectFormatters = null;
        for (int i = 0; i < objectCount; i++)
            objectCache.add(null);
        
        return this;
    }

    
    /**
     * Empties and drops the three lists before returning the instance to the pool. Until init runs
     * again, objectCache is null and getSectionObject cannot be used. Other fields keep their
     * values until the next init overwrites them.
     */
    protected void recycle()
    {
        if (objectCache != null)
        {
            objectCache.clear();
            objectCache = null;
        }
        if (reportObjects != null)
        {
            reportObjects.clear();
            reportObjects = null;
        }
        if (objectFormatters != null)
        {
            objectFormatters.clear();
            objectFormatters = null;
        }
        pool.recycleSection(this);
    }

    

    ObjectKey getDataSource()
    {
        return dataSource;
    }
    
    
    /**
     * When nothing is formatted yet and the definition has no suppression formula, the
     * definition's own flag is returned without formatting anything. Otherwise the formatted
     * section is built if needed, and its format's flag is used. Any exception along the way falls
     * back to the definition's flag.
     */
    public boolean isSuppressedWhenBlank()
    {
        boolean returnValue = false;
        try
        {
            // the formatted section is only needed when the definition has a formula
            if (formattedSection == null)
            {
                // formatted section not built yet, avoid building it unless necessary
                returnValue = sectionDefinition.getSectionFormat().isSuppressedWhenBlank();
                if (null == sectionDefinition.getSectionFormat().getSuppressionFormula())
                {
                    return returnValue;
                }
                // we need to build the formatted section now
                getFormattedSection();
            }
            returnValue = formattedSection.getFormat().isSuppressedWhenBlank();
        }
        catch (Exception ex)
        {
            returnValue = sectionDefinition.getSectionFormat().isSuppressedWhenBlank();
        }
        return returnValue;
    }

    /**
     * Follows the same steps as isSuppressedWhenBlank, using the "Old" flag and formula getters on
     * both the definition and the formatted format.
     */
    public boolean isSuppressedWhenBlankOld()
    {
        boolean returnValue = false;
        try
        {
            // the formatted section is only needed when the definition has a formula
            if (formattedSection == null)
            {
                // formatted section not built yet, avoid building it unless necessary
                returnValue = sectionDefinition.getSectionFormat().isSuppressedWhenBlankOld();
                if (null == sectionDefinition.getSectionFormat().getSuppressionFormulaOld())
                {
                    return returnValue;
                }
                // we need to build the formatted section now
                getFormattedSection();
            }
            returnValue = formattedSection.getFormat().isSuppressedWhenBlankOld();
        }
        catch (Exception ex)
        {
            returnValue = sectionDefinition.getSectionFormat().isSuppressedWhenBlankOld();
        }
        return returnValue;
    }

    
    /**
     * @return Returns the sectionDefinition.
     */
    public com.dranetor.reports.reportdefinition.ReportSection getSectionDefinition()
    {
        return sectionDefinition;
    }
    
    /**
     * @return Returns the formattedSection.
     * @throws CrystalException
     */
    public SectionObjectFormat getFormattedSection() throws CrystalException
    {
        // Built once and cached. The local formatContext is the parent's FormatContext and is
        // distinct from the field of the same name, which receives the new PageFormatOptions
        // passed to format. The data source is set on the parent's context before layout, so the
        // layout reads this section's data.
        if (null == formattedSection)
        {
            FormatContext formatContext = parentFormatter.getFormatContext();
            formatContext.setDataSource(dataSource);

            boolean isObtf = parentFormatter.isObtf();
            this.formatContext = new PageFormatOptions();
            // Layout is bounded only by maxSize, the largest int twip size, so the section is
            // formatted at its full extent rather than to a page.
            layoutObject = formatContext.createLayoutFull(parentFormatter.getPageContext(), ReportSection.maxSize,
                                                false, 1, 1, null, null, false, true, 
                                                Integer.MAX_VALUE, new ArrayList(), isObtf,false);
            formattedSection = (SectionObjectFormat) formatContext.format(layoutObject, this.formatContext);
        }
        return formattedSection;
    }

    public boolean isNonEmpty()
    {
        return sectionDefinition.isNonEmpty();
    }

    public boolean isPrintOnLastPage()
    {
        return sectionDefinition.getArea().isPrintOnLastPage();
    }

    public boolean isKeepTogether()
    {
        return sectionDefinition.isKeepTogether();
    }

    public boolean isRepeatOnPages()
    {
        return sectionDefinition.getArea().isRepeatOnPage();
    }

    public boolean isHidden()
    {
        return sectionDefinition.isHidden();
    }

    public boolean isResetPageNumber()
    {
        return sectionDefinition.isResetPageNumber();
    }

    public boolean isUnderlaid()
    {
        return sectionDefinition.isUnderlaid();
    }

    public boolean isNewPageBefore()
    {
        return sectionDefinition.isNewPageBefore();
    }

    public int getWidth()
    {
        return sectionDefinition.getWidth();
    }

    public int getHeight()
    {
        return sectionDefinition.getHeight();
    }

    public SectionKind getSectionKind()
    {
        return sectionDefinition.getSectionKind();
    }

    /**
     * Counts lazily and caches the result. For example, with 5 definition objects of which 2 are
     * repeating, countRepeating sets fixedObjectCount to 3, and this returns 5 - 3 = 2.
     */
    public int getRepeatingCount() throws CrystalException
    {
        if (repeatingCount == -1)
        {
            if (fixedObjectCount == -1)
            {
                countRepeating();
            }
            repeatingCount = sectionDefinition.getReportObjectCount() - fixedObjectCount;
        }
        return repeatingCount;
    }


    public int countRepeating() throws CrystalException
    {
        // The definition is scanned only while fixedObjectCount is -1; later calls return the
        // cached fixed count. repeatingCount is set to 0 and counted up only when it was -1 on
        // entry; otherwise it keeps its value.
        boolean countRepeats = repeatingCount == -1;
        if (countRepeats)
            repeatingCount = 0;
        boolean isObtf = parentFormatter.isObtf();

        if (fixedObjectCount == -1)
        {
            int objectCount = sectionDefinition.getReportObjectCount();
            fixedObjectCount = 0;
            for (int i = 0; i < objectCount; ++i)
            {
                ReportObject ro = sectionDefinition.getReportObject(i);
                // Repeating objects are appended in definition order, so position n in
                // reportObjects is the nth repeating object. getObjectFormatter indexes by that
                // position.
                if (ro.isRepeating())
                {
                    if (reportObjects == null)
                    {
                        reportObjects = new ArrayList();
                    }
                    reportObjects.add(ro);
                    if (countRepeats)
                        ++repeatingCount;
                }
                else
                {
                    ++fixedObjectCount;
                }
            }
        }
        // Returns the fixed count, even when the scan was skipped because the count was already
        // known.
        return fixedObjectCount;
    }

    
    /**
     * The index here is a definition-object index into the formatted section, unlike the index
     * taken by getObjectFormatter. The formatted section is built first if it is missing.
     */
    public FormattedPage getSectionObject(int index) throws CrystalException
    {
        if (null == formattedSection)
        {
            getFormattedSection();
        }

        FormattedPage rfRPO = null;
        rfRPO = (FormattedPage) objectCache.get(index);
        
        if (null != objectCache.get(index))
            return rfRPO;
        
        rfRPO = formattedSection.getFormattedObject(index);
        // In OBTF mode, in-place subreport formatters are returned as null and are not cached, so
        // every call for that index queries the formatted section again.
        if (parentFormatter.isObtf() && rfRPO instanceof InPlaceSubreportFormatter)
        {
            rfRPO = null;
        }
        else
        {
            objectCache.set(index, rfRPO);
        }
        return rfRPO;
    }

    
    /**
     * The index here counts only repeating objects, meaning the nth entry of reportObjects.
     * objectFormatters gets one null slot per repeating object, so wrappers can be stored by
     * position as they are built.
     */
    public FormattedPage getObjectFormatter(int index) throws CrystalException
    {
        if ( -1 == repeatingCount)
        {
            countRepeating();
        }
        if (objectFormatters == null)
        {
            objectFormatters = new ArrayList();
            for (int i = 0, _size = reportObjects.size(); i < _size; ++i)
            {
                objectFormatters.add(null);
            }
        }
        FormattedPage bf = (FormattedPage) objectFormatters.get(index);
        if (null == bf)
        {
            // build and cache a formatter for the repeating object
            ReportObject ro = (ReportObject)reportObjects.get(index);
            // TextObject2 is tested before PositionedObject, so a text object gets the text
            // wrapper. Each wrapper is sized from the definition object's own width and height.
            if (ro instanceof TextObject2)
            {
                bf = new TextObjectWrapper((TextObject2)ro,new TwipSize(ro.getWidth(),ro.getHeight()));
            }
            else if (ro instanceof PositionedObject)
            {
                bf = new BoxElementWrapper((PositionedObject)ro,new TwipSize(ro.getWidth(),ro.getHeight()));
            }
            else
            {
                Assert.check(false,"RFReportSection unexpected object type: " + ro.getClass().getName());
            }
            
            objectFormatters.set(index, bf);
        }
        return bf;
    }


    /**
     * @return Returns the parentFormatter.
     */
    public FormatterBase getParentFormatter()
    {
        return parentFormatter;
    }

    /**
     * @return Returns the suppression formula.
     */
    public String getSuppressionFormula()
    {
        // Reads the formula from the definition rather than from the formatted section, and
        // returns null when the section has no suppression formula.
        String ret = null;
        Formula fm = sectionDefinition.getSectionFormat().getSuppressionFormula();
        if (null != fm)
            ret = fm.getText();
        return ret;
    }

    public String getSectionName()
    {
        return sectionDefinition.getName();
    }
    
    /**
     * Returns the section definition itself.
     * 
     * @return the section definition
     */
    public com.dranetor.reports.reportdefinition.ReportSection getSectionDefinitionCopy()
    {
        // Returns the same reference as getSectionDefinition; no copy is made here.
        return sectionDefinition;
    }
    
    /**
     * Integer.MAX_VALUE in both dimensions, used as the layout bound in getFormattedSection.
     */
    private static final TwipSize maxSize = new TwipSize(2147483647, 2147483647);
    
    private ObjectKey dataSource = null;
    private com.dranetor.reports.reportdefinition.ReportSection sectionDefinition = null;
    private SectionFormatter parentFormatter = null;
    private SectionObjectFormat formattedSection;
    private FormatState layoutObject;
    private PageFormatOptions formatContext;
    /**
     * -1 until countRepeating scans the definition. After that, this is the number of objects that
     * are not repeating.
     */
    private int fixedObjectCount;
    private int repeatingCount;
    /**
     * Repeating definition objects, in definition order. This stays null until countRepeating
     * finds at least one repeating object.
     */
    private ArrayList reportObjects;
    private ArrayList objectFormatters;
    /**
     * One slot per definition object, holding formatted objects already fetched by
     * getSectionObject. A null slot means not fetched yet.
     */
    private ArrayList objectCache;

    /**
     * Pool of reusable ReportSections
     *
     */
    public static class ReportSectionPool extends ObjectPool
    {
        /**
         * Called by the pool when it has no free instance. The private constructor is reachable
         * only from here, and instances obtained through getSection still need init.
         */
        protected PoolObject createInstance()
        {
            return new ReportSection();
        }
        
        public void recycleSection(ReportSection section)
        {
            super.release(section);
        }
        
        public ReportSection getSection()
        {
            return (ReportSection)super.obtain();
        }
    }
    
}
