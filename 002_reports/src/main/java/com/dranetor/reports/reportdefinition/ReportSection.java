/*
 * Models one section of a report layout: the objects placed in it, its height, its format
 * properties, its name and an optional collection of slots (ObjectList entries that carry a leak
 * count and a right edge). The objects are kept twice. One list is in z order, where a list index
 * is a z position. The other holds the same objects ordered by top coordinate, and an empty sorted
 * list tells getSortedObject and registerSortedObject to rebuild it. Questions about kind, side
 * and level are answered from the SectionCode, and many methods need the owning Area and its
 * document to be set. Sections are saved in two ways: writeHeader followed by writeContent, read
 * back by readXmlSection and then readContent; or serialize, read back by createSection, which
 * calls read.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.common.ReportComponent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.SectionKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair;
import com.dranetor.reports.reportdefinition.SectionSlots.ObjectCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the descriptions and their own loaders. Most public members below the main
 * group only forward to a member above under another name.
 */
public abstract class ReportSection extends ReportComponent implements ReportContext3, SectionContract
{

   
    /**
     * Assigned in the static block at the end of the class and used only for the debug messages in
     * readContent.
     */
    protected static final Logger LOGGER;
    /**
     * The names getTypeName returns. SECTION is its answer for an area kind outside 1 to 4.
     */
    static final String SECTION = "Section";
    static final String PAGE_HEADER_SECTION = "PageHeaderSection";
    static final String PAGE_FOOTER_SECTION = "PageFooterSection";
    static final String REPORT_HEADER_SECTION = "ReportHeaderSection";
    static final String REPORT_FOOTER_SECTION = "ReportFooterSection";
    static final String GROUP_HEADER_SECTION = "GroupHeaderSection";
    static final String GROUP_FOOTER_SECTION = "GroupFooterSection";
    static final String DETAIL_SECTION = "DetailSection";
    /**
     * The two-argument constructor gives main header and footer sections 600 and all other
     * sections 220, the values of these two constants.
     */
    static final int LARGE_DEFAULT_HEIGHT = 600;
    static final int SMALL_DEFAULT_HEIGHT = 220;
    
    /**
     * Most setters replace the code with a new SectionCode instead of changing it. The area code
     * is kept and only the second constructor argument, the index, changes.
     */
    private SectionCode code = SectionCode.DEFAULT_CODE;
    /**
     * Null after the no-argument constructor, so getDocument returns null until setArea is called.
     * getSectionLayout, isSuppressed, resolveDescription and assignName dereference it and need it
     * set.
     */
    Area area = null;
    
    /**
     * Created on demand by createIndexedSlot, insertSlot and createSlot. It is set back to null by
     * removeSlot once the last slot is gone, and by pruneSlots(true).
     */
    private ObjectCollection objectCollection = null;
    /**
     * The z-ordered list of ReportObjects. addObject, insertObject, removeObject and detachObject
     * change it together with sortedObjects so that both hold the same objects.
     */
    private List objects = new ArrayList();
    
    /**
     * A separate list of ReportObjects that the assertions keep free of duplicates. None of the
     * write or serialize paths here write it.
     */
    private List endingObjects = new ArrayList();
    
    private int height = 0;
    
    SectionProperties properties = null;
    
    /**
     * writeHeader records whether a collection exists, readXmlSection reads that flag back, and
     * readContent then decides whether an ObjectCollection follows in the stream.
     */
    private boolean hasObjectCollection = false;
    
    /**
     * Holds the section's name. getName, setName and assignName go through it, and both save paths
     * write it.
     */
    private XmlTagGroup nameGroup = null;
    private boolean extraFlag = false;
    /**
     * Ordered by getBounds().top through insertSorted. When it is empty, getSortedObject and
     * registerSortedObject rebuild it from the objects before use.
     */
    private List sortedObjects = new ArrayList();
    /**
     * Starts false and is set to true only by finishLoading.
     */
    private boolean ready = false;
    /**
     * Round-trips through serialize and read and has no other use here.
     */
    private boolean formattedFlag = false;

    ReportSection()
    {
        // With AreaKind.NONE and three false flags. The code stays SectionCode.DEFAULT_CODE and
        // the area stays null.
        this.properties = new SectionProperties(com.dranetor.reports.common.enums.AreaKind.NONE, false, false, false);
        this.initNameGroup();
        this.extraFlag = false;
    }

    ReportSection(SectionCode code, Area area)
    {
        this.code = code;
        this.area = area;
        // The header side comes from the code and the page-break flag from the area, so the area
        // must not be null here.
        this.properties = new SectionProperties(code.getAreaKind(), code.isHeader(), true, area.hasPageBreak());
        // Example: a main header gets height 600; a group header, which is not a main header or
        // footer, gets 220.
        this.height = code.isMainHeader() || code.isMainFooter() ? 600 : 220;
        this.initNameGroup();
        this.extraFlag = false;
        this.getName();
    }

    public void dispose() 
    {
        // Listeners get REMOVED before the base component is disposed, so they see the section
        // while it still holds its state.
        this.notifyChange(ChangeEvent.REMOVED);
        super.dispose();
    }
    
    ReportSection newSection(int areaKind)
    {
        return null;
    }
    
    public ReportDefinition getDocument()
    {
        return this.area == null?null:this.area.getDocument();
    }
    
    public int getLevel()
    {
        // Group-level sections take their level from the layout, which must be a
        // SectionLayout.GroupAreaPair. Report-level sections sit one below all groups: with 3 groups they
        // return 4. All others return 0.
        if(this.code.isGroupLevel())
        {
            SectionLayout.GroupAreaPair groupPair;
            groupPair = (SectionLayout.GroupAreaPair)this.getSectionLayout();
            return groupPair.getLevel();
        } 
        else if(this.code.isReportLevel())
        {
            // Needs a document. With 3 groups this returns 4.
            return this.getDocument().getGroupCount() + 1;
        } 
        else
        {
            return 0;
        }
    }
    
    public SectionCode getSectionCode()
    {
        return this.code;
    }
    
    public SectionKind getKind()
    {
        return this.code.getKind();
    }
    
    public boolean isHeader()
    {
        return this.code.isHeader();
    }
    
    public boolean isBodySection()
    {
        return this.code.isBodySection();
    }
    
    public boolean isReportSection()
    {
        return this.code.isReportSection();
    }
    
    public boolean isFirstPageSection()
    {
        return this.code.isFirstPageSection();
    }
    
    public boolean isGroupSection()
    {
        return this.code.isGroupSection();
    }
    
    public boolean isGroupLevel()
    {
        return this.code.isGroupLevel();
    }
    
    public boolean isDetailSection()
    {
        return this.code.isDetailSection();
    }
    
    public boolean isPageSection()
    {
        return this.code.isPageSection();
    }
    
    public boolean isReportLevel()
    {
        return this.code.isReportLevel();
    }
    
    public int getSectionType()
    {
        return this.code.getSectionType();
    }
    
    void setSectionIndex(int newNumber)
    {
        // The area code is kept and the section number becomes the new index. setSectionCode(int)
        // builds the code the same way.
        this.code = new SectionCode(this.code.getAreaCode(), newNumber);
    }
    
    public int getSectionIndex()
    {
        return this.code.getSectionIndex();
    }
    
    void setSectionCode(SectionCode code)
    {
        this.code = code;
    }
    
    void setSectionCode(int subtype)
    {
        this.code = new SectionCode(this.code.getAreaCode(), subtype);
    }
    
    public Area getArea()
    {
        return this.area;
    }
    
    void setArea(Area newArea)
    {
        this.area = newArea;
        // Moving a section into an area resets its index to 0; callers that need another position
        // call setSectionIndex afterwards.
        this.code = new SectionCode(this.area.getAreaCode(), 0);
    }
    
    public SectionLayout getSectionLayout()
    {
        return this.area.getSectionLayout();
    }
    
    public boolean isSuppressed()
    {
        // A section is suppressed when either its area's properties or its own properties say so.
        return this.area.getAreaProperties().isSuppressed() || this.properties.isSuppressed();
    }
    
    ObjectCollection getObjectCollection()
    {
        return this.objectCollection;
    }
    
    void setObjectCollection(ObjectCollection newSLOs)
    {
        this.objectCollection = newSLOs;
    }
    
    boolean isSecondary()
    {
        return false;
    }
    
    boolean isDefault()
    {
        return false;
    }
    
    boolean canHaveChildren()
    {
        return false;
    }
    
    boolean isApplicable(ChartStyle candidate)
    {
        // With -1 as the level, chart types 2 and 3 match only when the layout level is also -1.
        return this.isApplicable(candidate, -1);
    }
    
    /**
     * Requires a document and a layout, both asserted. Types 2 and 3 need the given level to equal
     * the layout level. Type 1 matches outright unless the section type equals groupCount - 1, and
     * then it needs the level match. Type 0 matches everything. Example: with 3 groups, a section
     * of type 2 and a type-1 chart match only when levelOnVerticalAxis equals layout.getLevel().
     */
    boolean isApplicable(ChartStyle candidate, int levelOnVerticalAxis)
    {
        ReportDefinition document;
        document = this.getDocument();
        CommonUtil.Assert.check(document != null);
        SectionLayout layout;
        layout = this.getSectionLayout();
        CommonUtil.Assert.check(layout != null);
        switch(candidate.getType())
        {
        case 2:
        case 3:
            return levelOnVerticalAxis == layout.getLevel();

        case 1:
            return this.getSectionType() != document.getGroupCount() - 1 || levelOnVerticalAxis == layout.getLevel();

        case 0:
            return true;

        default:
            CommonUtil.Assert.check(false, "Invalid ValueGridType");
            return false;
        }
    }
    
    public int getObjectCount()
    {
        return this.objects.size();
    }
    
    public boolean isReadOnly()
    {
        return this.properties.isReadOnly();
    }
    
    boolean isInReadOnlyArea()
    {
        return this.properties.isInReadOnlyArea();
    }
    
    boolean isRelativePositions()
    {
        return this.properties.isRelativePositions();
    }
    
    public ReportObject getSortedObject(int sortedIndex)
    {
        // The sorted list is filled on first use, so a section whose sorted list was never built
        // still answers correctly.
        if(this.sortedObjects.isEmpty())
            this.rebuildSortedObjects();
        // An index past the end fails the assertion and then returns null rather than indexing the
        // list.
        CommonUtil.Assert.check(sortedIndex < this.sortedObjects.size());
        if(sortedIndex >= this.sortedObjects.size())
            return null;
        else
            return (ReportObject)this.sortedObjects.get(sortedIndex);
    }
    
    public ReportObject getObject(int index)
    {
        return (ReportObject)this.objects.get(index);
    }
    
    public int countSubreportObjects()
    {
        int result = 0;
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            if(object.isSubreport())
                result++;
        }

        return result;
    }
    
    /**
     * Counts only subreport objects, in z order. Index 1 returns the second subreport even when
     * other objects lie between them. Returns null when there are fewer subreports than the index
     * needs.
     */
    public SubreportObject getSubreportObject(int subreportIndex)
    {
        int count = 0;
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            if(object.isSubreport())
                if(count == subreportIndex)
                    return (SubreportObject)object;
                else
                    count++;
        }

        return null;
    }
    
    /**
     * Appends to the caller's list without clearing it, so several sections can gather into one
     * list. The two methods below behave the same way.
     */
    void collectBoxObjects(List addTo)
    {
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            if(object.isBox())
                addTo.add(object);
        }

    }
    
    void collectLineObjects(List addTo)
    {
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            if(object.isLine())
                addTo.add(object);
        }

    }
    
    /**
     * Selects objects that report isDrawingObject, the same test computeRightEdge uses for
     * bounds-based objects.
     */
    void collectBoundObjects(List addTo)
    {
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            if(object.isDrawingObject())
                addTo.add(object);
        }

    }
    
    public int indexOfObject(ReportObject object)
    {
        return this.objects.indexOf(object);
    }
    
    void addObject(ReportObject object)
    {
        // The back-reference is set first. The object is appended to the z list and placed in the
        // sorted list by its current top.
        object.setSection(this);
        this.objects.add(object);
        this.insertSorted(object);
    }
    
    void insertObject(ReportObject object, int index)
    {
        // An index equal to the object count is allowed and appends at the end.
        CommonUtil.Assert.check(index >= 0 && index <= this.objects.size());
        object.setSection(this);
        this.objects.add(index, object);
        this.insertSorted(object);
    }
    
    /**
     * Only takes the object out of both lists. Unlike detachObject, it keeps the object's section
     * reference, sends no notification and does not dispose it, so the object can be inserted
     * again, as moveObject does.
     */
    boolean removeObject(ReportObject object)
    {
        if(!this.objects.contains(object))
        {
            return false;
        } else
        {
            this.objects.remove(object);
            this.removeSorted(object);
            return true;
        }
    }
    
    void detachObject(ReportObject object)
    {
        // The object must belong to this section. The steps run in this order: removal from both
        // lists, clearing the back-reference, REMOVED notification, then dispose.
        CommonUtil.Assert.check(object != null);
        CommonUtil.Assert.check(object.getSection() == this);
        this.objects.remove(object);
        this.removeSorted(object);
        object.clearSection();
        object.notifyChange(ChangeEvent.REMOVED);
        object.dispose();
    }
    
    void addEndingObject(ReportObject object)
    {
        CommonUtil.Assert.check(object != null);
        // An object may be registered as an ending object once; removeEndingObject in turn asserts
        // that the object is present.
        CommonUtil.Assert.check(!this.endingObjects.contains(object), "Failed Assert: !endingObjects.contains (object)");
        this.endingObjects.add(object);
    }
    
    void removeEndingObject(ReportObject object)
    {
        CommonUtil.Assert.check(this.endingObjects.contains(object), "Failed Assert: endingObjects.contains (object)");
        this.endingObjects.remove(object);
    }
    
    void copyEndingObjects(List dst)
    {
        // Appends to dst without clearing it, so the caller keeps whatever the list already held.
        dst.addAll(this.endingObjects);
    }
    
    boolean hasEndingObjects()
    {
        return !this.endingObjects.isEmpty();
    }
    
    public void collectReferences(Set refs, TraversalContext tc)
    {
        ReportObject object;
        this.properties.collectReferences(refs, tc);
        // Each object's collectReferences call sits in the loop's update clause, so it runs after
        // the null assertion for that object. The section's properties add their references first.
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext(); object.collectReferences(refs, tc))
        {
            object = (ReportObject)oiter.next();
            CommonUtil.Assert.check(object != null);
        }

    }
    
    public int getHeight()
    {
        return this.height;
    }
    
    void setHeight(int newHeight)
    {
        this.height = newHeight;
    }
    
    /**
     * Does not use the section's own height. A section in a linked area takes the document's fixed
     * height when that is non-zero; otherwise, and for unlinked areas, the document's default
     * section height. Example: linked area, fixed height 0 → default height.
     */
    public int getEffectiveHeight()
    {
        ReportDefinition root = this.getDocument();
        CommonUtil.Assert.check(root != null);
        if(this.getArea().isLinked())
        {
            SectionLimits pageLimits = root.getSectionLimits();
            if(pageLimits.getFixedHeight() != 0)
                return pageLimits.getFixedHeight();
        }
        return root.getDefaultSectionHeight();
    }
    
    int getRightEdge()
    {
        return this.computeRightEdge(true);
    }
    
    /**
     * Takes the largest right coordinate from three sources, starting at 0. The sources are this
     * section's objects (drawing objects by bounds, others by extent), the document's drawing
     * objects for this section (border bounds), and the slots. Slots count only when
     * includeFormulas is true or their leak count is non-zero. Example: extents ending at 300 and
     * 450, one slot with leak 0 and edge 900, includeFormulas false → 450.
     */
    int computeRightEdge(boolean includeFormulas)
    {
        int far = 0;
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            if(object.isDrawingObject())
            {
                SizeChangeEvent borders = object.getBounds();
                if(far < borders.right)
                    far = borders.right;
            } else
            {
                SizeChangeEvent size = object.getExtent();
                if(far < size.getRight())
                    far = size.getRight();
            }
        }

        ReportDefinition root = this.getDocument();
        CommonUtil.Assert.check(root != null);
        for(Iterator oiter = root.getDrawingObjects(this).iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            if(object.isDrawingObject())
            {
                BorderedReportObject borderedObject = (BorderedReportObject)object;
                BorderDefaults borders = borderedObject.getBorderBounds();
                if(far < borders.right)
                    far = borders.right;
            } else
            {
                // getDrawingObjects is expected to return only drawing objects; any other kind
                // fails this assertion and is left out of the edge.
                CommonUtil.Assert.check(false, "Not a drawing object");
            }
        }

        ObjectCollection slot = this.getObjectCollection();
        if(slot != null)
        {
            for(int sloti = 0; sloti < slot.size(); sloti++)
            {
                ObjectList current = slot.get(sloti);
                CommonUtil.Assert.check(current != null);
                if(includeFormulas || current.getLeakCount() != 0)
                {
                    int rightEdge = current.getRightEdge();
                    if(far < rightEdge)
                        far = rightEdge;
                }
            }

        }
        return far;
    }
    
    int getMaxBottom()
    {
        // Uses each extent's lowest point; an empty section gives 0.
        int maxBottom = 0;
        for(Iterator oit = this.objects.iterator(); oit.hasNext();)
        {
            ReportObject current = (ReportObject)oit.next();
            SizeChangeEvent sizeEvent = current.getExtent();
            if(maxBottom < sizeEvent.getLowestPoint())
                maxBottom = sizeEvent.getLowestPoint();
        }

        return maxBottom;
    }
    
    void refreshObjects()
    {
        ReportObject object;
        for(Iterator objectsIter = this.objects.iterator(); objectsIter.hasNext(); object.getName())
            object = (ReportObject)objectsIter.next();

    }
    
    public SectionProperties getSectionProperties()
    {
        return this.properties;
    }

    void setSectionProperties(SectionProperties sectionProperties)
    {
        this.properties = sectionProperties;
        // The new properties can change objects' placement, so the top-ordered list is built again
        // from the z list.
        this.refreshSortedObjects();
    }
    
    public String getDefaultDescription()
    {
        return this.describeWith(null);
    }
    
    String describeWith(String aliasBase)
    {
        String description = this.buildDescription(aliasBase);
        return description;
    }
    
    public String getBuiltDescription()
    {
        return this.buildDescription(null);
    }
    
    abstract String buildDescription(String alias);
    
    abstract String getDescription();
    
    abstract String getAbbreviatedDescription();
    
    /**
     * A given alias is returned unchanged. Without one, the only section of its area gets the
     * empty string and each section of a multi-section area gets SectionCode.indexName of its
     * index. Example: the second of three sections gets indexName(1, false).
     */
    String resolveDescription(String aliasBase)
    {
        String tmplocal;
        if(aliasBase == null)
        {
            if(this.area.getSectionCount() == 1)
                tmplocal = "";
            else
                tmplocal = SectionCode.indexName(this.getSectionIndex(), false);
        } else {
            tmplocal = aliasBase;   
        }
        return tmplocal;
    }
    
    public int getSlotCount()
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        // No collection counts as zero slots; getSlot and indexOfSlot likewise return null and -1.
        if(objectCollection == null)
            return 0;
        else
            return objectCollection.size();
    }
    
    public int indexOfSlot(ObjectList currentSlot)
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection == null)
            return -1;
        for(int i = 0; i < objectCollection.size(); i++)
        {
            // Compares by identity, so an equal but different ObjectList is not found.
            if(objectCollection.get(i) == currentSlot)
                return i;
        }

        return -1;
    }
    
    public ObjectList getSlot(int index)
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection == null)
        {
            return null;
        } else
        {
            CommonUtil.Assert.check(index < objectCollection.size());
            return objectCollection.get(index);
        }
    }
    
    void removeSlot(ObjectList slot)
    {
        // The slot takes itself out of the collection. When that leaves the collection empty, the
        // collection is disposed and dropped. The collection must exist when this is called. Any
        // slot change here marks the document's formula context modified.
        slot.remove();
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection.size() == 0)
        {
            objectCollection.dispose();
            this.setObjectCollection(null);
        }
        this.getDocument().getFormulaContext().setModified(true);
    }
    
    ObjectList newSlot(int leak)
    {
        // Magnitude -1 is passed on to ObjectSlot unchanged.
        return this.createIndexedSlot(leak, -1);
    }
    
    ObjectList createIndexedSlot(int leak, int magnitude)
    {
        ObjectCollection slos = this.getObjectCollection();
        if(slos == null)
        {
            // The collection is created on demand, as in insertSlot and createSlot, so a section
            // with no slots carries a null collection.
            slos = new ObjectCollection(this);
            this.setObjectCollection(slos);
        }
        // The slot is built against the collection with the given magnitude, then its leak count
        // is set and the formula context is marked modified.
        ObjectList sl = new ObjectSlot(slos, magnitude);
        sl.setLeakCount(leak);
        this.getDocument().getFormulaContext().setModified(true);
        return sl;
    }
    
    ObjectList getLargestSlot()
    {
        ObjectList result = null;
        // Only strictly larger leak counts replace the result, so the first of equal slots wins,
        // and slots with leak 0 or below are never chosen. Example: leaks 2, 5, 5 → the second
        // slot; leaks 0, 0 → null.
        int maxLoggedLeak = 0;
        int slotCount = this.getSlotCount();
        for(int i = 0; i < slotCount; i++)
        {
            ObjectList osl = this.getSlot(i);
            int currentLeak = osl.getLeakCount();
            if(currentLeak > maxLoggedLeak)
            {
                result = osl;
                maxLoggedLeak = currentLeak;
            }
        }

        return result;
    }
    
    ObjectList getLastSlot()
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection == null)
        {
            return null;
        } else
        {
            ObjectList slot = objectCollection.getLast();
            return slot;
        }
    }
    
    ObjectList getFirstSlot()
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection == null)
            return null;
        ObjectList slot = objectCollection.getFirst();
        return slot;
    }
    
    ObjectList getSlotAt(int row)
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection == null)
            return null;
        ObjectList slot = objectCollection.getSlotAt(row);
        return slot;
    }
    
    FieldObject findFieldObject(FieldDefinition2 field)
    {
        for(int oIndex = 0; oIndex < this.getObjectCount(); oIndex++)
        {
            ReportObject candidate = this.getObject(oIndex);
            if(candidate.isFieldObject() && ((FieldObject)candidate).getField() == field)
                return (FieldObject)candidate;
        }

        return null;
    }
    
    ObjectList appendSlot()
    {
        // -1 is passed to ObjectCollection.insertSlot as the position, the same value insertSlot
        // receives from this method.
        return this.insertSlot(-1);
    }
    
    ObjectList insertSlot(int dbIndex)
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection == null)
        {
            objectCollection = new ObjectCollection(this);
            this.setObjectCollection(objectCollection);
        }
        ObjectList slot = objectCollection.insertSlot(dbIndex);
        // Creating a slot marks the formula context modified, as the other slot-changing methods
        // do.
        this.getDocument().getFormulaContext().setModified(true);
        return slot;
    }
    
    ObjectList createSlot(int newLeakCount)
    {
        return this.createSlot(newLeakCount, true);
    }
    
    ObjectList createSlot(int newLeakCount, boolean newColumns)
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection == null)
        {
            objectCollection = new ObjectCollection(this);
            this.setObjectCollection(objectCollection);
        }
        // Leaves the formula context untouched, unlike createIndexedSlot and insertSlot.
        return objectCollection.createSlot(newLeakCount, newColumns);
    }
    
    protected ReportObject findNearestObject(List objects)
    {
        ReportObject result = null;
        // Starts at Integer.MAX_VALUE so the first object always replaces it. An empty list
        // returns null.
        int lowestY = 0x7fffffff;
        for(Iterator oiter = objects.iterator(); oiter.hasNext();)
        {
            ReportObject sample = (ReportObject)oiter.next();
            // The vertical middle of the object, truncated by integer division. Example: top 100
            // and height 51 → 125. Only a strictly smaller middle wins, so the first object keeps
            // a tie.
            int compareY = sample.getTop() + sample.getHeight() / 2;
            if(compareY < lowestY)
            {
                lowestY = compareY;
                result = sample;
            }
        }

        return result;
    }
    
    int getVerticalStart(ReportObject object)
    {
        int verticalStart = 0;
        // A horizontal line starts at its top, and a box at its top plus its top inset. Vertical
        // lines and every other object use the bottom of their extent.
        if(object.isLine() && !((LineObject)object).isVertical())
            verticalStart = object.getTop();
        else
        if(object.isBox())
            verticalStart = object.getTop() + ((BoxElement)object).getTopInset();
        else
            verticalStart = object.getExtent().bottom;
        return verticalStart;
    }
    
    void resetSlots()
    {
        this.pruneSlots(true);
    }
    
    void pruneSlots(boolean all)
    {
        ObjectCollection objectCollection = this.getObjectCollection();
        if(objectCollection == null)
        {
            return;
        }
        // true drops the whole collection without looking at any slot.
        if(all)
        {
            this.setObjectCollection(null);
            return;
        }
        // Walks from the last slot to the first, so removing a slot does not shift the slots still
        // to be visited. A slot is removed when its leak count is below 1 and the section
        // properties allow pruning.
        for(int slotIndex = objectCollection.size(); slotIndex > 0; slotIndex--)
        {
            ObjectList slot = objectCollection.get(slotIndex - 1);
            if(slot.getLeakCount() < 1 && this.getSectionProperties().canPruneSlots())
                objectCollection.remove(slot);
        }

    }
    
    void writeHeader(ObjectWriter liow, ReportDefinition document)
        throws ReportException, SerializationException
    {
        // The record holds, in order: height, whether a slot collection exists, object count, the
        // base component fields, an int, the name group and the extra flag. readXmlSection reads
        // the same fields in the same order.
        liow.startRecord(140, 1792, 4);
        liow.writeInt(this.height);
        // Refreshed here so the flag matches what writeContent is about to write for the
        // collection.
        this.hasObjectCollection = this.objectCollection != null;
        liow.writeBoolean(this.hasObjectCollection);
        liow.writeCount(this.objects.size());
        super.writeBase(liow);
        // The int in this position is read and thrown away by readXmlSection.
        liow.writeInt(-1);
        this.nameGroup.writeXml(liow);
        liow.writeBoolean(this.extraFlag);
        liow.endRecord();
    }
    
    public void serialize(ObjectWriter liow)
        throws ReportException
    {
        // The area kind and side come first because createSection reads them to pick the subclass
        // before calling read, which then consumes everything from the height on.
        liow.writeShort(this.code.getAreaKind().getValue());
        liow.writeBoolean(this.code.isHeader());
        liow.writeInt(this.height);
        liow.writeBoolean(this.formattedFlag);
        this.getSectionCode().serialize(liow);
        this.getSectionProperties().serialize(liow);
        liow.writeCount(this.getObjectCount());
        try
        {
            for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
            {
                ReportObject object = (ReportObject)oiter.next();
                object.serialize(liow);
            }

        }
        catch(CrystalException containedException)
        {
            throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorSavingSection");
        }
        // A boolean marks whether a slot collection follows; read checks it before creating one.
        liow.writeBoolean(this.objectCollection != null);
        if(this.objectCollection != null)
            this.objectCollection.serialize(liow);
        this.nameGroup.write(liow);
        liow.writeBoolean(this.extraFlag);
    }
    
    public void read(RecordReader liir)
        throws ReportException
    {
        this.height = liir.readInt();
        // The flag written by serialize right after the height.
        this.setFormattedFlag(liir.readFlag());
        // The stored code data is read into the section's current SectionCode.
        this.code.read(liir);
        this.getSectionProperties().serializeWith(liir, this.getDocument().getImportContext());
        // Each object is loaded in turn and appended to the z list. Unlike readContent, the sorted
        // list is not filled here, so getSortedObject or finishLoading builds it later.
        int objectCount = liir.readCount();
        for(int objectIndex = 0; objectIndex < objectCount; objectIndex++)
        {
            ReportObject object = ReportObject.loadObject(liir, this);
            // GraphObject instances are not given this section as their owner here.
            if(!(object instanceof GraphObject))
                object.setSection(this);
            this.objects.add(object);
        }

        if(liir.readBoolean())
        {
            this.objectCollection = new ObjectCollection(this);
            this.objectCollection.read(liir);
        }
        this.nameGroup.read(liir);
        this.extraFlag = liir.readBoolean();
    }
    
    /**
     * Must run before readContent: the null placeholders set the number of objects readContent
     * reads, and the collection flag decides whether it reads slots.
     */
    void readXmlSection(RecordReader reader, ReportDefinition document)
        throws ReportException, SerializationException
    {
        reader.startRecord(140, 1792, 101);
        this.height = reader.readInt();
        this.hasObjectCollection = reader.readBoolean();
        int objectCount = reader.readCount();
        // placeholders, filled in by readContent
        for(int objectIndex = 0; objectIndex < objectCount; objectIndex++)
            this.objects.add(null);

        super.readBase(reader, document.getFormulaContext());
        // The int written by writeHeader in this position; its value is not kept.
        reader.readInt();
        // The name and the extra flag are read only when bytes remain, so a shorter record keeps
        // the name group from initNameGroup and the flag already held.
        if(reader.remainingBytes() > 0)
            this.nameGroup.readXml(reader);
        if(reader.remainingBytes() > 0)
            this.extraFlag = reader.readBoolean();
        reader.endRecord();
    }
    
    /**
     * The record header's type picks the subclass loader. Any type outside the seven listed fails
     * the assertion and then throws a ReportException with the ErrorLoadingSection key.
     */
    static ReportSection load(RecordReader liir, ReportDefinition newParent, Area newArea)
        throws ReportException, SerializationException
    {
        CommonUtil.Assert.check(newArea != null);
        RecordHeader classSignature;
        classSignature = new RecordHeader();
        classSignature = liir.readHeader(classSignature);
        switch(classSignature.type)
        {
        case 141:
            return TitlePageArea.load(liir, newParent, newArea);

        case 143:
            return SummaryPageFormula.deserialize(liir, newParent, newArea);

        case 145:
            return PageHeaderArea.load(liir, newParent, newArea);

        case 147:
            return PageFooterSection.load(liir,newParent, newArea);

        case 149:
            return DetailSection.load(liir,newParent, newArea);

        case 151:
            return GroupHeaderArea.load(liir,newParent, newArea);

        case 153:
            return GroupFooterArea.load(liir,newParent, newArea);

        }
        CommonUtil.Assert.check(false, "Error Loading Section");
        throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingSection");
    }
    
    public static ReportSection createSection(RecordReader liir, FieldManager fieldMgr, Area newArea)
        throws SerializationException, ReportException
    {
        // The area kind and header side written first by serialize. Kinds 1 to 4 map to the same
        // page, report, group and detail pairing as getTypeName.
        int badc = liir.readShort();
        boolean isHeader = liir.readBoolean();
        ReportSection section = null;
        switch(badc) {
        case 1:
            if (isHeader)
                section = new PageHeaderArea(0, newArea);
            else
                section = new PageFooterSection(0, newArea);
            break;
        case 2:
            if (isHeader)
                section = new TitlePageArea(0, newArea);
            else
                section = new SummaryPageFormula(0, newArea);
            break;
        case 3:
            if (isHeader)
                section = new GroupHeaderArea(0, 0, newArea);
            else
                section = new GroupFooterArea(0, 0, newArea);
            break;
        case 4:
            section = new DetailSection(0, newArea);
            break;
        default:
            section = null;
            break;
        }
        // An unknown kind returns null without reading the rest of the section.
        if (section != null)
            section.read(liir);
        return section;
    }
    
    boolean isSuppressBlankSection()
    {
        return this.properties.isSuppressBlankSection();
    }
    
    BookmarkReference locateObject(ReportObject object)
    {
        // A direct member needs only its z index. For a nested object, the first child that
        // contains it must also fill in the locator; if that child cannot, the result is null and
        // no other child is tried.
        BookmarkReference locator = new ObjectLocator();
        int index = this.indexOfObject(object);
        
        if(index != -1)
        {
            locator.objectIndex = index;
            return locator;
        }
        
        int objCount = this.objects.size();
        
        for(int i = 0; i < objCount; i++)
        {
            
            ReportObject child = (ReportObject)this.objects.get(i);
            if(child.contains(object))
            {
                if(child.locate(object, locator))
                {
                    locator.objectIndex = i;
                    return locator;
                }
                return null;
            }
        }
        
        return null;
    }
    
    ReportObject getObjectAt(BookmarkReference locator)
    {
        // A locator with every inner index at -1 and no nesting names a direct member. Otherwise
        // the member at objectIndex resolves the rest.
        if(locator.slotIndex == -1 && locator.rowIndex == -1 && locator.columnIndex == -1 && locator.itemIndex == -1 && !locator.isNested)
            return this.getObject(locator.objectIndex);
        return this.getObject(locator.objectIndex).findObject(locator);
    }
    
    public FieldObject findSummaryFieldObject(FieldDefinition2 operand1, SummaryOperation operation, FieldDefinition2 operand2, int secondaryIndex, int percentageIndex, boolean isPercentage)
    {
        for(int oIndex = 0; oIndex < this.getObjectCount(); oIndex++)
        {
            ReportObject candidate = this.getObject(oIndex);
            // The first field object whose summary field matches all six values is returned.
            // Operands and the operation are compared by identity.
            if(candidate.isFieldObject())
            {
                FieldDefinition2 object = ((FieldObject)candidate).getField();
                if(object.isSummaryField())
                {
                    SummaryField2 csfd = (SummaryField2)object;
                    if(csfd.getLeftOperand() == operand1 && csfd.getOperation() == operation && csfd.getRightOperand() == operand2 && csfd.getSecondaryIndex() == secondaryIndex && csfd.getPercentageIndex() == percentageIndex && csfd.isPercentage() == isPercentage)
                        return (FieldObject)candidate;
                }
            }
        }

        return null;
    }
    
    void onBeforeFormat()
    {
        // Both hooks visit the objects in z order.
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            object.onBeforeFormat();
        }

    }
    
    void onAfterFormat()
    {
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            object.onAfterFormat();
        }

    }
    
    void setFreeFormPlacement(boolean freeFormPlacement)
    {
        this.properties.setFreeFormPlacement(freeFormPlacement);
    }
    
    boolean isLinked()
    {
        return this.area == null?false:this.area.isLinked();
    }
    
    boolean isLastOfKind(ReportObject object)
    {
        // The kind groups used by findNextOfKind and findPreviousOfKind are lines, boxes, and
        // everything else.
        int nextIndex = this.findNextOfKind(object);
        return nextIndex == -1;
    }
    
    boolean isReady()
    {
        return this.ready;
    }
    
    boolean isFirstOfKind(ReportObject object)
    {
        int prevIndex = this.findPreviousOfKind(object);
        return prevIndex == -1;
    }
    
    int moveObject(ReportObject lo, int newIndex)
    {
        // An absent object returns -1 and changes nothing. Otherwise it is removed and inserted
        // again, so newIndex counts positions in the list without it. Example: [A, B, C], move A
        // to 2 → [B, C, A], returns 0.
        int oldIndex = this.indexOfObject(lo);
        if(oldIndex != -1 && oldIndex < this.getObjectCount())
        {
            this.removeObject(lo);
            this.insertObject(lo, newIndex);
            return oldIndex;
        } else
        {
            return oldIndex;
        }
    }
    
    public boolean hasExpandableObject()
    {
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            if(object.isExpandable())
                return true;
        }

        return false;
    }
    
    /**
     * Needs a document and, when no name is stored yet, an area.
     */
    void assignName()
    {
        ReportDefinition document = this.getDocument();
        CommonUtil.Assert.check(document != null);
        CommonUtil.Assert.check(this.nameGroup != null);
        String name = this.nameGroup.getName();
        // A name that is already set is only registered with the document, not changed, and the
        // name group's active state is left as it is.
        if(name != null && name.length() > 0)
        {
            document.registerSectionName(name);
            return;
        }
        // Without a stored name, the document's formatted-name setting chooses the formatted
        // description or the fixed default name.
        if(document.usesFormattedSectionNames())
            name = this.getFormattedDescription();
        else
            name = this.getDefaultName();
        this.nameGroup.setName(name);
        document.registerSectionName(name);
        CommonUtil.Assert.check(this.area != null);
        // Only sections in header or footer areas switch the name group to active.
        if(this.area.isHeaderArea() || this.area.isFooterArea())
        {
            this.nameGroup.setActive(true);
        }
    }
    
    XmlTagGroup getNameGroup()
    {
        return this.nameGroup;
    }
    
    boolean getExtraFlag()
    {
        return this.extraFlag;
    }
    
    void setExtraFlag(boolean extraFlag)
    {
        this.extraFlag = extraFlag;
    }
    
    String getFormattedDescription()
    {
        ReportDefinition document = this.getDocument();
        CommonUtil.Assert.check(document != null);
        return document.formatSectionName(this.getDefaultDescription());
    }
    
    String getDefaultName()
    {
        return "FormattedSection";
    }
    
    void rebuildSortedObjects()
    {
        // Re-inserting in z order keeps objects with equal tops in z order, because insertSorted
        // places equal tops after those already present.
        this.sortedObjects.clear();
        for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        {
            ReportObject object = (ReportObject)oiter.next();
            this.insertSorted(object);
        }

    }
    
    void registerSortedObject(ReportObject object)
    {
        // Building the list first already includes the object, so the remove and insert below then
        // move it to the place its current top requires.
        if(this.sortedObjects.isEmpty())
            this.rebuildSortedObjects();
        // Detached objects are not re-placed. A rebuild just above can still have added one.
        if(object.isDetached())
            return;
        this.removeSorted(object);
        this.insertSorted(object);
    }
    
    protected void initNameGroup()
    {
        // A fresh name group is inactive. assignName activates it for sections in header or footer
        // areas.
        this.nameGroup = new XmlTagGroup();
        this.nameGroup.setActive(false);
        // the section's name is saved with the section (writeXml)
        this.nameGroup.setPersistent(true);
    }
    
    protected int findNextOfKind(ReportObject lo)
    {
        int foundIndex = -1;
        int objIndex;
        int i;
        ReportObject nextObj;
        // An object not in the list gives index -1, so the search starts at the first object.
        objIndex = this.indexOfObject(lo);
        int maxObject = this.getObjectCount();
        if(lo.isLine())
        {
            for(i = objIndex + 1; i < maxObject; i++)
            {
                nextObj = this.getObject(i);
                if(nextObj.isLine())
                {
                    foundIndex = i;
                    break;
                }
            }

        } else
        if(lo.isBox())
        {
            for(i = objIndex + 1; i < maxObject; i++)
            {
                nextObj = this.getObject(i);
                if(nextObj.isBox())
                {
                    foundIndex = i;
                    break;
                }
            }

        } else
        {
            for(i = objIndex + 1; i < maxObject; i++)
            {
                nextObj = this.getObject(i);
                if(!nextObj.isLine() && !nextObj.isBox())
                {
                    foundIndex = i;
                    break;
                }
            }

        }
        return foundIndex;
    }
    
    protected int findPreviousOfKind(ReportObject lo)
    {
        int foundIndex = -1;
        int objIndex;
        int i;
        ReportObject nextObj;
        // Mirrors findNextOfKind, searching towards index 0 for the nearest object of the same
        // kind.
        objIndex = this.indexOfObject(lo);
        if(lo.isLine())
        {
            for(i = objIndex - 1; i >= 0; i--)
            {
                nextObj = this.getObject(i);
                if(nextObj.isLine())
                {
                    foundIndex = i;
                    break;
                }
            }

        } else
        if(lo.isBox())
        {
            for(i = objIndex - 1; i >= 0; i--)
            {
                nextObj = this.getObject(i);
                if(nextObj.isBox())
                {
                    foundIndex = i;
                    break;
                }
            }

        } else
        {
            for(i = objIndex - 1; i >= 0; i--)
            {
                nextObj = this.getObject(i);
                if(!nextObj.isLine() && !nextObj.isBox())
                {
                    foundIndex = i;
                    break;
                }
            }

        }
        return foundIndex;
    }
    
    void writeContent(ObjectWriter liow,
            ReportDefinition document)
            throws ReportException, SerializationException
            {
        		// Writes code, properties, objects and slots but no counts or flags. Those travel
        		// in the writeHeader record, which readXmlSection must read before readContent
        		// reads this.
        		this.code.write(liow);
        		this.properties.write(liow, document);               
        		for(Iterator oiter = this.objects.iterator(); oiter.hasNext();)
        		{
	        		ReportObject object = (ReportObject)oiter.next();
	        		object.writeTo(liow);
        		}

        		if(this.objectCollection != null)
            		this.objectCollection.write(liow, document);
            }
    
    void readContent(RecordReader liir, ReportDefinition document)
        throws ReportException, SerializationException
    {
        // The code is replaced by the stored one, not read into the existing object.
        this.code = SectionCode.load(liir);
        if(LOGGER.isDebugEnabled())
            LOGGER.debug((new StringBuffer()).append("## Loading Section ").append(this.getAbbreviatedDescription()).toString());
        this.properties.load(liir, document);
        // The count comes from the placeholders readXmlSection added.
        int objectCount = this.objects.size();
        // Objects read while this section is the current one; the finally restores the previous
        // section even when a read throws.
        ReportSection previous = SectionContext.enter(this);
        try {
        for(int objectIndex = 0; objectIndex < objectCount; objectIndex++)
        {
            ReportObject reportObject = ReportObject.readObject(liir, this);
            if(LOGGER.isDebugEnabled())
                LOGGER.debug((new StringBuffer()).append("# Loaded ").append(reportObject.getName()).toString());
            // Each null placeholder is replaced in place, so z positions match the saved order,
            // and the object joins the sorted list at once.
            this.objects.set(objectIndex, reportObject);
            this.insertSorted(reportObject);
        }
        } finally {
            SectionContext.leave(previous);
        }

        // The flag read by readXmlSection decides whether a slot collection follows the objects.
        if(this.hasObjectCollection)
        {
            this.objectCollection = ObjectCollection.load(liir, document, this);
        }
    }
    
    // binary insertion keeping sortedObjects ordered by the objects' top coordinate
    void insertSorted(ReportObject object)
    {
        int lo = 0;
        int hi = this.sortedObjects.size();
        // Equal tops go to the right of existing equal ones, since only a strictly smaller key
        // moves hi. Example: tops [10, 20, 20, 30], key 20: mid 2 → lo 3, mid 3 → hi 3; inserted
        // at index 3.
        int key = object.getBounds().top;
        int mid;
        for(mid = (lo + hi) / 2; lo < hi; mid = (lo + hi) / 2)
        {
            int midKey = ((ReportObject)this.sortedObjects.get(mid)).getBounds().top;
            if(key < midKey)
                hi = mid;
            else
                lo = mid + 1;
        }

        // When the loop ends, mid equals lo and hi; an empty list gives 0.
        this.sortedObjects.add(mid, object);
    }
    
    void removeSorted(ReportObject object)
    {
        // Removes the first element equal to the object, wherever its top now places it.
        this.sortedObjects.remove(object);
    }

   
    void refreshSortedObjects()
    {
        this.rebuildSortedObjects();
    }
    
    protected String getTypeName()
    {
        // Area kinds 1 to 4 with the header side give page, report, group and detail names; any
        // other kind gives "Section".
        switch(this.code.getAreaKind().getValue())
        {
        case 1:
            return this.code.isHeader()?"PageHeaderSection":"PageFooterSection";

        case 2:
            return this.code.isHeader()?"ReportHeaderSection":"ReportFooterSection";

        case 3:
            return this.code.isHeader()?"GroupHeaderSection":"GroupFooterSection";

        case 4:
            return "DetailSection";
        }
        return "Section";
    }
    
    protected int getAreaSubtype()
    {
        return 0;
    }
    
    protected FormulaContext getFormulaContext()
    {
        return this.getDocument().getFormulaContext();
    }
    
    /**
     * Only grows the height to the lowest extent bottom of objects other than boxes and lines; it
     * never shrinks it. Example: height 220, a field ending at 300, a box ending at 500 → 300.
     */
    public void updateHeight()
    {
        int objs = this.getObjectCount();
        for(int objIndx = 0; objIndx < objs; objIndx++)
        {
            ReportObject object = this.getObject(objIndx);
            if(object.isBox() || object.isLine())
                continue;
            SizeChangeEvent sce = object.getExtent();
            int currentHeight = this.getHeight();
            if(sce.bottom > currentHeight)
                this.setHeight(sce.bottom);
        }

    }
    
    List getEndingObjects()
    {
        return this.endingObjects;
    }
    
    public String toString()
    {
        StringBuffer stringBuffer = new StringBuffer("Section:");
        stringBuffer.append("<");
        stringBuffer.append("sectionName");
        stringBuffer.append("=");
        stringBuffer.append(this.getName());
        stringBuffer.append(">");
        stringBuffer.append("<");
        stringBuffer.append("sectionCode");
        stringBuffer.append("=");
        stringBuffer.append(this.getSectionCode());
        stringBuffer.append(">");
        return stringBuffer.toString();
    }
    
    static 
    {
        LOGGER = Logger.getLogger("com.dranetor.reports.reportdefinition.section");
    }

    // The names callers use for the members above.

    /** Header sections are on the primary side of their section layout. */
    public boolean isPrimarySide()
    {
        return this.isHeader();
    }

    public int getIndex()
    {
        return this.getSectionIndex();
    }

    void setIndex(int index)
    {
        this.setSectionIndex(index);
    }

    public SectionProperties getProperties()
    {
        return this.getSectionProperties();
    }

    public SectionProperties getFormatProperties()
    {
        return this.getSectionProperties();
    }

    void setProperties(SectionProperties sectionProperties)
    {
        this.setSectionProperties(sectionProperties);
    }

    public SectionLayout getLayout()
    {
        return this.getSectionLayout();
    }

    public SectionLayout getAreaPair()
    {
        return this.getSectionLayout();
    }

    public SectionLayout getContainingAreaPair()
    {
        return this.getSectionLayout();
    }

    public ReportDefinition getReportDefinition()
    {
        return this.getDocument();
    }

    public ReportDefinition getReportModel()
    {
        return this.getDocument();
    }

    public ReportDefinition getReport()
    {
        return this.getDocument();
    }

    public ReportObject getReportObject(int index)
    {
        return this.getObject(index);
    }

    public int getReportObjectCount()
    {
        return this.getObjectCount();
    }

    public ReportObject getElement(int index)
    {
        return this.getObject(index);
    }

    public int getElementCount()
    {
        return this.getObjectCount();
    }

    void deleteObject(ReportObject object)
    {
        this.removeObject(object);
    }

    /** The locator of an object held directly by this section; null for others. */
    ObjectLocator getLocator(ReportObject object)
    {
        int index = this.indexOfObject(object);
        if(index == -1)
            return null;
        ObjectLocator locator = new ObjectLocator();
        locator.objectIndex = index;
        return locator;
    }

    ReportObject findObject(ObjectLocator locator)
    {
        // Uses only objectIndex; the nested parts that getObjectAt(BookmarkReference) follows are
        // not looked at.
        return this.getObject(locator.objectIndex);
    }

    /** The section's name (its XML tag name). */
    public String getName()
    {
        return this.nameGroup.getName();
    }

    /** The section's code in print order (LineAndBoxFormatter compares them); getName gives the text name. */
    public GroupName getSectionName()
    {
        return this.getGroupName();
    }

    public GroupName getGroupName()
    {
        return new GroupName(this.code);
    }

    XmlTagGroup getXmlTags()
    {
        return this.nameGroup;
    }

    public SectionProperties getSectionFormat()
    {
        return this.getSectionProperties();
    }

    public SectionProperties getFormat()
    {
        return this.getSectionProperties();
    }

    /** Sections are as wide as the report's content. */
    public int getWidth()
    {
        return this.getDocument().getCachedWidth();
    }

    // --- members callers use, read from the section code and the object list ---

    public boolean isPageHeader()
    {
        return this.code.isPageSection() && this.code.isHeader();
    }

    public boolean isPageFooter()
    {
        return this.code.isPageSection() && !this.code.isHeader();
    }

    public boolean isReportHeader()
    {
        return this.code.isReportSection() && this.code.isHeader();
    }

    public boolean isReportFooter()
    {
        return this.code.isReportSection() && !this.code.isHeader();
    }

    public boolean isGroupHeader()
    {
        return this.code.isGroupSection() && this.code.isHeader();
    }

    public boolean isGroupFooter()
    {
        return this.code.isGroupSection() && !this.code.isHeader();
    }

    public boolean isDetail()
    {
        return this.code.isDetailSection();
    }

    /** On the header (primary) side of its pair: MergeSectionCommand takes the next section from that side. */
    public boolean isPaired()
    {
        return this.code.isHeader();
    }

    /** The group level of the section's area (0 outside groups). */
    public int getGroupLevel()
    {
        return this.code.getGroupLevel();
    }

    public int getSectionNumber()
    {
        return this.code.getSectionIndex();
    }

    /** Position of the section on its side of the pair (ReportDefinition.insertArea orders by it). */
    public int getDepth()
    {
        return this.code.getSectionIndex();
    }

    public String getDisplayName()
    {
        return this.getName();
    }

    public Area getOwner()
    {
        return this.area;
    }

    /** The lowest object bottom: a section is not made shorter than its objects. */
    public int getMinimumHeight()
    {
        // Objects whose top is Integer.MIN_VALUE are skipped. The others count by top plus
        // effective height, unlike getMaxBottom, which uses extents. Example: tops 100 and 200
        // with heights 40 and 10 → 210.
        int min = 0;
        for(int i = 0; i < this.getObjectCount(); i++)
        {
            ReportObject ro = this.getObject(i);
            int top = ro.getTop();
            if(top == Integer.MIN_VALUE)
                continue;
            min = Math.max(min, top + ro.getEffectiveHeight());
        }
        return min;
    }

    /** Puts an object at a z position (its index in the object list), adding it when it is not here yet. */
    void setZOrder(ReportObject object, int zOrder)
    {
        // A new object may go up to index count, which appends it; a present one up to count - 1.
        // Example: four objects, present object, zOrder 10 → 3; negative orders become 0.
        int index = Math.max(0, Math.min(zOrder, this.getObjectCount() - (this.indexOfObject(object) == -1 ? 0 : 1)));
        if(this.indexOfObject(object) == -1)
            this.insertObject(object, index);
        else
            this.moveObject(object, index);
    }

    /** Moves an object by offset positions in z order; returns its old position (-1 when not here). */
    int moveZOrder(ReportObject object, int offset)
    {
        int old = this.indexOfObject(object);
        if(old == -1)
            return -1;
        // Example: old position 1, offset -5 → 0; the result is clamped to the last index.
        int index = Math.max(0, Math.min(old + offset, this.getObjectCount() - 1));
        return this.moveObject(object, index);
    }

    /** The object at a position of the section's object list (= getObject). */
    public ReportObject getObjectAt(int index)
    {
        return this.getObject(index);
    }

    void prepareXmlTags()
    {
        // Passes the name group and the current name to the document.
        getDocument().prepareXmlTags(getXmlTags(), getName());
    }

    public void setName(String name)
    {
        this.nameGroup.setName(name);
    }

    /** The sections of the report in print order. */
    public List getSectionList()
    {
        return getDocument().getSectionList();
    }

    public boolean isHidden()
    {
        return getSectionProperties().isHidingArea();
    }

    public boolean isEmptyAllowed()
    {
        return getDocument().isAllowEmptyAreas();
    }

    public Area getAreaDefinition()
    {
        return getArea();
    }

    public int getSectionHeight()
    {
        return getHeight();
    }

    void rebuildCache()
    {
        rebuildSortedObjects();
    }

    /** Places a moved object again in the section's top-ordered list. */
    void updateObject(ReportObject object)
    {
        registerSortedObject(object);
    }
    // --- names the section kinds and other callers use ---

    /** Writes the section; the section kinds wrap the base record written by writeBody in their own. */
    void writeTo(ObjectWriter writer, ReportDefinition document) throws ReportException, SerializationException
    {
        // The base writes only the writeHeader record; writeContent is written through its own
        // aliases.
        writeBody(writer, document);
    }

    /** The base record of the section (= writeHeader; readAttributes reads it). */
    void writeBody(ObjectWriter writer, ReportDefinition document) throws ReportException, SerializationException
    {
        writeFields(writer, document);
    }

    void writeFields(ObjectWriter writer, ReportDefinition document) throws ReportException, SerializationException
    {
        writeHeader(writer, document);
    }

    void writeSectionFields(ObjectWriter writer, ReportDefinition document) throws ReportException, SerializationException
    {
        writeContent(writer, document);
    }

    void readBaseFields(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        readXmlSection(reader, document);
    }

    void readSectionFields(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        readContent(reader, document);
    }

    String getLevelText(String alias)
    {
        return resolveDescription(alias);
    }

    String getFullDisplayName()
    {
        return getDefaultDescription();
    }

    void writeContents(ObjectWriter writer, ReportDefinition document) throws ReportException, SerializationException
    {
        writeContent(writer, document);
    }

    void writeSectionContent(ObjectWriter writer, ReportDefinition document) throws ReportException, SerializationException
    {
        writeContent(writer, document);
    }

    void readAttributes(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        readXmlSection(reader, document);
    }

    void readSection(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        readXmlSection(reader, document);
    }

    void readContents(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        readContent(reader, document);
    }

    void readSectionContent(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        readContent(reader, document);
    }

    static ReportSection loadSection(RecordReader reader, ReportDefinition document, Area area) throws ReportException, SerializationException
    {
        return load(reader, document, area);
    }

    /** Writes the section as serialize does (DeleteSectionCommand keeps a removed section this way). */
    void save(ObjectWriter writer) throws ReportException
    {
        // Produces the layout that createSection and read take back.
        serialize(writer);
    }

    ReportDefinition getOwnerDefinition()
    {
        return getDocument();
    }

    /** The label of the section within its area ("" when alone, the index name, or the alias). */
    String describeSection(String alias)
    {
        return resolveDescription(alias);
    }

    String getSubsectionLabel(String alias)
    {
        return resolveDescription(alias);
    }

    /** The section leaves the report: listeners are told it is removed. */
    void detach()
    {
        dispose();
    }

    public boolean isKeepTogether()
    {
        return getSectionProperties().isKeepTogether();
    }

    public boolean isNewPageBefore()
    {
        return getSectionProperties().isNewPageBefore();
    }

    public boolean isUnderlaid()
    {
        return getSectionProperties().isUnderlaySection();
    }

    public boolean isResetPageNumber()
    {
        return getSectionProperties().isResetPageNAfter();
    }

    public SectionKind getSectionKind()
    {
        return getKind();
    }

    public boolean isNonEmpty()
    {
        return getObjectCount() > 0;
    }

    public SectionLimits getSectionLimits()
    {
        return getDocument().getSectionLimits();
    }
    void writeObjects(ObjectWriter writer, ReportDefinition document) throws ReportException, SerializationException
    {
        writeContent(writer, document);
    }

    void readSectionRecord(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        readXmlSection(reader, document);
    }

    void readObjects(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        readContent(reader, document);
    }

    String getDefaultTitle()
    {
        return getDefaultDescription();
    }

    String getDefaultLongLabel()
    {
        return getDefaultDescription();
    }

    /** The label a group section's description names (as the group footer's getSubsectionLabel). */
    String getGroupingFieldName(String alias)
    {
        return resolveDescription(alias);
    }
    void setFormat(SectionProperties format)
    {
        setSectionProperties(format);
    }

    /** A linked area's sections keep the document's fixed height when one is set (see getEffectiveHeight). */
    public boolean isFixedHeight()
    {
        // True only for a linked area whose document limits hold an absolute height.
        return isLinked() && getSectionLimits().isAbsoluteHeight();
    }

    /** The flag read after the height (read): kept with the section. */
    void setFormattedFlag(boolean formattedFlag)
    {
        this.formattedFlag = formattedFlag;
    }

    /** The area's height changed (Area.setHeight): the section takes it. */
    void updateAreaHeight(int areaHeight)
    {
        setHeight(areaHeight);
    }

    /** Page header and footer sections: summary fields may not go there. */
    public boolean isHeaderOrFooter()
    {
        return isPageSection();
    }

    public boolean disallowsSummaryFields()
    {
        return isPageSection();
    }

    /** A linked area is laid out in the document's columns (see getEffectiveHeight). */
    public boolean isMultiColumn()
    {
        return isLinked();
    }

    public boolean usesColumnLayout()
    {
        return isLinked();
    }

    /** The height of one part of the section: a section prints in parts of its own height. */
    public int getPartHeight()
    {
        return getHeight();
    }

    /** Sections that repeat (the group footer does) format their objects as tags; the base does not. */
    boolean isRepeatable()
    {
        return false;
    }

    // --- members callers call, derived from the section's own properties ---

    /** A page section laid under the page's content (underlaid). */
    boolean isWatermarkSection()
    {
        // Underlaid page sections are watermarks; underlaid body sections are backgrounds.
        return isPageSection() && isUnderlaid();
    }

    /** A body section laid under the sections that follow it (underlaid). */
    boolean isBackgroundSection()
    {
        return !isPageSection() && isUnderlaid();
    }

    /** The section's field objects (ReportDefinition.getFieldEntries). */
    void addFieldEntries(ArrayList list)
    {
        // Appends field objects in z order to the caller's list.
        for(int i = 0; i < getObjectCount(); i++)
            if(getObject(i).isFieldObject())
                list.add(getObject(i));
    }

    /** The section's format (ReportDefinition.getFormatEntries). */
    void addFormatEntries(ArrayList list)
    {
        list.add(getSectionProperties());
    }

    /** The section's linked objects (ReportDefinition.getLinkEntries). */
    void addLinkEntries(ArrayList list)
    {
        for(int i = 0; i < getObjectCount(); i++)
            if(getObject(i).isLinked())
                list.add(getObject(i));
    }

    /** After loading: each object's formulas are pointed at the object. */
    void resolveReferences()
    {
        // Visits every object in z order once.
        for(int i = 0; i < getObjectCount(); i++)
            getObject(i).resolveFormulas();
    }

    /** The mark is the section's extra flag. */
    boolean isMarked()
    {
        return getExtraFlag();
    }

    /** Column headings of fields sit in the page header. */
    boolean isColumnHeadingSection()
    {
        return isPageHeader();
    }

    /** A section that is not suppressed takes part in formatting. */
    boolean isActive()
    {
        return !isSuppressed();
    }

    /** The section's width split into the document's columns (section limits: count and gap). */
    public int getColumnWidth()
    {
        // Example: width 1000, 3 columns and a gap of 50 → (1000 - 2 × 50) / 3 = 300, truncated by
        // integer division. One column or fewer gives the full width.
        SectionLimits limits = getSectionLimits();
        int columns = limits.getLimitCount();
        if(columns <= 1)
            return getWidth();
        return (getWidth() - (columns - 1) * limits.getColumnGap()) / columns;
    }

    /** The horizontal step between repeats of the section's content: a column and its gap. */
    public int getRepeatWidth()
    {
        // Example: column width 300 and gap 50 → 350.
        return getColumnWidth() + getSectionLimits().getColumnGap();
    }

    /** The section's place in its area (its index). */
    int getPosition()
    {
        return getIndex();
    }

    void setPosition(int position)
    {
        setIndex(position);
    }

    /** The area the section is loaded into again (DeleteSectionCommand.undo): its own area. */
    Area getDefaultFormat()
    {
        return getArea();
    }

    Area getEmptyAllowedFormat()
    {
        return getArea();
    }

    /** Loading is over: the section is ready. */
    void finishLoading()
    {
        // The sorted list is built from the loaded z list at this point.
        this.ready = true;
        rebuildSortedObjects();
    }

    /** The vertical offset of the section in its area: the heights of the sections before it. */
    int getOffset()
    {
        // Sums the heights of the sections before this one. Example: earlier sections 200 and 300
        // high → 500. A missing area gives 0; when the section is not found in its area, every
        // section's height is summed.
        int offset = 0;
        Area owner = getArea();
        for(int i = 0; owner != null && i < owner.getSectionCount() && owner.getSection(i) != this; i++)
            offset += owner.getSection(i).getHeight();
        return offset;
    }

    /** The options the formatter lays the section out with: its format. */
    public SectionProperties getLayoutOptions()
    {
        return getSectionProperties();
    }

    /** Objects in layout order: top to bottom. */
    public ReportObject getObjectForLayout(int index)
    {
        // Index 0 is the object with the smallest top, from the lazily built sorted list.
        return getSortedObject(index);
    }

    /** Group sections register an alternate group path. */
    public boolean allowsAlternatePath()
    {
        return isGroupSection();
    }

    /** Group sections can be drilled into. */
    public boolean isDrillable()
    {
        return isGroupSection();
    }

    // Cell grid rules (CellGrid), from the section's keep-together and page flags.
    public boolean canSplitCell()
    {
        // Keep-together forbids splitting cells and rows and allows merging rows.
        return !isKeepTogether();
    }

    public boolean canSplitRow()
    {
        return !isKeepTogether();
    }

    public boolean canMergeRows()
    {
        return isKeepTogether();
    }

    /** Rows grow when the section holds an expandable object. */
    public boolean canGrowRow()
    {
        return hasExpandableObject();
    }

    /** The section moves to the bottom of the page. */
    public boolean canMoveHeader()
    {
        return getSectionProperties().isPrintAtBottomOfPage();
    }

    /** A page break follows the section. */
    public boolean canPaginate()
    {
        return getSectionProperties().isNewPageAfter();
    }

    /** A section not kept together continues on the next page, leaving its lines and boxes open. */
    public boolean isContinuous()
    {
        return !isKeepTogether();
    }

    /** Laid out in the document's columns (section limits). */
    public boolean isWithinLimit()
    {
        return isLinked();
    }

    /** Extended layouts also take the group footers when the limits include footers. */
    public boolean isWithinExtendedLimit()
    {
        return isGroupFooter() && getSectionLimits().isFooterIncluded();
    }

    /** The section's type code. */
    public int getCode()
    {
        return getSectionType();
    }

    /** Group sections (their pair is a SectionLayout.GroupAreaPair). */
    public boolean isSection()
    {
        return isGroupSection();
    }

    /** A hidden section (drill-down only) is no report part. */
    public boolean isBlocked()
    {
        return isHidden();
    }

    /** Footers are positioned after their records. */
    public boolean isReverse()
    {
        return isGroupFooter() || isReportFooter();
    }

    /** The deepest child index of a position the section is sought at: its level. */
    public int getMaxIndex()
    {
        return getLevel();
    }

    /** The last record number the section is positioned within: the columns of a linked section. */
    public int getMaxCount()
    {
        // Only linked sections have a count, taken from the document's column limits; all others
        // give 0.
        return isLinked() ? getSectionLimits().getLimitCount() : 0;
    }

    /**
     * ReportPartManager: the container whose formatting may suppress the section (its area) and the
     * section's own suppress condition; a section is suppressed by either (isSuppressed).
     */
    public Area getDefinition()
    {
        return getArea();
    }

    public SectionProperties.SuppressCondition getFormulaSource()
    {
        // The suppress condition held in the section's properties; together with the area, it
        // decides isSuppressed.
        return getSectionProperties().getFormatting();
    }

    /** The section's children are its objects. */
    public int getChildCount()
    {
        return getObjectCount();
    }

    public ReportObject getChildAt(int index)
    {
        return getObject(index);
    }
}
