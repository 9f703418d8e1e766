package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.formatter.formatter.objectformatter.ChartFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ChartImageFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.CuttableFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.DynamicGraphicFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSectionObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GroupSection;
import com.dranetor.reports.formatter.formatter.objectformatter.ImageObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ImageObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.InPlaceSubreportFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter2;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionObjectFormat;
import com.dranetor.reports.formatter.formatter.objectformatter.SubreportFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.TextObjectFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.Formula;

/**
 * Content-model view of a formatted section. Wrappers for its contained objects are built on first
 * request, cached per index, and recycled together with the section. Instances come from
 * SectionContentObjectPool.
 */
public class SectionContentObject extends AbstractSectionObject
{
    private FormattedSectionObject sectionObject = null;
    private ReportSection sectionDefinition = null;
    private IRCMContentObject[] containedObjects = null;
    private static final BorderDefaults DEFAULT_BORDER = new BorderDefaults(0,0);

    private final SectionContentObjectPool pool;
    /**
     * These are the attached factories
     */
    private final BooleanFieldObject.BooleanFieldObjectPool booleanFactory;
    private final ChartObject.ChartObjectPool chartFactory;
    private final StringFieldObject.StringFieldObjectPool stringFactory ;
    private final TextContentObject.TextContentObjectPool textFactory;
    private final DateFieldObject.DateFieldObjectPool dateFactory ;
    private final DateTimeFieldObject.DateTimeFieldObjectPool dateTimeFactory;
    private final TimeFieldObject.TimeFieldObjectPool timeFactory;
    private final NumberFieldObject.NumberFieldObjectPool numberFactory ;
    private final SubreportFieldObject.SubreportFieldObjectPool subreportFactory ;
    private final StringTextObject.StringTextObjectPool stringObjectFactory ;
    private final SubreportObject.SubreportObjectPool subreportObjectFactory ;
    private final InPlaceSubreportObject.InPlaceSubreportObjectPool inPlaceSubreportFactory ;
    private final GraphicObject.GraphicObjectPool graphicFactory ;
    private final DynamicGraphicObject.DynamicGraphicObjectPool dynamicGraphicFactory;
    private final GroupSectionObject.GroupSectionObjectPool groupSectionFactory ;
    private final BoxObject.BoxObjectPool boxFactory ;
    private final LineObject.LineObjectPool lineFactory ;

    private SectionContentObject()
    {
        // All pools come from the ContentObjectPools singleton and are kept in final fields, so
        // each instance looks them up only once.
        pool = ContentObjectPools.getInstance().getSectionContentPool();
        booleanFactory = ContentObjectPools.getInstance().getBooleanFieldPool();
        chartFactory = ContentObjectPools.getInstance().getChartPool();
        stringFactory = ContentObjectPools.getInstance().getStringFieldPool();
        textFactory = ContentObjectPools.getInstance().getTextPool();
        dateFactory = ContentObjectPools.getInstance().getDateFieldPool();
        dateTimeFactory = ContentObjectPools.getInstance().getDateTimeFieldPool();
        timeFactory = ContentObjectPools.getInstance().getTimeFieldPool();
        numberFactory = ContentObjectPools.getInstance().getNumberFieldPool();
        subreportFactory = ContentObjectPools.getInstance().getSubreportFieldPool();
        stringObjectFactory = ContentObjectPools.getInstance().getStringObjectPool();
        subreportObjectFactory = ContentObjectPools.getInstance().getSubreportPool();
        inPlaceSubreportFactory = ContentObjectPools.getInstance().getInPlaceSubreportPool();
        graphicFactory = ContentObjectPools.getInstance().getGraphicPool();
        dynamicGraphicFactory = ContentObjectPools.getInstance().getDynamicGraphicPool();
        groupSectionFactory = ContentObjectPools.getInstance().getGroupSectionPool();
        boxFactory = ContentObjectPools.getInstance().getBoxPool();
        lineFactory = ContentObjectPools.getInstance().getLinePool();
    }
    /**
    * Initializes the SectionContentObject base with the section object format and context.
    *
    * @param context where data comes from.
    * @param sectObjectFormat the object formatted
    * @return this
     */
    protected AbstractSectionObject init(SectionContext context, SectionObjectFormat sectObjectFormat) throws CrystalException
    {
        // initialize the base class
        super.reset(context);

        // Only a FormattedSectionObject is accepted; anything else throws
        // IllegalArgumentException. By that point the base state has already been reset.
        if (!(sectObjectFormat instanceof FormattedSectionObject))
        {
            throw new IllegalArgumentException();
        }
        
        this.sectionObject = (FormattedSectionObject)sectObjectFormat;
        this.sectionDefinition = this.sectionObject.getSectionDefinition();
        
        // One slot per contained object, each empty until getContainedObject fills it.
        this.containedObjects = new IRCMContentObject[this.sectionObject.getObjectCount()];
        for (int i = 0; i < this.containedObjects.length; i++)
        {
            this.containedObjects[i] = null;
        }
        return this;
    }

    
    /**
     * Returns a size object describing the minimum size for the content within the section's contained
     *   object's containing objects (excluding padding/border).
     * @return Minimum size for the section's contained object's containing objects (excluding padding/border).
     */
    public TwipSize getMinimumContentSize()
    {
        SizeChangeEvent sizeChgEvent = sectionObject.getMinimumSize();
        // Builds a new TwipSize on each call from the minimum size's width and height.
        return new TwipSize(sizeChgEvent.getWidth(), sizeChgEvent.getHeight());
    }

    /**
     * Returns the full minimum size for the section.
     * @return Minimum full size for the section.
     */
    public TwipSize getMinimumFullSize()
    {
        return sectionObject.getMinimumFullSize();
    }

    /**
     * Returns whether the section is suppressed.
     *
     * @return Is the drawing element suppressed.
     */
    public boolean suppressed()
    {
        return sectionObject.isSuppressed();
    }

    /**
      * Returns the suppression formula (if any)
      * @returns the suppression formula (if any)
      */
    public String getSuppressionFormula()
    {
        String ret = null;
        Formula fm = sectionObject.getFormat().getSuppressionFormula();
        if (null != fm)
            ret = fm.getText();
        return ret;
    }

    /**
     * Returns boolean indicating whether this section can grow its contents;
     * sections always can.
     * @return whether we can grow the contents.
     */
    public boolean canGrow()
    {
        return true;
    }

    /**
     * Returns the number of objects within this section that this class represents
     *
     * @return Number of contained object objects.
     */
    public int getContainedObjectCount() throws CrystalException
    {
        return this.sectionObject.getObjectCount();
    }

    /**
     * Returns a contained object (as a drawing element) instance, creating and
     * caching its wrapper on first use.
     *
     * @param index the index
     * @return Contained object, or null if its type is not handled
     */
    public IRCMContentObject getContainedObject(int index)
    {
        // index must be below getContainedObjectCount. A cached wrapper is returned as is.
        if (null != containedObjects[index])
            return containedObjects[index];
        FormattedPage op = null;
        op = sectionObject.getFormattedObject(index);
        AbstractReportObject wrapper = null;
        // Broad types are tested first, so a formatter that matches an earlier outer test never
        // reaches a later one. A subtype not listed under its branch leaves wrapper null.
        if (op instanceof OtherFieldFormatter)
        {
            OtherFieldFormatter off = (OtherFieldFormatter)op;
            // Several value codes share the number wrapper. Codes not listed fall through to
            // default and leave wrapper null.
            switch (off.getValueType().getValue())
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 16:
                case 17:
                case 18:
                    wrapper = numberFactory.getObject().init(off);
                    break;
                case 7:
                    wrapper = subreportFactory.getObject().init(off);
                    break;
                case 8:
                    wrapper = booleanFactory.getObject().init(off);
                    break;
                case 9:
                    wrapper = dateFactory.getObject().init(off);
                    break;
                case 10:
                    wrapper = timeFactory.getObject().init(off);
                    break;
                case 11:
                    wrapper = stringFactory.getObject().init(off);
                    break;
                case 15:
                    wrapper = dateTimeFactory.getObject().init(off);
                    break;
                default:
                    break;
            }
        }
        else if (op instanceof CuttableFormatter)
        {
            if (op instanceof FormattedStringObject)
            {
                wrapper = stringObjectFactory.getObject().init((FormattedStringObject)op);
            }
            else if (op instanceof TextObjectFormatter)
            {
                wrapper = textFactory.getObject().init((TextObjectFormatter)op);
            }
            else if (op instanceof SubreportFormatter)
            {
                wrapper = subreportObjectFactory.getObject().init((SubreportFormatter)op, null, context);
            }
        }
        else if (op instanceof InPlaceSubreportFormatter)
        {
            wrapper = inPlaceSubreportFactory.getObject().init((InPlaceSubreportFormatter)op,null, context);
        }
        else if (op instanceof ImageObject)
        {
            if (op instanceof ImageObjectFormatter)
            {
                if (op instanceof ChartImageFormatter)
                {
                    wrapper = chartFactory.getObject().init((ChartImageFormatter)op);

                }
                else if (op instanceof DynamicGraphicFormatter)
                {
                    wrapper = graphicFactory.getObject().init((DynamicGraphicFormatter)op);
                }
            }
            else if (op instanceof ReportObjectFormatter2)
            {
                if (op instanceof ChartFormatter )
                {
                    wrapper = dynamicGraphicFactory.getObject().init((ChartFormatter)op);
                }
            }
        }
        // section kind objects
        else if ( op instanceof FormattedSection)
        {
            if (op instanceof GroupSection)
                wrapper = groupSectionFactory.getObject().init((GroupSection)op,null);
        }
        
        else if (op instanceof FormattedDrawingObject)
        {
            if (op instanceof FormattedBoxObject)
                wrapper = boxFactory.getObject().init((FormattedBoxObject)op);
            else if (op instanceof FormattedLineObject)
                wrapper = lineFactory.getObject().init((FormattedLineObject)op);
        }

        // An unhandled type fails the assertion, and null is then stored in the slot, so the next
        // call tries to build the wrapper again.
        if (null == wrapper)
        {
            Assert.check(false, "RCMSectionObject - unhandled object type: " + op.getClass().getName());
        }
        containedObjects[index] = wrapper;
        return wrapper;
    }

    /**
     * Return the number of container level objects.
     * @return the total objects on the container level.
     */
    public int getContainerLevelObjectCount() throws CrystalException
    {
        // Sections have no container-level objects: the count is 0 and both lookups below return
        // null.
        return 0;
    }

    /**
     * Return a container level object; sections have none.
     * @param index the container index.
     * @return the requested container object.
     */
    public IRCMContentObject getContainerLevelObject(int index) throws CrystalException
    {
        return null;
    }

    /**
     * Return a container level object; sections have none.
     * @param index the container index.
     * @param retry unused
     * @return the requested container object.
     */
    protected IRCMContentObject getContainerLevelObject(int index, boolean retry) throws CrystalException
    {
        // Always returns null, whatever the arguments.
        return null;
    }

    /**
    * Returns the section that this class represents
    * @return the section that this class represents
    */
    protected ReportSection getSection()
    {
        return sectionDefinition;
    }

    protected FormattedSectionObject getObjectFormatter() throws CrystalException
    {
        return sectionObject;
    }

    protected void recycle()
    {
        // Children go back to their own pools first, while this object still holds them. A child
        // that is not a ContentObjectBase fails the assertion and is only dropped.
        if (null != containedObjects)
        {
            for (int i = 0; i < containedObjects.length; i++)
            {
                if (containedObjects[i] != null)
                {
                    if (containedObjects[i] instanceof ContentObjectBase)
                        ((ContentObjectBase)containedObjects[i]).recycle();
                    else
                        Assert.check(false,"class is not recyclable: " + containedObjects[i].getClass().getName());
                    containedObjects[i] = null;
                }
            }
        }
        this.sectionObject = null;
        this.minContentSize = null;
        this.sectionDefinition = null;
        this.context = null;
        this.containedObjects = null;
        // Released last, after every reference is cleared, so the pooled instance keeps nothing
        // from its previous section.
        pool.recycleObject(this);
    }

    public String getObjectName()
    {
        // Requires init since the last recycle; sectionDefinition is null afterwards.
        return sectionDefinition.getName();
    }
    static class SectionContentObjectPool extends ObjectPoolBase
    {
        SectionContentObject getObject()
        {
            return (SectionContentObject)super.obtain();
        }

        void recycleObject(SectionContentObject object)
        {
            super.release(object);
        }

        protected ContentObjectBase createObject()
        {
            // The constructor is private, so the pool creates instances here.
            return new SectionContentObject();
        }
    }

}
