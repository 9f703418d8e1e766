/*
 * A cross-tab cell whose field objects live in a FieldGrid. The cell's own size follows the grid's
 * size, with twice the inherited width and height added, and the grid is placed inset by those
 * same amounts. Elements are built by the superclass and are marked as able to shrink when the
 * section's group or the format's group is an unbound cross-tab. Each insert, removal, spacing
 * change, placement or row or column resize ends in updateSize. Serialization writes record 215
 * wrapping the base data, then the grid layout, then an empty record 216. Loading reads them back
 * in that same order and needs the container's cross tab.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

public class ReportObjectListSection extends CrossTabCell
{
    /**
     * Both constructors create a grid, so most methods use objectStore without a null test.
     */
    private FieldGrid objectStore = null;

    /**
     * Used by load. It starts with a vertical grid before initFromStream fills in the state.
     */
    private ReportObjectListSection()
    {
        this.objectStore = new FieldGrid(FieldGrid.ArrangementType.VERTICAL);
    }

    ReportObjectListSection(DataObjectContainer container, ReportField owningField, ObjectFormat format, FieldGrid.ArrangementType at)
    {
        super(container, owningField, format);
        this.objectStore = new FieldGrid(at);
    }

    void reset()
    {
        // Disposes of the grid's contents but keeps the reference, so later calls still reach the
        // same grid.
        if(this.objectStore != null)
            this.objectStore.dispose();
    }

    protected FieldObject createElement(FieldDefinition2 field, FieldStyle fieldStyle)
    {
        // Can-shrink is set only when it is true. Otherwise the element keeps the value that the
        // superclass created it with.
        FieldObject fieldObject = super.createElement(field, fieldStyle);
        boolean shouldShrink = hasUnboundCrossTab();
        if( shouldShrink )
        {
            ReportObjectProperties rop = fieldObject.getObjectProperties();
            rop.setCanShrink(shouldShrink);
            fieldObject.setObjectProperties(rop);
        }
        return fieldObject;
    }

    void applyPropertiesToAll()
    {
        // Unlike createElement, this writes the current value to every element, whether true or
        // false, so a change in the group settings is applied to existing elements too.
        boolean shouldShrink = hasUnboundCrossTab();
        int count = this.getElementTotal();
        for(int i = 0; i < count; i++)
        {
            FieldObject fieldObject = this.getElementAt(i);
            ReportObjectProperties rop = fieldObject.getObjectProperties();
            rop.setCanShrink(shouldShrink);
            fieldObject.setObjectProperties(rop);
        }
    }

    private boolean hasUnboundCrossTab()
    {
        // Both group definitions are cast to GroupDefinition. The result is true if either group
        // is an unbound cross-tab.
        GroupDefinition sectionGroup = (GroupDefinition)this.section.getGroupDefinition();
        GroupDefinition formatGroup = (GroupDefinition)this.format.getGroupDefinition();
        return sectionGroup.isUnboundCrossTab() || formatGroup.isUnboundCrossTab();
    }

    /**
     * These four accessors map directly onto the grid's gaps: getLastIndex and setIndexFlag use
     * the Y gap, and getTypeIndex and setIndex use the X gap.
     */
    protected int getLastIndex()
    {
        return this.objectStore.getGapY();
    }

    protected int getTypeIndex()
    {
        return this.objectStore.getGapX();
    }

    protected void setIndexFlag(int typeIndex)
    {
        this.objectStore.setGapY(typeIndex);
    }

    protected void setIndex(int typeIndex)
    {
        this.objectStore.setGapX(typeIndex);
    }

    int getOwnerKind()
    {
        return objectStore.getSpacing();
    }

    FieldGrid.ArrangementType getKind()
    {
        return objectStore.getArrangementType();
    }

    void setArrangement(FieldGrid.ArrangementType arrangement)
    {
        objectStore.setArrangementType(arrangement);
    }

    /**
     * getCount gives the grid's column count, getSlotCount its row count and getElementTotal the
     * number of elements it holds.
     */
    public int getCount()
    {
        return objectStore.getColumnCount();
    }

    public int getSlotCount()
    {
        return objectStore.getRowCount();
    }

    public int getElementTotal()
    {
        return objectStore.getElementCount();
    }

    protected FieldObject getElementAtPosition(int column, int row)
    {
        return objectStore.getCell(column, row);
    }

    public FieldObject getElementAt(int index)
    {
        // The index must be below the element total, and the grid must return an element for it.
        Assert.check(index < getElementTotal());
        FieldObject elem = objectStore.getElementAt(index);
        Assert.check(elem != null);
        return elem;
    }

    public FieldDefinition2 getFieldAt(int index)
    {
        return getElementAt(index).getFieldDefinition();
    }

    protected void attachFieldWithStyle(FieldDefinition2 field, FieldStyle fieldStyle)
    {
        // Appending means inserting at the index equal to the current element total.
        this.insertObjectAt(field, this.getElementTotal(), fieldStyle);
    }

    protected void insertObjectAt(FieldDefinition2 field, int index, FieldStyle fieldStyle)
    {
        // Calls this class's createElement, so a new element also gets the can-shrink setting.
        FieldObject fieldObject = this.createElement(field, fieldStyle);
        Assert.check(fieldObject != null);
        this.objectStore.insertElement(fieldObject, index);
        updateSize();
    }

    /**
     * Calculates the size for this object from the size of the
     * FieldGrid owned by this object.
     */
    protected void updateSize()
    {
        // For example, a 1440 by 720 twip grid with width 60 and height 30 gives a cell of 1560 by
        // 780. The cache is cleared afterwards so the new size is used.
        TwipSize size = objectStore.getSize();
        setSize(new TwipSize(size.cx + 2 * this.width, size.cy + 2 * this.height));
        this.clearCache();
    }

    protected void removeElementAt(int index)
    {
        Assert.check(index < getElementTotal());
        // Elements are expected to show SummaryField2 definitions. The summary's cross-tab summary
        // is cleared only when it has no links left, and the element is then released.
        FieldObject elem = objectStore.removeElementAt(index);
        if(elem != null)
        {
            Assert.check(elem.getFieldDefinition() instanceof SummaryField2);
            // release it from the summary field.
            SummaryField2 sf = (SummaryField2) elem.getFieldDefinition();
            if(sf.getLinks().size() == 0 && sf.getCrossTabSummary() != null)
                sf.setCrossTabSummary(null);
            elem.release();
        }
        updateSize();
    }

    protected void addElement(FieldObject elem)
    {
        // Takes the given element out of the grid if it is there. A removed element is unlinked
        // from its summary, the summary's cross-tab summary is cleared whatever links remain, and
        // the element is released. The size is recomputed in every case.
        FieldObject removed = objectStore.removeElement(elem);
        Assert.check(removed == null || removed.equals(elem));
        if(removed != null)
        {
            Assert.check(removed.getFieldDefinition() instanceof SummaryField2);
            // release it from the summary field.
            SummaryField2 sf = (SummaryField2) removed.getFieldDefinition();
            sf.unlink(removed);
            if(sf.getCrossTabSummary() != null)
            {
                sf.setCrossTabSummary(null);
            }
            removed.release();
        }
        updateSize();
    }

    /**
     * Sets the spacing between elements within the same row or column.
     *
     * NOTE:
     * If the value is changed, the position and size of objects will be adjusted.
     *
     * @param spacing   The spacing in twips.
     */
    public void setSpacing(int spacing)
    {
        // Hands the value to the grid's distributeWidth, then resizes the cell to match the
        // adjusted grid.
        objectStore.distributeWidth(spacing);
        updateSize();
    }

    /**
     * Sets the spacing between elements of the next row or column.
     *
     * NOTE:
     * If the value is changed, the position and size of objects will be adjusted.
     *
     * @param position The distance in twips.
     */
    public void setPosition(int position)
    {
        // Hands the value to the grid's distributeHeight, then resizes the cell.
        objectStore.distributeHeight(position);
        updateSize();
    }

    protected ElementPosition createElementFor(ReportObject clientObject, SizeChangeEvent sce)
    {
        // The grid returns null when it cannot place the object. In that case the size is left
        // alone and null is returned to the caller.
        ElementPosition pos =  objectStore.placeElement(clientObject, sce);
        if(pos!=null)
            updateSize();
        return pos;
    }

    protected boolean fitsWithin(SizeChangeEvent sce, int row, int column, boolean bLimitHeight)
    {
        // Sets the row height from the event when bLimitHeight is true, and otherwise the column
        // width. It always returns true.
        if(bLimitHeight)
        {
            objectStore.setRowHeight(row, sce.getHeight());
        }
        else
        {
            objectStore.setColumnWidth(column, sce.getWidth());
        }
        updateSize();
        return true;
    }

    /**
     * Like the superclass version, except it also
     * sets the X position of the contained FieldGrid.
     * @param offsetX the X position or horizontal position.
     */
    void setOffsetX(int offsetX)
    {
        super.setOffsetX(offsetX);
        // The grid is inset by width. For example, offsetX 1000 with width 60 puts the grid at
        // 1060.
        this.objectStore.setHorizontalPosition(offsetX + width);
    }

    /**
     * Like the superclass version, except it also
     * sets the Y position of the contained FieldGrid.
     * @param offsetY the Y position or vertical position.
     */
    void setOffsetY(int offsetY)
    {
        super.setOffsetY(offsetY);
        // The grid is inset by height. For example, offsetY 500 with height 30 puts the grid at
        // 530.
        this.objectStore.setVerticalPosition(offsetY + height);
    }

    protected boolean containsElement(ReportObject element)
    {
        return objectStore.containsElement(element);
    }

    /**
     * Matches by equals and reports the index through bookmark.elementIndex. bookmark is
     * left unchanged when nothing matches.
     */
    protected boolean canMoveElement(ReportObject clientObject, BookmarkReference bookmark)
    {
        // A linear scan by equals. The first match writes its index into bookmark.elementIndex,
        // which findElement later reads.
        Assert.check(clientObject != null);
        for (int i = 0, limit = getElementTotal(); i < limit ; i++)
        {
            FieldObject fo = objectStore.getElementAt(i);
            Assert.check(fo != null);
            if (fo.equals(clientObject))
            {
                bookmark.elementIndex = i;
                return true;
            }
        }
        return false;
    }

    protected ReportObject findElement(BookmarkReference bookmark)
    {
        // The bookmark must hold an index below the element total, such as the one set by
        // canMoveElement.
        Assert.check(bookmark.elementIndex < getElementTotal());
        return objectStore.getElementAt(bookmark.elementIndex);
    }



    //
    // Serialization Methods
    //

    void writeTo(ObjectWriter ow, final ReportDefinition rd)
        throws ReportException, SerializationException
    {
        // Record 215 wraps the base class data. The grid layout is written outside any record, and
        // an empty record 216 closes the sequence. initFromStream expects exactly this order.
        ow.startRecord(215, 1792, 1);
        super.writeTo(ow, rd); // write base class (ReportObjectBase2, etc)
        ow.endRecord();

        objectStore.writeLayout(ow, rd); // grid

        ow.startRecord(216, 1792, 0);
        ow.endRecord();
    }

    public void writeContents(ObjectWriter rw) throws ReportException, SerializationException, ReportLoadException
    {
        super.writeContents(rw);
        // The base contents are written first, then the grid's layout.
        objectStore.saveLayout(rw);
    }

    static ReportObjectListSection load(RecordReader rr, ReportDefinition rd, ReportSection owningSection, DataObjectContainer contents)
        throws ReportException, SerializationException
    {
        ReportObjectListSection reportObject = new ReportObjectListSection();
        Assert.check(reportObject != null);
        // The object starts out with the no-argument constructor's vertical grid and is then
        // filled from the stream.
        reportObject.initFromStream(rr, rd, owningSection, contents);
        return reportObject;
    }

    void readLegacy(RecordReader rr) throws SerializationException, ReportException
    {
        super.readLegacy(rr);

        // Legacy data reads the grid through loadLayout, and the cross tab is taken from the
        // container that was already set.
        CrossTabBase ccjrd = this.document.getCrossTab();
        objectStore.loadLayout(rr, ccjrd);
    }

    void initFromStream(RecordReader rr, ReportDefinition rd, ReportSection owningSection, DataObjectContainer cont)
        throws ReportException, SerializationException
    {
        // The container has to be set before reading, because parsing the grid needs its cross
        // tab.
        this.document = cont;
        Assert.check(this.document != null);
        rr.startRecord(215, 1792, 101);
        super.readFrom(rr);
        rr.endRecord();

        CrossTabBase ccjrd = this.document.getCrossTab();
        Assert.check(ccjrd != null);
        objectStore.parseLayout(rr, rd, owningSection, ccjrd);

        rr.startRecord(216, 1792, 101);
        rr.endRecord();
    }

    void release()
    {
        // Clears the grid's elements. clearElements delegates here.
        Assert.check(objectStore != null);
        if(this.objectStore != null)
            this.objectStore.clear();
    }

    protected void clearElements()
    {
        release();
    }

    /** The cell's elements (its field objects, getCount) as a list. */
    final class ChildList
    {
        /**
         * Reports getCount, which is the grid's column count and not the element total.
         */
        int count()
        {
            return getCount();
        }
    }

    ChildList getChildList()
    {
        return new ChildList();
    }
}
