/*
 * Presents the formatted objects of one section as a lazily built list of pooled section-object
 * wrappers. reset binds a FormattedSection and FormatContext. getContainedObject builds the
 * wrapper for an index on its first request, and when a template area is set it links the new
 * child to the template's child at the same index. recycle returns every built child and then this
 * object to the area pool, while resetChildren only clears template links down the tree. Most
 * other queries return fixed answers: no adornments, no background, no container-level objects,
 * never suppressed, always growable and embeddable.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.sectionformatter.FormattedSection;
import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.awt.Color;
import java.util.ArrayList;

/**
 * AreaObject is an implementation of IRCMAreaObject which is used to present the formatted
 * objects of an area.
 */
public class AreaObject extends ContentObjectBase implements IRCMAreaObject
{
    /**
     * The underlying Formatted Section.
     */
    private FormattedSection section = null;

    /**
     * The list of contained objects
     */
    private ArrayList containedObjects;

    /**
     * The format context.
     */
    private FormatContext context;

    /**
     * Template object whose contained objects are handed on to ours.
     */
    private AreaObject template;

    /**
     * Pool that recycle hands this object back to once its state has been cleared.
     */
    private final AreaObjectPool pool;
    /**
     * Pool of section-object wrappers from which getContainedObject acquires each child.
     */
    private final SectionObject.SectionObjectPool factory;

    /**
     * Cached sizes, filled on first request and cleared by reset and recycle; minFullSize ends up
     * as the same instance as minContentSize.
     */
    private TwipSize minContentSize = null;
    private TwipSize minFullSize = null;

    /**
     * Pool of AreaObject instances; newInstance supplies new ones to the base pool, and acquire
     * and release only add the AreaObject typing.
     */
    static class AreaObjectPool extends ObjectPool
    {
        protected ContentObjectBase newInstance()
        {
            return new AreaObject();
        }

        AreaObject acquire()
        {
            return (AreaObject) super.obtainObject();
        }

        void release(AreaObject ao)
        {
            super.releaseObject(ao);
        }
    }

    /**
     * Private so that instances come only from the pool; the per-use fields stay null until reset
     * binds a section and context.
     */
    private AreaObject()
    {
        super();
        containedObjects = null;
        context = null;
        template = null;

        pool = WrapperPools.getInstance().getAreaObjectPool();
        factory = WrapperPools.getInstance().getSectionObjectPool();
    }

    /**
     * Initialise this object with its formatted section and format context.
     * 
     * @param section
     * @param context
     */
    AreaObject reset(FormattedSection section, FormatContext context)
    {
        // Every cached child and size is dropped so that a reused pooled instance carries nothing
        // over from its previous section; the template starts cleared and is only set through
        // setTemplate.
        this.section = section;
        this.containedObjects = null;
        minFullSize = null;
        minContentSize = null;
        this.context = context;
        this.template = null;

        return this;
    }

    /**
     * This instance is being discarded - so recycle all the things it owns (or holds a
     * reference to)
     */
    protected void recycle()
    {
        section = null;

        // Children are removed from the end until the list is empty, and each non-null one is
        // recycled; null slots are indices that were never requested, so they have nothing to
        // return.
        if (null != containedObjects)
        {
            int size;
            for (int i = 0; (size = containedObjects.size()) > 0; i++)
            {
                AbstractSectionObject tapo = (AbstractSectionObject) containedObjects.remove(size - 1);
                if (null != tapo)
                    tapo.recycle();
            }
            containedObjects = null;
        }

        minFullSize = null;
        minContentSize = null;
        context = null;
        // don't recycle template - we don't own it.
        template = null;

        // Release comes last, after every reference has been cleared, so the pool never gets back
        // an object that still points at old sections or children.
        pool.release(this);
    }

    /**
     * Clears the template link here and asks each child built so far to do the same; nothing is
     * recycled, and indices never requested are skipped.
     */
    void resetChildren()
    {
        template = null;
        if (null == this.containedObjects)
        {
            return;
        }

        for (int i = 0, size = containedObjects.size(); i < size; i++)
        {
            SectionObject ao = (SectionObject) containedObjects.get(i);
            if (null != ao)
            {
                ao.resetChildren();
            }
        }

    }

    /**
     * Only children built after this call are linked to the template's children, because the link
     * is made when a child is first created in getContainedObject.
     */
    void setTemplate(AreaObject obj)
    {
        template = obj;
    }

    FormattedSection getSection()
    {
        return section;
    }

    /**
     * Returns the number of objects underneath this area, or 0 if there is no section.
     */

    public int getContainedObjectCount()
    {
        if (null == this.section)
        {
            return 0;
        }
        return section.getObjectCount();
    }

    /**
     * Requires a bound section and an index from 0 to the object count minus one. For example,
     * with 3 objects, a first call for index 2 pads the list to [null, null, null], builds a
     * wrapper for object 2 and stores it in that slot, so a repeat call returns the same wrapper.
     */
    public IRCMContentObject getContainedObject(int index)
    {
        int size = section.getObjectCount();
        if (null == containedObjects)
        {
            containedObjects = new ArrayList();
        }

        // pad the list so that any index can be filled in
        if (containedObjects.size() < size)
        {
            for (int i = containedObjects.size(); i < size; i++)
            {
                containedObjects.add(null);
            }
        }

        SectionObject object = (SectionObject) containedObjects.get(index);
        if (null == object)
        {
            object = factory.acquire().reset(section.getFormattedObject(index), context);
            
            // The template's child at the same index is fetched, and built if needed, so the new
            // child and the template's child stay paired by position.
            if(template != null)
            {
                object.setTemplate((SectionObject) template.getContainedObject(index));
            }
            containedObjects.set(index, object);
        }
        return object;
    }

    public BorderDefaults getPosition()
    {
        return BorderDefaults.UNSPECIFIED; // areas have no position of their own
    }

    public boolean isEmbeddable()
    {
        return true;
    }

    public boolean keepTogether()
    {
        return false;
    }

    public boolean canGrow()
    {
        return true;
    }

    public IRCMAdornments getAdornments()
    {
        return null;
    }

    public Color getBackgroundColour()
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
     * The content size is the width and height of the section definition of the first formatted
     * object, so the section must hold at least one object; it is cached until reset or recycle.
     */
    public TwipSize getMinimumContentSize()
    {
        if (null == minContentSize)
        {
            // size of the section of the first object
            section.getObjectCount();
            ReportSection r = section.getFormattedObject(0).getSectionDefinition();
            minContentSize = new TwipSize(r.getWidth(), r.getHeight());
        }
        return minContentSize;
    }

    /**
     * The full size is the same cached instance as the content size, because an area adds nothing
     * around its content.
     */
    public TwipSize getMinimumFullSize()
    {
        if (null == minFullSize)
        {
            minFullSize = getMinimumContentSize();
        }
        return minFullSize;
    }

    public boolean suppressed()
    {
        return false;
    }

    public String getSuppressionFormula()
    {
        return null;
    }

    public boolean suppressedByDesign()
    {
        return false;
    }

    public boolean suppressedByFormula()
    {
        return false;
    }

    /**
     * With no bound section the area counts as hidden; otherwise it takes the hidden flag from the
     * area format reached through the first object's section definition.
     */
    public boolean hidden()
    {
        if (section == null)
            return true;
        return section.getFormattedObject(0).getSectionDefinition().getArea().getFormat().isHidden();
    }

    public String getObjectName()
    {
       return section.getName();
    }
}
