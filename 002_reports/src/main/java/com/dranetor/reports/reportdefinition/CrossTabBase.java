/*
 * Defines a report cross-tab grid whose rows (data fields), columns (running fields), cells and
 * layout settings (a GraphStyle) all live in one DataObjectContainer, to which most methods
 * delegate. Layout happens in two steps that share the sectionSpan, crossSpan and size fields:
 * layoutChildren computes row and column offsets and the overall spans, and positionChildren
 * places rows and columns from the object's origin. placeChild and findPlacementIndex handle a
 * resized child by spreading the size change over rows or columns, then lay the grid out again.
 * Persistence goes through two stream formats, write/readContent/afterLoad and
 * writeFormat/loadFromStream, and each fixes its own field order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Nearly every member dereferences container, so an instance is usable only after the (parent,
 * container) constructor or setChildren has supplied one; the other two constructors leave it
 * null.
 */
public abstract class CrossTabBase
	extends CrossTabObject // was ReportObject; callers use cross-tabs as CrossTabObject and GridObject
	implements SectionContract
{
	/**
	 * Used by layoutChildren as the header width and default row height when a stacked row has no
	 * height yet.
	 */
	public static final int twipsPerInch = 1440;
	
	/**
	 * Written as the bottom border by applyBorderFlags and compared against the corner cell's
	 * bottom border by hasDefaultBorders.
	 */
	private static final int leftRightBorderFlag = CrossTabCell.defaultBottomBorder;
	/**
	 * Written as the right border of each enabled cell by applyBorderFlags.
	 */
	private static final int topBottomBorderFlag = CrossTabCell.defaultRightBorder;
	private static final int defaultOffset = 0;
	
	/**
	 * Smallest height, in the same units as SizeChangeEvent, that ensureMinHeight allows;
	 * growCells also uses it as the lower limit for a new height.
	 */
	private static final int minHeight = 60;
	private static final int minWidth = 60;
	
	static final int maxIndex = 255;
	
	/**
	 * Copied to and from both stream formats unchanged; nothing else in this class reads or sets
	 * it.
	 */
	protected short displayFlags       = 0;                     
	/**
	 * Replaced with the object's origin at the end of positionChildren and written by both stream
	 * formats.
	 */
	protected BorderDefaults contentArea      = BorderDefaults.empty; 
	/**
	 * Total column-area extent that layoutChildren computes; used as the second coordinate in
	 * getContentSize.
	 */
	protected int crossSpan        = 0;             
	/**
	 * Total row-area extent that layoutChildren computes; used as the first coordinate in
	 * getContentSize.
	 */
	protected int sectionSpan      = 0;             
	protected DataObjectContainer container = null;    
	/**
	 * Created on first use by getRangeSorter and kept afterwards; the same holds for cellSorter
	 * below.
	 */
	private RangeSorter rangeSorter;
	private CellSorter cellSorter;
	
	public CrossTabBase(ReportSection parent)
	{
		super(parent);
	}
	
	public CrossTabBase(ReportSection parent, ReportObjectProperties objectProperties, AdornmentProperties adornmentProperties)
	{
		super(parent, objectProperties, adornmentProperties);
	}
	
	public FontColourProperties getFontColourProperties()
	{
		return null;
	}
	
	int getBaseOffset()
	{
		return defaultOffset;
	}
	
	protected abstract String getKindName();
	protected abstract int getKindCode();
	
	/**
	 * Height is fixed first, then width, each keeping the left and top edges. Example: bounds
	 * (10,10,40,30) become (10,10,40,70) and then (10,10,70,70).
	 */
	private static SizeChangeEvent ensureMinSize(SizeChangeEvent size)
	{
		return ensureMinWidth(ensureMinHeight(size));
	}
	
	private static SizeChangeEvent ensureMinHeight(SizeChangeEvent size)
	{
		if (size.getHeight() < minHeight)
		{
			size = new SizeChangeEvent(size.left, size.top, size.right, size.top + minHeight);
		}
		return size;
	}
	
	private static SizeChangeEvent ensureMinWidth(SizeChangeEvent size)
	{
		if (size.getWidth() < minWidth)
		{
			size = new SizeChangeEvent(size.left, size.top, size.left + minWidth, size.bottom);
		}
		return size;
	}
	
	/**
	 * Asserts a non-null container, because setSection and the layout code call it without
	 * checking.
	 */
	protected CrossTabBase(ReportSection parent, DataObjectContainer container)
	{
		this(parent);
		CommonUtil.Assert.isTrue(container != null);
		this.container = container;
	}
	
	public void detach()
	{
		// setChildren(null) clears the old container's children and invalidates the report
		// definition before the base class detaches; if the container is already null it does
		// nothing.
		setChildren(null);
		super.detach();
	}
	
	public boolean isDynamicContent()
	{
		return true;
	}
	
	public DataObjectContainer getChildren()
	{
		return container;
	}
	
	void setChildren(DataObjectContainer container)
	{
		// Assigning the same container again changes nothing and does not invalidate the
		// definition.
		if (container != this.container)
		{
			DataObjectContainer tmp = this.container;
			// The new container is stored before the old one is cleared, so the object never
			// points at a container that is half cleared.
			this.container = container;
			if (tmp != null) // detach the old children from this object
			{
				tmp.clearChildren();
			}
			getReportDefinition().invalidate();
		}
	}
	
	/**
	 * Set the parent section 
	 * @param parent               the new parent section 
	 */
	void setSection(ReportSection parent)
	{
		// Returning early skips the walk over every child when the section is unchanged.
		if (getSection() == parent) // nothing to do
		{
			return;
		}
		// Set the parent reference
		super.setSection(parent);
		// Reset the parent reference for all objects contained by this object
		int N = container.getDataFieldCount();
		// Data fields, running fields and cells all get the new section, so no child is left
		// pointing at the old one.
		for (int i = 0; i < N; ++i)
		{
			container.getDataField(i).setSection(parent);
		}
		N = container.getRunningFieldCount();
		for (int i = 0; i < N; ++i)
		{
			container.getRunningField(i).setSection(parent);
		}
		N = container.getCellCount();
		for (int i = 0; i < N; ++i)
		{
			container.getCell(i).setSection(parent);
		}
	}
	
	public short getDisplayFlags()
	{
		return displayFlags;
	}
	
	void renumberRows()
	{
		container.renumberDataFields();
	}
	
	void resetChildren()
	{
		container.renumberRunningFields();
	}
	
	void setRowAt(int i, ReportField row)
	{
		container.insertDataField(i, row);
	}
	
	void setColumnAt(int i, ObjectFormat column)
	{
		container.insertRunningField(i, column);
	}
	
	int leftRightBorderFlag(boolean state)
	{
		// state true gives the class flag and false gives 0, which clears the border when
		// applyBorderFlags writes it.
		return state ? leftRightBorderFlag : 0;
	}
	
	int topBottomBorderFlag(boolean state)
	{
		return state ? topBottomBorderFlag : 0;
	}
	
	public boolean hasDefaultBorders()
	{
		// Only the corner cell from findLastCell is checked; with no such cell the borders count
		// as default.
		boolean state = true;
		CrossTabCell rl = container.findLastCell();
		if (rl != null && rl.getBottomBorder() != leftRightBorderFlag)
		{
			state = false;
		}
		return state;
	}
	
	void applyBorderFlags(boolean state)
	{
		// The right border gets topBottomBorderFlag and the bottom border gets
		// leftRightBorderFlag; hasDefaultBorders checks the same pairing.
		int rightBorderFlag = topBottomBorderFlag(state);
		int bottomBorderFlag = leftRightBorderFlag(state);
		int nHeaders = container.getDataFieldCount();
		int nColumns = container.getRunningFieldCount();
		ReportField row;
		ObjectFormat column;
		for (int i = 0; i < nHeaders; ++i)
		{
			row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			// Only cells whose row and column are both enabled change; cells of disabled rows or
			// columns keep their borders. Every enabled pair must have a cell, as the assertion
			// requires.
			if (row.isEnabled())
			{
				for (int j = 0; j < nColumns; ++j)
				{
					column = container.getRunningField(j);
					CommonUtil.Assert.isTrue(column != null);
					if (column.isEnabled())
					{
						CrossTabCell link = container.getCellFor(i, j);
						CommonUtil.Assert.isTrue(link != null);
						link.setRightBorder(rightBorderFlag);
						link.setBottomBorder(bottomBorderFlag);
					}
				}
			}
		}
	}
	
	ReportField getFirstRow()
	{
		return container.getLastDataField();
	}
	
	ObjectFormat getTrailingColumn()
	{
		return container.getLastRunningField();
	}
	
	CrossTabCell getCornerCell()
	{
		return container.findLastCell();
	}
	
	public CrossTabCell getCellAt(int nRow, int nColumn)
	{
		return container.getCellFor(nRow, nColumn);
	}
	
	int indexOfColumn(ObjectFormat column)
	{
		return container.getRunningFieldPosition(column);
	}
	
	ReportField getRowByIndex(int i)
	{
		return container.getVisibleDataField(i);
	}
	
	ObjectFormat getColumnByIndex(int i)
	{
		return container.getVisibleRunningField(i);
	}
	
	void addRow(ReportField row)
	{
		container.appendDataField(row);
	}
	
	void removeRowAt(int i)
	{
		container.removeDataFieldAt(i);
	}
	
	void addColumn(ObjectFormat column)
	{
		container.appendRunningField(column);
	}
	
	void removeColumnAt(int i)
	{
		container.removeRunningFieldAt(i);
	}
	
	public int getPartCount()
	{
		return container.getFieldCount();
	}
	
	public FieldDefinition2 getLinkFieldAt(int index)
	{
		return container.getField(index);
	}
	
	void addObject(FieldDefinition2 field)
	{
		container.addField(field);
	}
	
	void setRowSpan(int N)
	{
		container.removeField(N);
	}
	
	boolean hasBorderAt(int index)
	{
		return container.hasBorderAt(index);
	}
	
	int getSlotIndexOf()
	{
		return container.getCurrentSlot();
	}
	
	void setRowColor(int index, Color color)
	{
		CommonUtil.Assert.isTrue(index < container.getDataFieldCount());
		ReportField f = container.getDataField(index);
		CommonUtil.Assert.isTrue(f != null);
		f.setColor(color);
	}
	
	Color getRowColor(int index)
	{
		CommonUtil.Assert.isTrue(index < container.getDataFieldCount());
		ReportField f = container.getDataField(index);
		CommonUtil.Assert.isTrue(f != null);
		return f.getColor();
	}
	
	void setColumnColor(int index, Color clr)
	{
		CommonUtil.Assert.isTrue(index < container.getRunningFieldCount());
		ObjectFormat f = container.getRunningField(index);
		CommonUtil.Assert.isTrue(f != null);
		f.setColor(clr);
	}
	
	Color getColumnColor(int index)
	{
		CommonUtil.Assert.isTrue(index < container.getRunningFieldCount());
		ObjectFormat f = container.getRunningField(index);
		CommonUtil.Assert.isTrue(f != null);
		return f.getColor();
	}
	
	void setRowFormula(int index, String formula)
	{
		container.setDataFieldName(index, formula);
	}
	
	String getRowFormula(int index)
	{
		return container.getDataFieldName(index);
	}
	
	void setColumnFormula(int index, String formula)
	{
		container.setRunningFieldName(index, formula);
	}
	
	String getColumnFormula(int index)
	{
		return container.getRunningFieldName(index);
	}
	
	public ValueType getFieldValue(String fieldName)
	{
		return container.getFieldValueByName(fieldName);
	}
	
	public FieldDefinition2 findField(String fieldName)
	{
		return container.lookupValue(fieldName);
	}
	
	public int getSlotCountOf()
	{
		ReportSection section = getSection();
		CommonUtil.Assert.isTrue(section != null);
		SectionLayout sl = section.getLayout();
		CommonUtil.Assert.isTrue(sl != null);
		// In a group area the count is the group index plus one, so index 2 gives 3; outside all
		// groups it is 0.
		if (sl.hasGroupLevel())
		{
			CommonUtil.Assert.isTrue(sl instanceof SectionLayout.GroupAreaPair);
			return ((SectionLayout.GroupAreaPair)sl).getGroupIndex() + 1;
		}
		CommonUtil.Assert.isTrue(sl.isOutsideGroups());
		return 0;
	}
	
	List getOuterList()
	{
		return container.getDataFields();
	}
	
	List getInnerList()
	{
		return container.getRunningFields();
	}
	
	public int getTotalSpan()
	{
		return getSlotCount(true);
	}
	
	public int getSlotCount(boolean isHorizontal)
	{
		return container.getSlotCount(isHorizontal);
	}
	
	public int getTotalExtent()
	{
		return getDataSlotCount(true);
	}
	
	public int getDataSlotCount(boolean isHorizontal)
	{
		return container.getDataSlotCountWithFlag(isHorizontal);
	}
	
	public int getRowCount()
	{
		return container.getDataFieldCount();
	}
	
	public int getColumnCount()
	{
		return container.getRunningFieldCount();
	}
	
	int getRowLimit()
	{
		return container.getRowLimit();
	}
	
	int getMaxDepth()
	{
		return container.getMaxDepth();
	}
	
	public ReportField getRow(int nRow)
	{
		return container.getDataField(nRow);
	}
	
	public ObjectFormat getColumn(int nColumn)
	{
		return container.getRunningField(nColumn);
	}
	
	/**
	 * true picks a row (data field) and false a column (running field), using the same index.
	 */
	public GridElement getAxisEntry(int index, boolean isHorizontal)
	{
		if (isHorizontal)
		{
			return getRow(index);
		}
		return getColumn(index);
	}
	
	public boolean isValidIndex(int index, boolean isHorizontal)
	{
		// Negative indexes fail, and index 0 always passes, even when the grid has no rows or
		// columns; other indexes are checked against the row or column count.
		if (index < 0)
		{
			return false;
		}
		if (index == 0)
		{
			return true;
		}
		return (isHorizontal) ?  (index < getRowCount()) :  (index < getColumnCount());
	}
	
	public int getBorderCount()
	{
		return container.getBorderCount();
	}
	
	public int countRows()
	{
		return container.getDataFieldCount();
	}
	
	public int countColumns()
	{
		return container.getRunningFieldCount();
	}
	
	public ReportField getRowAt(int index)
	{
		return container.getDataField(index);
	}
	
	public ObjectFormat getColumnAt(int index)
	{
		return container.getRunningField(index);
	}
	
	int getColumnBorder()
	{
		return container.getBaseDataSlotCount();
	}
	
	int getRowBorder()
	{
		return container.getBaseRunningSlotCount();
	}
	
	boolean isGrouped()
	{
		return container.isGroupable();
	}
	
	boolean isLastGroup()
	{
		return container.isSortable();
	}
	
	public boolean isSpacingEnabled()
	{
		// Each GraphStyle accessor from here on asserts that the container has layout settings
		// before it reads or writes them.
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isSpacingEnabled();
	}
	
	void setEnabled(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setSpacingEnabled(state);
	}
	
	public boolean isTransparent()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isTransparent();
	}
	
	void setTransparent(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setTransparent(state);
	}
	
	void setBackgroundColor(Color color)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setBackgroundColor(color);
	}
	
	Color getBackgroundColor()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.getBackgroundColor();
	}
	
	public int getSectionSpan()
	{
		return sectionSpan;
	}
	
	int getCrossSpan()
	{
		return crossSpan;
	}
	
	public abstract int getMinimumWidth();
	public abstract int getMaximumHeight();
	
	public boolean isShrinkable()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isShrinkable();
	}
	
	void setShrinkable(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setShrinkable(state);
	}
	
	public boolean isExpanding()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isExpanding();
	}
	
	void setExpanding(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setExpanding(state);
	}
	
	public boolean isAnchored()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isAnchored();
	}
	
	void setAnchored(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setAnchored(state);
	}
	
	public boolean isSuppressWhenEmpty()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isSuppressWhenEmpty();
	}
	
	void setSuppressWhenEmpty(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setSuppressWhenEmpty(state);
	}
	
	public boolean isKeepTogether()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isKeepTogether();
	}
	
	public boolean isWrapping()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isWrapping();
	}
	
	int getUnsetIndex()
	{
		return -1;
	}
	
	void setItemCount(int nItems)
	{
	}
	
	void setAutoSize(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setAutoSize(state);
	}
	
	public boolean isAutoSize()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isAutoSize();
	}
	
	void setColumnAutoSize(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setColumnAutoSize(state);
	}
	
	public boolean isColumnAutoSize()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isColumnAutoSize();
	}
	
	void setNewPageBefore(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setNewPageBefore(state);
	}
	
	public boolean isNewPageBefore()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isNewPageBefore();
	}
	
	void setNewPageAfter(boolean state)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setNewPageAfter(state);
	}
	
	public boolean isNewPageAfter()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.isNewPageAfter();
	}
	
	void setSpacingBetween(int N)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setSpacingBetween(N);
	}
	
	public int getSpacingBetween()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.getSpacingBetween();
	}
	
	void setSpacingBefore(int N)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setSpacingBefore(N);
	}
	
	public int getSpacingBefore()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.getSpacingBefore();
	}
	
	public AxisKind getFont()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.getAxisKind();
	}
	
	void setFont(AxisKind grAxis)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setAxisKind(grAxis);
	}
	
	List getChildList()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.getChildList();
	}
	
	List getOtherList()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.getOtherList();
	}
	
	List getItemList()
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		return info.getItemList();
	}
	
	void setItemList(List grAxisList)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setItemList(grAxisList);
	}
	
	void setOtherList(List grAxisList)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setOtherList(grAxisList);
	}
	
	void setChildList(List grAxisList)
	{
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setChildList(grAxisList);
	}
	
	public int getColumnStart(int index)
	{
		return container.getRowSlotStart(index);
	}
	
	public int getRowStart(int index)
	{
		return container.getRowSlotSize(index);
	}
	
	public int getBlockCount()
	{
		return container.getRowSlotCount();
	}
	
	public int getRowEnd(int index)
	{
		return container.getColumnSlotStart(index);
	}
	
	public int getColumnEnd(int index)
	{
		return container.getColumnSlotSize(index);
	}
	
	public int getColumnSpanCount()
	{
		return container.getColumnSlotCount();
	}
	
	public int getRowSpanEnd(int index)
	{
		return container.getRowSlotOf(index);
	}
	
	public int getColumnIndexOf(int index)
	{
		return container.getColumnSlotOf(index);
	}
	
	void layoutAfterFormat()
	{
		// Rows, then columns, then every object of every cell get their post-format pass; null
		// cell objects are skipped.
		for( int i = 0; i < getRowCount(); i++ )
		{
			getRow(i).prepareLayout();
		}
		
		for( int i = 0; i < getColumnCount(); i++ )
		{
			getColumn(i).prepareLayout();
		}
		
		DataObjectContainer children = getChildren();
		
		for( int i = 0; i < children.getCellCount(); i++ )
		{
			CrossTabCell cell = children.getCell(i);
			
			int lc = cell.getObjectCount();
			
			for( int j = 0; j < lc; j++ )
			{
				FieldObject sro = cell.getObject(j);
				
				if( sro != null )
				{
					sro.layoutAfterFormat();
				}
			}
		}
	}
	
	FieldStyle createCellLink(CrossTabCell cell)
	{
		// With an empty item list no style is built and the method returns null.
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		List tempList = info.getItemList();
		
		if (tempList.size() == 0)
		{
			return null;
		}
		
		ReportField field = cell.getRow();
		CommonUtil.Assert.isTrue(field != null);
		// The cell's row and column positions are found with equals; if either is not found it
		// stays -1 and that value is passed on.
		int rowIndex = -1;
		int rowCount = getRowCount();
		for (int i = 0; i < rowCount; ++i)
		{
			if (container.getDataField(i).equals(field))
			{
				rowIndex = i;
				break;
			}
		}
		
		ObjectFormat rt = cell.getColumn();
		CommonUtil.Assert.isTrue(rt != null);
		int colIndex = -1;
		int colCount = getColumnCount();
		for (int i = 0; i < colCount; ++i)
		{
			if (getColumn(i).equals(rt))
			{
				colIndex = i;
				break;
			}
		}
		
		// Both indexes go to FieldStyle.create as shorts, and the assertions keep them below 256.
		// Example: row 3, column 1 gives create(3, 1, list).
		CommonUtil.Assert.isTrue(rowIndex < 256);
		CommonUtil.Assert.isTrue(colIndex < 256);
		
		return FieldStyle.create((short)rowIndex, (short)colIndex, tempList);
	}
	
	void addObjectToCell(FieldDefinition2 field, FieldObject object)
	{
		container.addFieldObject(field, object);
	}
	
	/**
	 * For each row, the largest top inset (bounds.top minus adorned top) and largest bottom inset
	 * are taken over the row's field object, header and every cell object; columns use left and
	 * right insets instead.
	 */
	protected void computePadding()
	{
		int nRows = container.getDataFieldCount();
		for (int i = 0; i < nRows; ++i)
		{
			int maxXPadding = 0;
			int maxYPadding = 0;
			ReportField f = container.getDataField(i);
			CommonUtil.Assert.isTrue(f != null);
			FieldObject object = f.getFieldObject();
			if (object != null)
			{
				SizeChangeEvent objSize = object.getAdornedBounds();
				SizeChangeEvent bounds = object.getBounds();
				maxXPadding = Math.max(maxXPadding, bounds.top - objSize.top);
				maxYPadding = Math.max(maxYPadding, objSize.bottom - bounds.bottom);
			}
			TextObject2 ho = f.getHeaderObject();
			if (ho != null)
			{
				SizeChangeEvent objSize = ho.getAdornedBounds();
				SizeChangeEvent bounds = ho.getBounds();
				maxXPadding = Math.max(maxXPadding, bounds.top - objSize.top);
				maxYPadding = Math.max(maxYPadding, objSize.bottom - bounds.bottom);
			}
			int weight = f.getCellCount();
			for (int j = 0; j < weight; ++j)
			{
				CrossTabCell rl = f.getCell(j);
				CommonUtil.Assert.isTrue(rl != null);
				int N1 = rl.getObjectCount();
				for (int k = 0; k < N1; ++k)
				{
					object = rl.getObject(k);
					CommonUtil.Assert.isTrue(object != null);
					SizeChangeEvent objSize = object.getAdornedBounds();
					SizeChangeEvent bounds = object.getBounds();
					maxXPadding = Math.max(maxXPadding, bounds.top - objSize.top);
					maxYPadding = Math.max(maxYPadding, objSize.bottom - bounds.bottom);
				}
			}
			
			//The padding for an object is the average x padding and average y padding
			int padding = (maxXPadding + maxYPadding) / 2;
			// The average truncates. Example: top 41 and bottom 20 give (41+20)/2 = 30.
			f.setRowPadding(padding);
		}
		
		int nColumns = container.getRunningFieldCount();
		for (int i = 0; i < nColumns; ++i)
		{
			int maxXPadding = 0;
			int maxYPadding = 0;
			ObjectFormat f = container.getRunningField(i);
			CommonUtil.Assert.isTrue(f != null);
			FieldObject object = f.getFieldObject();
			if (object != null)
			{
				SizeChangeEvent objSize = object.getAdornedBounds();
				SizeChangeEvent bounds = object.getBounds();
				maxXPadding = Math.max(maxXPadding, bounds.left - objSize.left);
				maxYPadding = Math.max(maxYPadding, objSize.right - bounds.right);
			}
			TextObject2 ho = f.getHeaderObject();
			if (ho != null)
			{
				SizeChangeEvent objSize = ho.getAdornedBounds();
				SizeChangeEvent bounds = ho.getBounds();
				maxXPadding = Math.max(maxXPadding, bounds.left - objSize.left);
				maxYPadding = Math.max(maxYPadding, objSize.right - bounds.right);
			}
			int weight = f.getCellCount();
			for (int j = 0; j < weight; ++j)
			{
				CrossTabCell rl = f.getCell(j);
				CommonUtil.Assert.isTrue(rl != null);
				int N1 = rl.getObjectCount();
				for (int k = 0; k < N1; ++k)
				{
					object = rl.getObject(k);
					CommonUtil.Assert.isTrue(object != null);
					SizeChangeEvent objSize = object.getAdornedBounds();
					SizeChangeEvent bounds = object.getBounds();
					maxXPadding = Math.max(maxXPadding, bounds.left - objSize.left);
					maxYPadding = Math.max(maxYPadding, objSize.right - bounds.right);
				}
			}
			//The padding for an object is the average x padding and average y padding
			int padding = (maxXPadding + maxYPadding) / 2;
			f.setColumnPadding(padding);
		}
	}
	
	/**
	 * A fixed set of part kinds with codes from -1 to 10; one shared instance exists per code, so
	 * instances returned by fromCode can be compared with ==.
	 */
	public static final class PartKind
	{
		public static final int nothingCode          = -1;
		public static final int bottomBorderCode     = 0;
		public static final int rightBorderCode      = 1;
		public static final int bottomRightCornerCode = 2;
		public static final int rowCode              = 3;
		public static final int cellCode             = 4;
		public static final int columnCode           = 5;
		public static final int rowLabelCode         = 6;
		public static final int fieldCode            = 7;
		public static final int columnLabelCode      = 8;
		public static final int sectHeadCode         = 9;
		public static final int objInSectHeadCode    = 10;
		
		public static final PartKind nothingPart      = new PartKind(nothingCode);
		public static final PartKind bottomBorderPart = new PartKind(bottomBorderCode);
		public static final PartKind rightBorderPart  = new PartKind(rightBorderCode);
		public static final PartKind bottomRightCornerPart = new PartKind(bottomRightCornerCode);
		public static final PartKind rowPart          = new PartKind(rowCode);
		public static final PartKind cellPart         = new PartKind(cellCode);
		public static final PartKind columnPart       = new PartKind(columnCode);
		public static final PartKind rowLabelPart     = new PartKind(rowLabelCode);
		public static final PartKind fieldPart        = new PartKind(fieldCode);
		public static final PartKind columnLabelPart  = new PartKind(columnLabelCode);
		public static final PartKind sectHeadPart     = new PartKind(sectHeadCode);
		public static final PartKind objInSectHeadPart = new PartKind(objInSectHeadCode);
		
		// The code representing this PartKind.
		private final int code;
		
		private PartKind(int code)
		{
			this.code = code;
		}
		
		/**
		 * Return the PartKind object represented by a given <c>code</c>.
		 */
		public static PartKind fromCode(int code) {
			// A known code returns its shared constant. An unknown code fails the assertion and,
			// if execution continues, gets a new instance that is not == to any constant.
			switch (code)
			{
				case nothingCode:           return nothingPart;
				case bottomBorderCode:      return bottomBorderPart;
				case rightBorderCode:       return rightBorderPart;
				case bottomRightCornerCode: return bottomRightCornerPart;
				case rowCode:               return rowPart;
				case cellCode:              return cellPart;
				case columnCode:            return columnPart;
				case rowLabelCode:          return rowLabelPart;
				case fieldCode:             return fieldPart;
				case columnLabelCode:       return columnLabelPart;
				case sectHeadCode:          return sectHeadPart;
				case objInSectHeadCode:     return objInSectHeadPart;
			}
			CommonUtil.Assert.isTrue(false);  // code is out of range
			return new PartKind(code);
		}
		
		/**
		 * Indicates whether or not a given <c>code</c> represents a PartKind.
		 */
		public static boolean isValidCode(int code)
		{
			// Accepts exactly the contiguous range from nothingCode (-1) to objInSectHeadCode
			// (10).
			return (code >= nothingCode) && (code <= objInSectHeadCode);
		}
		
		/**
		 * Return an integer code that uniquely identifies this PartKind.
		 * @return an integer code that uniquely identifies this PartKind.
		 */
		public int getCode()
		{
			return code;
		}
		
		public String toString()
		{
			// Unknown codes, which only fromCode's fallback can create, print as "?".
			switch (code)
			{
				case nothingCode:           return "nothing";
				case bottomBorderCode:      return "bottomBorder";
				case rightBorderCode:       return "rightBorder";
				case bottomRightCornerCode: return "bottomRightCorner";
				case rowCode:               return "row";
				case cellCode:              return "cell";
				case columnCode:            return "column";
				case rowLabelCode:          return "rowLabel";
				case fieldCode:             return "field";
				case columnLabelCode:       return "columnLabel";
				case sectHeadCode:          return "sectHead";
				case objInSectHeadCode:     return "objInSectHead";
			}
			return "?";
		}
	}
	
	/**
	 * Holds two int arrays whose lengths are set once in the constructor; the arrays are not
	 * filled here.
	 */
	static class CoordinateBuffers
	{
		int[] xCoords;
		int[] yCoords;
		
		CoordinateBuffers(int nCoordsX, int nCoordsY)
		{
			xCoords = new int[nCoordsX];
			yCoords = new int[nCoordsY];
		}
	}
	
	BorderDefaults getContentSize()
	{
		// sectionSpan and crossSpan come from the last layoutChildren run, so this size is stale
		// until layout has run.
		return new BorderDefaults(sectionSpan, crossSpan);
	}
	
	TwipSize getOuterSize()
	{
		return getSize();
	}
	
	boolean canOverlap(ReportObject field)
	{
		ReportField row;
		ObjectFormat column;
		CrossTabCell link;
		
		// Rows are searched first, then columns, then cells; the first container of the object
		// answers true.
		int nRows = container.getDataFieldCount();
		for (int i = 0; i < nRows; ++i)
		{
			row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			if (row.containsObject(field))
			{
				return true;
			}
		}
		
		int nColumns = container.getRunningFieldCount();
		for (int i = 0; i < nColumns; ++i)
		{
			column = container.getRunningField(i);
			CommonUtil.Assert.isTrue(column != null);
			if (column.containsObject(field))
			{
				return true;
			}
		}
		
		int nCells = container.getCellCount();
		for (int i = 0; i < nCells; ++i)
		{
			link = container.getCell(i);
			CommonUtil.Assert.isTrue(link != null);
			if (link.containsElement(field))
			{
				return true;
			}
		}
		
		return false;
	}
	
	void onBeforeFormat()
	{
		ReportField row;
		ObjectFormat column;
		// Columns are prepared before rows.
		int nColumns = container.getRunningFieldCount();
		for (int i = 0; i < nColumns; ++i)
		{
			column = container.getRunningField(i);
			CommonUtil.Assert.isTrue(column != null);
			column.prepareFormat();
		}
		
		int nRows = container.getDataFieldCount();
		for (int i = 0; i < nRows; ++i)
		{
			row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			row.prepareFormat();
		}
	}
	
	void setBounds(SizeChangeEvent bounds)
	{
		// positionChildren runs before layoutChildren, so children are placed using the spans from
		// the previous layout and only then are the spans recomputed.
		super.setBounds(bounds);
		positionChildren();
		layoutChildren();
	}
	
	int getMinRowHeight()
	{
		// Zero heights are ignored. Example: heights 0, 300, 200 give 200. With no rows, or only
		// zero heights, Integer.MAX_VALUE is returned.
		int minRowHeight = Integer.MAX_VALUE;
		int nRows = container.getDataFieldCount();
		for (int i = 0; i < nRows; ++i)
		{
			ReportField row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			int height = row.getExtent().getHeight();
			if ((minRowHeight > height) && (height != 0))
			{
				minRowHeight = height;
			}
		}
		return minRowHeight;
	}
	
	void layoutChildren()
	{
		// Without both rows and columns the method returns at once, leaving sectionSpan, crossSpan
		// and size as they were.
		if ((container.getDataFieldCount() == 0) || (container.getRunningFieldCount() == 0))
		{
			return ;
		}
		
		// Padding is set on rows and columns before their offsets are computed below.
		computePadding();
		
		//clear the field's actual heights and actual offsets
		int nHeaders = container.getDataFieldCount();
		for( int i = 0; i < nHeaders; i++ )
		{
			ReportField row = container.getDataField( i );
			CommonUtil.Assert.isTrue(row != null);
			
			// Each row's and column's computed layout values are reset so that the sums below
			// start from zero.
			row.resetLayout();
		}
		
		int nColumns = container.getRunningFieldCount();
		for( int i = 0; i < nColumns; i++ )
		{
			ObjectFormat column = container.getRunningField( i );
			CommonUtil.Assert.isTrue(column != null);
			
			column.resetLayout();
		}
		
		// Determine the size of the corner from the last row and the last column
		int offsetY = container.getRunningField( nColumns - 1 ).getExtent().cy;
		// The corner's width is the last row's extent width plus the row-header spacing, and its
		// height is the last column's extent height plus the column-header spacing. The final size
		// grows from this value.
		int offsetX = container.getDataField( nHeaders - 1 ).getExtent().cx + getSpacingOf( AxisKind.AxisDirection.ROW_HEADER );
		offsetY += getSpacingOf( AxisKind.AxisDirection.COLUMN_HEADER );
		size = new TwipSize( offsetX, offsetY );
		
		int rowSlotCount = container.getRowSlotCount();
		// Returning here, or when there are no column slots, leaves size as just the corner and
		// keeps the old spans.
		if( 0 == rowSlotCount )
			return ;
		
		// The last slot's size limits how many ROW_GAP additions the stack mode makes.
		int lastRowSlotSize = container.getRowSlotSize( rowSlotCount - 1 );
		
		CommonUtil.Assert.isTrue(lastRowSlotSize > 0);
		
		int columnSlotCount = container.getColumnSlotCount();
		if( 0 == columnSlotCount )
			return ;
		
		int lastColumnSlotSize = container.getColumnSlotSize( columnSlotCount - 1 );
		
		CommonUtil.Assert.isTrue(lastColumnSlotSize > 0);
		
		//Determine the type of layout
		GraphStyle gd = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(gd != null);
		
		// In new-page-before mode the rows of the last row slot are stacked with staggered
		// offsets, and the earlier rows are placed above them.
		if( gd.isNewPageBefore() )
		{
			//Determine the max required height of the rows of the last slot
			int gap = gd.getSpacingBetween();
			// maxRowHeight is the largest row height plus gap times the row's distance from the
			// slot start. Example: slotStart 2, heights 300, 200, 100, gap 720 give 300, 920 and
			// 1540, so the maximum is 1540.
			int maxRowHeight = 0;
			int slotCount = container.getRowSlotCount();
			int slotStart = 0;
			
			CommonUtil.Assert.isTrue(slotCount > 0);
			
			if( slotCount != 0 )
			{
				slotStart = container.getRowSlotStart( slotCount - 1 );
			}
			
			for( int i = slotStart; i < container.getDataFieldCount(); i++ )
			{
				ReportField row = container.getDataField( i );
				CommonUtil.Assert.isTrue(row != null);
				
				int h = row.getRowHeight();
				
				// A zero row height is expected only on the first row of a cross-tab object at a
				// boundary. It takes the stored default plus twice each side padding. With no
				// default yet, any header is set to twipsPerInch wide, the row's total height is
				// used, and twipsPerInch becomes the default.
				if( h == 0 )
				{
					CommonUtil.Assert.isTrue( isCrossTabObject() && i == 0 && row.isAtBoundary(i) );
					
					if( gd.getDefaultRowHeight() > 0 )
					{
						h = gd.getDefaultRowHeight() + 2 * row.getLeftPadding() + 2 * row.getRightPadding();
						row.setRowHeight( h );
					}
					else
					{
						//compute based on the height of the field itself.
						TextObject2 ho = row.getHeaderObject();
						if( ho != null )
							ho.setWidth( twipsPerInch );
						h = row.getTotalHeight();
						gd.setDefaultRowHeight( twipsPerInch );
					}
				}
				
				if( ( h + ( gap * ( i - slotStart ) )) > maxRowHeight )
				{
					maxRowHeight = ( h + ( gap * ( i - slotStart ) ) );
				}
			}
			
			int lastHeightForStack = 0;
			
			//shift the rows by the maxRowHeight
			for( int i = slotStart; i < container.getDataFieldCount(); i++ )
			{
				// Each row in the last slot gets an offset of the maximum minus its stagger; the
				// example above gives 1540, 820 and 100.
				ReportField row = container.getDataField( i );
				CommonUtil.Assert.isTrue(row != null);
				
				lastHeightForStack += row.getExtent().getHeight();
				
				row.setBoundHeight( row.getExtent().getHeight() );
				
				row.setRowOffset( maxRowHeight - ( gap * ( i - slotStart ) ) );
				
				// Header widths are set to 0 on every row except the first row of a cross-tab
				// object.
				if( (i != 0) || (! isCrossTabObject() ) )
				{
					TextObject2 ho = row.getHeaderObject();
					if( ho != null )
						ho.setWidth( 0 );
				}
			}
			
			CommonUtil.Assert.isTrue( slotStart < container.getDataFieldCount() );
			
			// All earlier rows share one bound height: the last slot's extent heights plus ROW_GAP
			// between each pair of them.
			int boundHeight = lastHeightForStack + getSpacingOf( AxisKind.AxisDirection.ROW_GAP ) * ( container.getDataFieldCount() - slotStart - 1 );
			int tempGap = getSpacingOf( AxisKind.AxisDirection.ROW_GROUP_GAP );
			
			for( int i = slotStart; i > 0; i-- )
			{
				// Walking backward from the slot start, each earlier row adds ROW_GROUP_GAP plus
				// its height to the running offset. Example: 1540 with gap 60 and a 400-high row
				// gives 2000.
				ReportField row = container.getDataField( i - 1 );
				
				maxRowHeight += tempGap + row.getRowHeight();
				row.setRowOffset( maxRowHeight );
				row.setBoundHeight( boundHeight );
				
				TextObject2 ho = row.getHeaderObject();
				if( ho != null )
					ho.setWidth( 0 );
			}
			
			// The outermost offset becomes the row-area extent.
			sectionSpan = maxRowHeight;
		}
		else
		{
			//Treat the rows as a continuous stack
			int currentRowOffset = 0;
			// Stack mode walks from the last row to the first, summing extent heights into bound
			// heights and row heights into offsets.
			int lastRowHeight = 0;
			int currentRowHeight = 0;
			int gap = getSpacingOf( AxisKind.AxisDirection.ROW_GAP );
			int tempGap = getSpacingOf( AxisKind.AxisDirection.ROW_GROUP_GAP );
			int slotCounter = 0;
			
			for( int i = nHeaders; i > 0; i-- )
			{
				ReportField row = container.getDataField( i - 1 );
				CommonUtil.Assert.isTrue(row != null);
				
				currentRowOffset += row.getExtent().getHeight();
				row.setBoundHeight( currentRowOffset );
				
				// ROW_GAP is added only lastRowSlotSize - 1 times, after the first rows visited.
				// Example: a slot size of 3 adds two gaps.
				if( slotCounter < ( lastRowSlotSize - 1 ) )
				{
					slotCounter++;
					currentRowOffset += gap;
				}
				
				// A row that is not at a boundary gets height 0 and the current offset. A boundary
				// row takes the accumulated height, unless it is the only row, which keeps its own
				// height.
				if( ! row.isAtBoundary( i - 1 ) )
				{
					currentRowHeight = 0;
					row.setRowHeight( currentRowHeight );
					row.setRowOffset( lastRowHeight );
				}
				else if( nHeaders > 1 )
				{
					row.setRowHeight( currentRowHeight );
					row.setRowOffset( lastRowHeight );
				}
				
				lastRowHeight += row.getRowHeight();
				
				currentRowHeight += row.getRowHeight();
				
				// A boundary row adds the group gap to the height that the next boundary row above
				// it will take.
				if( row.isAtBoundary( i - 1 ) )
					currentRowHeight += tempGap;
				
				// The offset gets the group gap after every row except the first visited (the last
				// row) and, for a cross-tab object, the first row.
				if( ( i != nHeaders ) && ( ( ! isCrossTabObject() ) || ( i != 1 ) ) )
				{
					//no gap between a crosstab corner and the boundary below it
					lastRowHeight += tempGap;
				}
			}
			
			// If every row ends up at zero, the first row's header width plus twice each side
			// padding keeps the row area from collapsing (0 when the row has no header, as a new
			// cross-tab's grand total row).
			if( ( lastRowHeight == 0 ) && ( nHeaders > 0 ) )
			{
				lastRowHeight = container.getDataField( 0 ).getTotalObjectWidth();
				container.getDataField( 0 ).setRowOffset( lastRowHeight );
			}
			
			sectionSpan = lastRowHeight;
		}
		
		// Both row-area edge spacings are added in either mode.
		sectionSpan += getSpacingOf( AxisKind.AxisDirection.ROW_AREA_START );
		sectionSpan += getSpacingOf( AxisKind.AxisDirection.ROW_AREA_END );
		
		int lastColumnOffset = 0;
		int currentColumnOffset = 0;
		int currentColumnWidth = 0;
		int gap = getSpacingOf( AxisKind.AxisDirection.COLUMN_GAP );
		int tempGap = getSpacingOf( AxisKind.AxisDirection.COLUMN_GROUP_GAP );
		int slotCounter = 0;
		
		// New-page-after mode mirrors the row stacking for the last column slot, using
		// getSpacingBefore as the stagger and COLUMN_GAP for the shared bound width.
		if( gd.isNewPageAfter() )
		{
			//All titles should align
			int maxColumnWidth = 0;
			int slotStart = 0;
			
			CommonUtil.Assert.isTrue(columnSlotCount > 0);
			
			if( columnSlotCount != 0 )
			{
				slotStart = container.getColumnSlotStart( columnSlotCount - 1 );
			}
			
			int nMax = container.getRunningFieldCount();
			for( int i = slotStart; i < nMax; i++ )
			{
				ObjectFormat column = container.getRunningField( i );
				CommonUtil.Assert.isTrue(column != null);
				
				int w = column.getColumnWidth();
				
				// A zero width is expected only on the first column of a cross-tab at a boundary;
				// it takes the column's default width, which is stored back.
				if (w == 0)  
				{
					CommonUtil.Assert.isTrue( isCrossTabObject() && i == 0 && column.isAtBoundary(i) );
					
					w += column.getDefaultWidth();
					
					column.setColumnWidth( w );
				}
				// Example: slotStart 0, widths 500 and 300, spacing 180 give 500 and 480, so the
				// maximum is 500 and the offsets are 500 and 320.
				int dw = w + ( gd.getSpacingBefore() * ( i - slotStart ) );
				
				if( dw > maxColumnWidth )
				{
					maxColumnWidth = dw;
				}
			}
			
			int lastWidthForStack = 0;
			
			for( int i = slotStart; i < container.getRunningFieldCount(); i++ )
			{
				ObjectFormat column = container.getRunningField( i );
				CommonUtil.Assert.isTrue(column != null);
				
				int w = column.getExtent().getWidth();
				
				lastWidthForStack += w;
				
				column.setBoundWidth( w );
				
				column.setColumnOffset( maxColumnWidth - ( gd.getSpacingBefore() * ( i - slotStart ) ) );
				
				// Header heights are set to 0 on every column except the first column of a
				// cross-tab object.
				if( (i != 0) || (! isCrossTabObject() ) )
				{
					TextObject2 ho = column.getHeaderObject();
					if( ho != null )
						ho.setHeight( 0 );
				}
			}
			
			CommonUtil.Assert.isTrue( slotStart < container.getRunningFieldCount() );
			
			int boundWidth = lastWidthForStack + getSpacingOf( AxisKind.AxisDirection.COLUMN_GAP ) * ( container.getRunningFieldCount() - slotStart - 1 );
			int tmpGap = getSpacingOf( AxisKind.AxisDirection.COLUMN_GROUP_GAP );
			
			//Reverse through the columns
			for( int i = slotStart; i > 0; i-- )
			{
				// Earlier columns are walked backward, each adding COLUMN_GROUP_GAP plus its width
				// to the running offset, and each gets the shared bound width.
				ObjectFormat column = container.getRunningField( i - 1 );
				maxColumnWidth += tmpGap + column.getColumnWidth();
				column.setColumnOffset( maxColumnWidth );
				column.setBoundWidth( boundWidth );
				
				TextObject2 ho = column.getHeaderObject();
				if( ho != null )
					ho.setHeight( 0 );
			}
			
			lastColumnOffset = maxColumnWidth;
		}
		else
		{
			//All objects are laid out individually and they may not overlap
			for( int i = nColumns; i > 0; i-- )
			{
				// Otherwise columns stack from the last to the first, with the same boundary and
				// gap rules as the row stack mode.
				ObjectFormat column = container.getRunningField( i - 1 );
				CommonUtil.Assert.isTrue(column != null);
				currentColumnOffset += column.getExtent().getWidth();
				column.setBoundWidth( currentColumnOffset );
				
				if( slotCounter < ( lastColumnSlotSize - 1 ) )
				{
					slotCounter++;
					currentColumnOffset += gap;
				}
				
				if( ! column.isAtBoundary( i - 1 ) )
				{
					currentColumnWidth = 0;
					column.setColumnWidth( currentColumnWidth );
					column.setColumnOffset( lastColumnOffset );
				}
				else if( nColumns > 1 )
				{
					column.setColumnWidth( currentColumnWidth );
					column.setColumnOffset( lastColumnOffset );
				}
				
				lastColumnOffset += column.getColumnWidth();
				
				currentColumnWidth += column.getColumnWidth();
				
				if( column.isAtBoundary( i - 1 ) )
					currentColumnWidth += tempGap;
				
				if( ( i != nColumns ) && ( ( ! isCrossTabObject() ) || ( i != 1 ) ) )
				{
					//no gap between a crosstab corner and the boundary beside it
					lastColumnOffset += tempGap;
				}
			}
		}
		
		// Unlike the row fallback, this one also runs after the new-page-after mode. A zero result
		// takes the first column's header height plus twice its top and bottom padding (0 without
		// a header).
		if( ( lastColumnOffset == 0 ) && ( nColumns > 0 ) )
		{
			lastColumnOffset = container.getRunningField( 0 ).getTotalObjectHeight();
			
			container.getRunningField( 0 ).setColumnOffset( lastColumnOffset );
		}
		
		// Both column-area edge spacings are added to the column extent.
		crossSpan = lastColumnOffset + getSpacingOf(AxisKind.AxisDirection.COLUMN_AREA_START) + getSpacingOf(AxisKind.AxisDirection.COLUMN_AREA_END);
		
		// The corner size grows by both spans. Example: corner 1000×500, sectionSpan 2000 and
		// crossSpan 3000 give 3000×3500.
		size = new TwipSize( size.cx + sectionSpan , size.cy + crossSpan  );
	}
	
	protected void positionChildren()
	{
		// Compute the origin of the content area
		BorderDefaults contentSize = getContentSize();
		// The content area starts at the spans' position, offset by the object's origin.
		BorderDefaults origin = getOrigin();
		BorderDefaults selBounds = contentSize.offset( origin.x,  origin.y );
		int currentY = selBounds.y;
		int slot = container.getRowSlotCount() - 1;
		// Rows share this end point, moved left by the ROW_AREA_END spacing, unless they get their
		// own below.
		BorderDefaults aBounds = new BorderDefaults( selBounds.x, selBounds.y ).offsetX( ( -1 ) * getSpacingOf( AxisKind.AxisDirection.ROW_AREA_END ) );
		
		//Positioning the rows
		GraphStyle gd = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(gd != null);
		
		boolean autoSize = gd.isAutoSize();
		
		int nMax = container.getDataFieldCount();
		for( int i = 0; i < nMax; i++ )
		{
			// Without auto-size, rows are placed from the last to the first, going down from the
			// top; with auto-size they go in index order.
			int position = nMax - i - 1;
			if( autoSize )
			{
				position = i;
			}
			
			ReportField row = container.getDataField( position );
			CommonUtil.Assert.isTrue(row != null);
			
			row.setTop( currentY );
			row.setLeft( selBounds.x );
			
			int rowIndex = container.getRowSlotOf( position );
			
			// Rows in the last slot in new-page-before mode, and all rows under auto-size, end on
			// their own y instead of the shared end point.
			if( (gd.isNewPageBefore() && rowIndex == slot) || autoSize )
			{
				row.setEndPoint( new BorderDefaults( aBounds.x, currentY ) );
			}
			else
			{
				row.setEndPoint( aBounds );
			}
			
			// Zero-height rows add no ROW_GAP. Example: heights 300, 0, 200 with gap 60 put tops
			// at y, y+360 and y+360.
			int height = row.getExtent().getHeight();
			currentY += height;
			if( height != 0 )
				currentY += getSpacingOf( AxisKind.AxisDirection.ROW_GAP );
		}
		
		int toX = selBounds.x;
		BorderDefaults columnBounds = new BorderDefaults( selBounds.x, selBounds.y );
		slot = container.getColumnSlotCount() - 1;
		// Columns all share the content area's top; their shared end point is moved up by the
		// COLUMN_AREA_END spacing.
		columnBounds = columnBounds.offsetY( -getSpacingOf( AxisKind.AxisDirection.COLUMN_AREA_END ) );
		
		autoSize = gd.isColumnAutoSize();
		
		//Positioning the columns
		nMax = container.getRunningFieldCount();
		for( int i = 0; i < nMax; i++ )
		{
			int position = nMax - i - 1;
			if( autoSize )
			{
				position = i;
			}
			
			ObjectFormat column = container.getRunningField( position );
			CommonUtil.Assert.isTrue(column != null);
			
			column.setLeft( toX );
			
			column.setTop( selBounds.y );
			
			int columnIndex = container.getColumnSlotOf( position );
			
			// Columns in the last slot in new-page-after mode, and all columns under column
			// auto-size, end at their own x.
			if( (gd.isNewPageAfter() && columnIndex == slot) || autoSize )
			{
				column.setEndPoint( new BorderDefaults( toX, columnBounds.y ) );
			}
			else
			{
				column.setEndPoint( columnBounds );
			}
			
			int width = column.getExtent().getWidth();
			toX += width;
			if( width != 0 )
				toX += getSpacingOf( AxisKind.AxisDirection.COLUMN_GAP );
		}
		
		// The origin, not the content offset, is what is recorded and serialized as the content
		// area.
		contentArea = origin;
	}
	
	void applyFormat(ReportDocument document)
	{
		applyFormatWithRefresh(document, false);
	}
	
	void applyFormatWithRefresh(ReportDocument document, boolean isResuming)
	{
		getAdornedBounds();
		layoutChildren();
		getAdornedBounds();
		getSection();
		CommonUtil.Assert.isTrue(false);
	}
	
	void invalidateChildren()
	{
		container.transposeLinks();
	}
	
	public int getSpacingOf(AxisKind.AxisDirection position)
	{
		GraphStyle gd = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(gd != null);
		
		int offset = 0;
		
		// When spacing is switched off, every direction reads as 0, whatever value the AxisKind
		// holds; layout, positioning and getLineWidth all go through this.
		if( ! gd.isSpacingEnabled() )
			return offset;
		
		return gd.getAxisKind().getSpacing(position);
	}
	
	public boolean isSpacingSet( AxisKind.AxisDirection position )
	{
		GraphStyle gd = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(gd != null);
		// Unlike getSpacingOf, this ignores the spacing-enabled switch.
		return gd.isSpacingSet( position );
	}
	
	/**
	 * Finds the row (or column) whose field object or header object is the
	 * given object and applies the new bounds to it.
	 * @param option               true for rows, false for columns 
	 * @param dummy                the object being resized 
	 * @param bounds               the new bounds of the object 
	 * @return                     the index of the row/column, or -1 if none was found 
	 */
	int findPlacementIndex(boolean option, ReportObject dummy, SizeChangeEvent bounds)
	{
		// Deltas are taken from the object's size before any change. Rows are searched when option
		// is true and columns otherwise; bSpread is the new-page-before (rows) or new-page-after
		// (columns) mode.
		boolean found = false;
		GraphStyle gd = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(gd != null);
		
		int delta_y = bounds.getHeight() - dummy.getSize().getHeight();
		int delta_x = bounds.getWidth() - dummy.getSize().getWidth();
		
		boolean bSpread;
		int N;
		
		if (option)
		{
			bSpread = gd.isNewPageBefore();
			N = container.getDataFieldCount();
		}
		else
		{
			bSpread = gd.isNewPageAfter();
			N = container.getRunningFieldCount();
		}
		
		int i = 0;
		while (i < N)
		{
			GridElement o;
			if (option)
			{
				o = container.getDataField(i);
			}
			else
			{
				o = container.getRunningField(i);
			}
			CommonUtil.Assert.isTrue(o != null);
			// A field-object match gets the new width (row) or height (column); in spread mode it
			// also sets the entry's children size and lays out again.
			if (dummy == o.getFieldObject())
			{
				if (option)
				{
					dummy.setWidth( bounds.getWidth() );
				}
				else
				{
					dummy.setHeight( bounds.getHeight() );
				}
				if( bSpread )
				{
					if( option )
					{
						o.setChildrenHeight( bounds.getHeight() );
					}
					else
					{
						o.setChildrenWidth( bounds.getWidth() );
					}
					layoutChildren();
				}
				found = true;
				break;
			}
			
			// The loop ends at the first header match, even when nothing is resized below; that
			// index is still returned as found.
			if( dummy != o.getHeaderObject() )
			{
				i++;
				continue;
			}
			
			if( bSpread )
			{
				// In spread mode only the first entry's header is resized; for rows its new width
				// also becomes the default row height used by layoutChildren.
				if( i == 0 )
				{
					if( option )
					{
						dummy.setWidth( bounds.getWidth() );
						gd.setDefaultRowHeight( bounds.getWidth() );
						o.setChildrenHeight( bounds.getHeight() );
					}
					else
					{
						dummy.setHeight( bounds.getHeight() );
						o.setChildrenWidth( bounds.getWidth() );
					}
					layoutChildren();
				}
				found = true;
			}
			else
			{
				// Outside spread mode the header is resized only when there is a single entry, and
				// the entry grows by the delta.
				if( N == 1 )
				{
					if( option )
					{
						dummy.setWidth( bounds.getWidth() );
						o.addToWidth( delta_x );
					}
					else
					{
						dummy.setHeight( bounds.getHeight() );
						o.addToHeight( delta_y );
					}
				}
				found = true;
			}
			break;
		}
		
		if ( !found )
		{
			return -1;
		}
		else
		{
			return i;
		}
	}
	
	private RangeSorter getRangeSorter()
	{
		if (rangeSorter == null)
		{
			rangeSorter = new RangeSorter();
		}
		return rangeSorter;
	}
	
	private CellSorter getCellSorter()
	{
		if (cellSorter == null)
		{
			cellSorter = new CellSorter();
		}
		return cellSorter;
	}
	
	private class RangeSorter
	{
		/**
		 * Compares extent heights by subtraction, giving ascending order; byWidth does the same
		 * with widths.
		 */
		private Comparator byHeight = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				GridElement a1 = (GridElement)o1;
				GridElement a2 = (GridElement)o2;
				return a1.getExtent().getHeight() - a2.getExtent().getHeight();
			}
		};
		
		private Comparator byWidth = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				GridElement a1 = (GridElement)o1;
				GridElement a2 = (GridElement)o2;
				return a1.getExtent().getWidth() - a2.getExtent().getWidth();
			}
		};
		
		/**
		 * The range is inclusive: from 1 to 3 gives three rows, sorted from smallest to largest.
		 */
		public List getRowsSortedByHeight(int from, int to)
		{
			List list = new ArrayList();
			for (int i = from; i <= to; ++i)
			{
				list.add(container.getDataField(i));
			}
			Collections.sort(list, byHeight);
			return list;
		}
		
		public List getColumnsSortedByWidth(int from, int to)
		{
			List list = new ArrayList();
			for (int i = from; i <= to; ++i)
			{
				list.add(container.getRunningField(i));
			}
			Collections.sort(list, byWidth);
			return list;
		}
	}
	
	private class CellSorter
	{
		/**
		 * Despite its name, this compares object heights, and byX compares widths.
		 */
		private Comparator byY = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				FieldObject a1 = (FieldObject)o1;
				FieldObject a2 = (FieldObject)o2;
				return a1.getHeight() - a2.getHeight();
			}
		};

		private Comparator byX = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				FieldObject a1 = (FieldObject)o1;
				FieldObject a2 = (FieldObject)o2;
				return a1.getWidth() - a2.getWidth();
			}
		};
		
		public List getItemsSortedByY(GridElement lo)
		{
			return sortItems(lo, byY);
		}
		
		public List getItemsSortedByX(GridElement lo)
		{
			return sortItems(lo, byX);
		}
		
		private List sortItems(GridElement lo, Comparator comparer)
		{
			List list = new ArrayList();
			// Only the entry's first cell is used; the entry must have at least one cell.
			CrossTabCell cell = lo.getCell(0);
			int nCount = cell.getObjectCount();
			for (int i = 0; i < nCount; ++i)
			{
				list.add(cell.getObject(i));
			}
			Collections.sort(list, comparer);
			return list;
		}
	}
	
	protected void growCells(boolean isVertical, int de, int re, int he)
	{
		// Entries de through re inclusive get he added to their field object's width (rows) or
		// height (columns). A result not above the minimum leaves the object unchanged. Example:
		// width 100 and he -50 give 50, which is refused.
		for (int i = de; i <= re; i++)
		{
			GridElement o;
			if (isVertical)
			{
				o = container.getDataField(i);
			}
			else
			{
				o = container.getRunningField(i);
			}
			
			CommonUtil.Assert.isTrue( o != null );
			
			FieldObject s = o.getFieldObject();
			if( s != null )
			{
				if( isVertical )
				{
					int w = s.getWidth() + he;
					
					if( w > minWidth )
					{
						s.setWidth( w );
					}
				}
				else
				{
					int h = s.getHeight() + he;
					
					if( h > minHeight )
					{
						s.setHeight( h );
					}
				}
			}
		}
	}
	
	private void spreadCells(boolean isVertical, int startIndex, int endIndex, int delta)
	{
		GridElement o;
		if (isVertical)
		{
			o = container.getDataField(startIndex);
		}
		else
		{
			o = container.getRunningField(startIndex);
		}
		
		// An entry with no cells leaves everything unchanged.
		if( o.getCellCount() <= 0 )
			return ;
		
		List list;
		int extentX;
		int extentY;
		if( isVertical )
		{
			list = getRangeSorter().getRowsSortedByHeight(startIndex, endIndex);
			extentX = 0;
			extentY = delta;
		}
		else
		{
			list = getRangeSorter().getColumnsSortedByWidth(startIndex, endIndex);
			extentX = delta;
			extentY = 0;
		}
		
		CellSorter sorter = getCellSorter();
		
		// The object count comes from the start entry's first cell, and every entry in the range
		// must have at least that many objects.
		int dN = o.getCell(0).getObjectCount();
		// the remaining delta is shared among the objects not yet resized
		int N = (endIndex - startIndex + 1) * dN;
		
		for (int i = 0, size = list.size(); i < size; ++i)
		{
			GridElement entry = (GridElement)list.get(i);
			
			List itemList;
			if (isVertical)
			{
				itemList = sorter.getItemsSortedByY(entry);
			}
			else
			{
				itemList = sorter.getItemsSortedByX(entry);
			}
			
			for (int j = 0; j < dN; ++j)
			{
				FieldObject u = (FieldObject)itemList.get(j);
				
				// Each object gets the remaining delta divided by the objects left. The actual
				// size change is then subtracted, so clamping moves the difference to later
				// objects. Example: delta -300 over two 100-high objects: the first gets -150, is
				// clamped to 60 (-40), and the second gets -260.
				int xd = extentX / N;
				int yd = extentY / N;
				SizeChangeEvent sz = u.getBounds();
				entry.setObjectBounds(u, ensureMinSize(sz.expand(xd, yd)));
				
				int n = u.getWidth() - sz.getWidth();
				int m = u.getHeight() - sz.getHeight();
				
				extentX -= n;
				extentY -= m;
				N--;
			}
		}
	}
	
	boolean placeChild(ReportObject field, SizeChangeEvent bounds)
	{
		ReportField row;
		ObjectFormat column;
		boolean success = false;
		
		// Bounds are clamped to the minimum size first, so the deltas below use the clamped size.
		bounds = ensureMinSize(bounds);
		
		int nRows = container.getDataFieldCount();
		// Each row, then each column, may take the object directly; the column loop runs even
		// after a row has accepted it.
		for (int i = 0; i < nRows; ++i)
		{
			row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			if (row.placeChildAt(field, bounds))
			{
				success = true;
				break;
			}
		}
		
		int nColumns = container.getRunningFieldCount();
		for (int i = 0; i < nColumns; ++i)
		{
			column = container.getRunningField(i);
			CommonUtil.Assert.isTrue(column != null);
			if (column.placeChildAt(field, bounds))
			{
				success = true;
				break;
			}
		}
		
		boolean isGroup = field.isGroup();
		boolean spreadDelta = false;
		
		// The deltas are measured before findPlacementIndex resizes the object.
		int delta_y = bounds.getHeight() - field.getHeight();
		int delta_x = bounds.getWidth() - field.getWidth();
		
		GraphStyle gd = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(gd != null);
		if( !success )
		{
			boolean isVertical = true;
			int index = findPlacementIndex(isVertical, field, bounds);
			if( index >= 0 )
			{
				// In new-page-before mode findPlacementIndex has already applied the size, so the
				// method lays out again and returns.
				if( gd.isNewPageBefore() )
				{
					layoutChildren();
					return true;
				}
				spreadDelta = true;
				success = true;
			}
			
			if( spreadDelta && delta_y != 0 )
			{
				int ry = index;
				// A group match past the first row spreads the height change from that row through
				// the last row.
				if( isGroup && index > 0 )
				{
					ry = nRows - 1;
				}
				CommonUtil.Assert.isTrue( ry < nRows );
				CommonUtil.Assert.isTrue( index <= ry );
				spreadCells(isVertical, index, ry, delta_y);
			}
			
			// A width change is shared evenly as growth by the later rows. Example: 4 rows, index
			// 1 and delta_x 300 grow rows 2 and 3 by 150 each.
			if( spreadDelta && !isGroup && delta_x != 0 && index >= 0 && nRows > 1 && index + 1 < nRows )
			{
				int ry = index + 1;
				growCells(isVertical, ry, nRows - 1, delta_x / (nRows - ry) );
			}
		}
		
		// Columns are tried only when no row matched; they mirror the row rules with the axes
		// swapped.
		if( !success && !spreadDelta )
		{
			boolean isVertical = false;
			int index = findPlacementIndex(isVertical, field, bounds);
			
			if( index >= 0 )
			{
				if( gd.isNewPageAfter() )
				{
					layoutChildren();
					return true;
				}
				spreadDelta = true;
				success = true;
			}
			
			if( spreadDelta && delta_x != 0 )
			{
				int rx = index;
				if( isGroup && index > 0 )
				{
					rx = nColumns - 1;
				}
				CommonUtil.Assert.isTrue( rx < nColumns );
				CommonUtil.Assert.isTrue( index <= rx );
				spreadCells(isVertical, index, rx, delta_x);
			}
			
			if( spreadDelta && !isGroup && delta_y != 0 && index >= 0 && nColumns > 1 && index + 1 < nColumns )
			{
				int rx = index + 1;
				growCells(isVertical, rx, nColumns - 1, delta_y / ( nColumns - rx ) );
			}
		}
		
		if( success )
		{
			// Any successful placement ends with a full layout.
			layoutChildren();
		}
		
		return success;
	}
	
	boolean canPlaceChildren()
	{
		return container.canPlaceChildren();
	}
	
	void collectFields(Set fields, boolean includeSpecialFields)
	{
		// Entries on the first axis are collected before entries on the second, into the caller's
		// set.
		int N = container.getFirstAxisEntryCount();
		for (int i = 0; i < N; ++i)
		{
			GridElement entry = container.getFirstAxisEntry(i);
			CommonUtil.Assert.isTrue(entry != null);
			entry.collectFields(fields, includeSpecialFields);
		}
		
		N = container.getSecondAxisEntryCount();
		for (int i = 0; i < N; ++i)
		{
			GridElement entry = container.getSecondAxisEntry(i);
			CommonUtil.Assert.isTrue(entry != null);
			entry.collectFields(fields, includeSpecialFields);
		}
	}
	
	void moveChild(ReportObject field, int x, int y, boolean flag, SizeChangeEvent bounds)
	{
		CommonUtil.Assert.isTrue(false);
	}
	
	boolean canOverlapWith(ReportObject field, ObjectLocator locator)
	{
		ReportField row;
		ObjectFormat column;
		CrossTabCell link;
		
		int nRows = container.getDataFieldCount();
		// Same search order as canOverlap; the first match records its index in the locator and
		// its row, column or cell decides.
		for (int i = 0; i < nRows; ++i)
		{
			row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			if (row.containsObject(field))
			{
				locator.rowIndex = i;
				return row.canMoveObject(field, locator);
			}
		}
		
		int nColumns = container.getRunningFieldCount();
		for (int i = 0; i < nColumns; ++i)
		{
			column = container.getRunningField(i);
			CommonUtil.Assert.isTrue(column != null);
			if (column.containsObject(field))
			{
				locator.columnIndex = i;
				return column.canMoveObject(field, locator);
			}
		}
		
		int nCells = container.getCellCount();
		for (int i = 0; i < nCells; ++i)
		{
			link = container.getCell(i);
			CommonUtil.Assert.isTrue(link != null);
			if (link.containsElement(field))
			{
				ReportField r = link.getRow();
				CommonUtil.Assert.isTrue( r != null );
				
				// For a cell both indexes are found with indexOf, which gives -1 if the row or
				// column is not in the container.
				locator.rowIndex = container.getDataFields().indexOf(r);
				
				ObjectFormat f = link.getColumn();
				
				CommonUtil.Assert.isTrue( f != null );
				
				locator.columnIndex = container.getRunningFields().indexOf( f );
				
				return link.canMoveElement(field, locator);
			}
		}
		
		return false;
	}
	
	/**
	 * A row or column label has one of the two indices set; a cell object (at elementIndex in its
	 * cell, as canOverlapWith fills it in) needs both in range; anything else returns null.
	 */
	ReportObject findObjectFor(ObjectLocator locator)
	{
		// If both indexes are -1, the method falls through to the cell-element check; a column
		// index is checked before a row index.
		if (locator.rowIndex == -1 || locator.columnIndex == -1)
		{
			if (locator.columnIndex != -1)
			{
				CommonUtil.Assert.isTrue(locator.columnIndex < container.getRunningFieldCount());
				ObjectFormat column = container.getRunningField(locator.columnIndex);
				CommonUtil.Assert.isTrue(column != null);
				return column.findObject(locator);
			}
			
			if (locator.rowIndex != -1)
			{
				CommonUtil.Assert.isTrue(locator.rowIndex < container.getDataFieldCount());
				ReportField row = container.getDataField(locator.rowIndex);
				CommonUtil.Assert.isTrue(row != null);
				return row.findObject(locator);
			}
		}
		
		if (locator.elementIndex != -1)
		{
			CommonUtil.Assert.isTrue(locator.columnIndex != -1 && locator.rowIndex != -1 && locator.columnIndex < container.getRunningFieldCount() && locator.rowIndex < container.getDataFieldCount());
			CrossTabCell link = container.getCellFor(locator.rowIndex, locator.columnIndex);
			CommonUtil.Assert.isTrue(link != null);
			
			return link.findElement(locator);
		}
		
		return null;
	}
	
	public void collectReferences(Set refs, TraversalContext context)
	{
		super.collectReferences(refs, context);
		// Children are scanned only for recursive traversals: row definitions, column definitions,
		// then every object in every cell.
		if (context.recursive)
		{
			// Scan the row definitions for references
			int i, N;
			N = container.getDataFieldCount();
			for (i = 0; i < N; ++i)
			{
				ReportField row = container.getDataField(i);
				CommonUtil.Assert.isTrue(row != null);
				row.collectReferences(refs, context);
			}
			
			// Scan the column definitions for references
			N = container.getRunningFieldCount();
			for (i = 0; i < N; ++i)
			{
				ObjectFormat column = container.getRunningField(i);
				CommonUtil.Assert.isTrue(column != null);
				column.collectReferences(refs, context);
			}
			
			// Scan the cells
			N = container.getCellCount();
			for (i = 0; i < N; ++i)
			{
				CrossTabCell rl = container.getCell(i);
				CommonUtil.Assert.isTrue(rl != null);
				
				int N1 = rl.getObjectCount();
				for (int j = 0; j < N1; ++j)
				{
					FieldObject o = rl.getObject(j);
					CommonUtil.Assert.isTrue(o != null);
					o.collectReferences(refs, context);
				}
			}
		}
	}
	
	void resetHyperlink()
	{
		super.resetHyperlink();
		// Hyperlinks are reset on every row's and column's field and header objects and on every
		// cell object.
		int N = container.getDataFieldCount();
		for (int i = 0; i < N; ++i)
		{
			ReportField row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			FieldObject objRef = row.getFieldObject();
			if (objRef != null)
			{
				objRef.resetHyperlink();
			}
			
			TextObject2 hoRef = row.getHeaderObject();
			if (hoRef != null)
			{
				hoRef.resetHyperlink();
			}
		}
		
		N = container.getRunningFieldCount();
		for (int i = 0; i < N; ++i)
		{
			ObjectFormat column = container.getRunningField(i);
			CommonUtil.Assert.isTrue(column != null);
			FieldObject objRef = column.getFieldObject();
			if (objRef != null)
			{
				objRef.resetHyperlink();
			}
			
			TextObject2 hoRef = column.getHeaderObject();
			if (hoRef != null)
			{
				hoRef.resetHyperlink();
			}
		}
		
		N = container.getCellCount();
		for (int i = 0; i < N; ++i)
		{
			CrossTabCell rl = container.getCell(i);
			CommonUtil.Assert.isTrue(rl != null);
			
			int item = rl.getObjectCount();
			for (int j = 0; j < item; ++j)
			{
				FieldObject o = rl.getObject(j);
				CommonUtil.Assert.isTrue(o != null);
				o.resetHyperlink();
			}
		}
	}
	
	void write(ObjectWriter w, ReportDefinition root)
	throws ReportException, SerializationException
	{
		w.writeHeader(184, 1792, 2);
		// The field order here must match readContent: layout flags, spans, content area, display
		// flags, four behaviour flags, the three counts, then the optional tail.
		super.writeContent(w, root);
		
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		
		w.writeBoolean(info.isSpacingEnabled());
		w.writeBoolean(info.isTransparent());
		w.writeColor(info.getBackgroundColor());
		w.writeInt(crossSpan);
		w.writeInt(sectionSpan);
		contentArea.writeTo(w);
		w.writeShort(displayFlags);
		w.writeBoolean(info.isExpanding());
		w.writeBoolean(info.isShrinkable());
		w.writeBoolean(info.isSuppressWhenEmpty());
		w.writeBoolean(info.isAnchored());
		
		int hCount = container.getRunningFieldCount();
		int vCount = container.getDataFieldCount();
		int cCount = container.getCellCount();
		
		// Column, row and cell counts are written so that readContent can reserve that many slots
		// before the entries arrive.
		w.writeCount( hCount );
		w.writeCount( vCount );
		w.writeCount( cCount );
		w.writeBoolean( info.isAutoSize() );
		w.writeBoolean( info.isColumnAutoSize() );
		w.writeBoolean( info.isNewPageBefore() );
		w.writeInt( info.getSpacingBetween() );
		w.writeBoolean( info.isNewPageAfter() );
		w.writeInt( info.getSpacingBefore() );
		
		w.writeEnd();
	}
	
	public void writeDisplayName(ObjectWriter w)
	throws ReportException, SerializationException
	{
		String strReportName;
		ReportDocument reportDoc = getReportDefinition().getReportDocument();
		String strOtherPartialName = "";
		// The name is the primary name plus " + " and the secondary name when there is more than
		// one source. Example: "Sales" and "Returns" give "Sales + Returns". Only an empty result
		// falls back.
		if (!reportDoc.isSingleSource())  
		{
			strOtherPartialName = " + " + reportDoc.getSecondaryName();
		}
		strReportName = reportDoc.getPrimaryName() + strOtherPartialName;
		if (strReportName.length() == 0)
		{
			strReportName = reportDoc.getFallbackName();
		}
		w.writeString(strReportName);
	}
	
	void writeProperties(ObjectWriter w, ReportDefinition root)
	throws ReportException, SerializationException
	{
		// Call the base class to serialize the base object properties
		super.writeProperties(w, root);
		
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		
		// WRITE THE GRAPH LAYOUT SUB PROPERTIES
		info.getAxisKind().writeTo( w );
		
		// After the axis settings, columns, then rows, then cells are written; afterLoad finishes
		// them in the same order.
		ObjectFormat column;
		ReportField row;
		CrossTabCell link;
		
		int nx = container.getRunningFieldCount();
		int ny = container.getDataFieldCount();
		int nc = container.getCellCount();
		
		// WRITE THE COLUMN SUB-PROPERTIES
		for (int i = 0; i < nx; ++i)
		{
			column = container.getRunningField(i);
			CommonUtil.Assert.isTrue(column != null);
			column.writeTo(w, root);
		}
		
		// WRITE THE ROW SUB-PROPERTIES
		for (int i = 0; i < ny; ++i)
		{
			row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			row.writeTo(w, root);
		}
		
		// WRITE THE CELL SUB-PROPERTIES
		for (int i = 0; i < nc; ++i)
		{
			link = container.getCell(i);
			CommonUtil.Assert.isTrue(link != null);
			link.writeTo(w, root);
		}
	}
	
	void readContent(RecordReader reader, ReportDefinition root)
	throws ReportException, SerializationException
	{
		reader.readHeader(184, 1792, 101);
		
		/*
		 * Read the base content
		 */
		super.readContent(reader, root);
		
		// Values are held in locals and applied to the layout settings only after the whole record
		// has been read.
		boolean spacingEnabled = reader.readBoolean();
		boolean transparent = reader.readBoolean();
		Color backgroundColor = reader.readColor();
		this.crossSpan = reader.readInt();
		this.sectionSpan = reader.readInt();
		this.contentArea = BorderDefaults.readFrom(reader);
		this.displayFlags = (short)reader.readShort();
		
		boolean nx = reader.readBoolean();
		boolean ny = reader.readBoolean();
		boolean cx = reader.readBoolean();
		boolean cy = reader.readBoolean();
		
		int hCount   = reader.readCount();
		int vCount   = reader.readCount();
		int cCount   = reader.readCount();
		
		// The lists are cast to ArrayList so that null placeholders can be appended.
		CommonUtil.Assert.isTrue( container.getRunningFields() instanceof ArrayList );
		CommonUtil.Assert.isTrue( container.getDataFields() instanceof ArrayList );
		CommonUtil.Assert.isTrue( container.getCells() instanceof ArrayList );
		
		ArrayList hList = (ArrayList)container.getRunningFields();
		ArrayList vList = (ArrayList)container.getDataFields();
		ArrayList cList = (ArrayList)container.getCells();
		
		// reserve the slots; the entries are filled in later
		for( int i = 0; i < hCount ; i++ )
		{
			// Each list gets one null per counted entry; afterLoad asserts that every placeholder
			// has been replaced.
			hList.add( null );
		}
		
		for( int i = 0; i < vCount; i++ )
		{
			vList.add( null );
		}
		
		for( int i = 0; i < cCount; i++ )
		{
			cList.add( null );
		}
		
		// the following values are optional in the stream
		boolean autoSize = false;
		// Each optional group is read only if data remains, so a shorter record keeps the defaults
		// for the groups it lacks: false, 720, false and 180.
		boolean columnAutoSize = false;
		boolean newPageBefore = false;
		if( reader.available() > 0 )
		{
			autoSize = reader.readBoolean();
			columnAutoSize = reader.readBoolean();
			newPageBefore = reader.readBoolean();
		}
		
		int spacingBetween = 720;
		if( reader.available() > 0 )
		{
			spacingBetween = reader.readInt();
		}
		
		boolean newPageAfter = false;
		int spacingBefore = 180;
		if( reader.available() > 0 )
		{
			newPageAfter = reader.readBoolean();
			spacingBefore = reader.readInt();
		}
		
		if( reader.available() > 0 )
		{
			// A trailing boolean is read and discarded, and skipRemaining drops anything after it.
			reader.readBoolean();
		}
		
		reader.skipRemaining();
		
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.setSpacingEnabled( spacingEnabled );
		info.setTransparent( transparent );
		info.setBackgroundColor( backgroundColor );
		info.setExpanding( nx );
		info.setShrinkable( ny );
		info.setSuppressWhenEmpty( cx );
		info.setAnchored( cy );
		info.setAutoSize( autoSize );
		info.setColumnAutoSize( columnAutoSize );
		info.setNewPageBefore( newPageBefore );
		info.setNewPageAfter( newPageAfter );
		info.setSpacingBetween( spacingBetween );
		info.setSpacingBefore( spacingBefore );
	}
	
	void afterLoad()
	{
		int nx = container.getRunningFieldCount();
		int ny = container.getDataFieldCount();
		int nc = container.getCellCount();
		
		ObjectFormat format;
		ReportField row;
		CrossTabCell link;
		
		// NOW RE-LINK THE SECTIONS 
		for (int i = 0; i < nx; ++i)
		{
			// Must run after every placeholder from readContent has been replaced; columns are
			// finished first, then rows, then cells are notified.
			format = container.getRunningField(i);
			CommonUtil.Assert.isTrue(format != null);
			format.finish();
		}
		
		for (int i = 0; i < ny; ++i)
		{
			row = container.getDataField(i);
			CommonUtil.Assert.isTrue(row != null);
			row.finish();
		}
		
		for (int i = 0; i < nc; ++i)
		{
			link = container.getCell(i);
			CommonUtil.Assert.isTrue(link != null);
			link.onLoaded();
		}
	}
	
	private boolean matchesDisplayName(RecordReader reader, ReportSection parent)
	throws SerializationException
	{
		String strReportName;
		ReportDocument reportDoc = parent.getReportDefinition().getReportDocument();
		String strOtherPartialName = "";
		if (!reportDoc.isSingleSource())  
		{
			strOtherPartialName = " + " + reportDoc.getSecondaryName();
		}
		strReportName = reportDoc.getPrimaryName() + strOtherPartialName;
		if (strReportName.length() == 0)
		{
			strReportName = reportDoc.getFallbackName();
		}
		
		// The stored name is consumed in any case; the result only says whether it equals the name
		// built as in writeDisplayName.
		if(reader.readString().equals(strReportName))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Write the object's formatting data to the given ReportWriter object
	 */
	public void writeFormat(ObjectWriter w)
	throws ReportException, SerializationException, ReportLoadException
	{
		// Call the base class to write its format stream
		super.writeFormat(w);
		
		// Write out the fields for this class
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		// This order differs from write(): display flags come before the content area, and
		// anchored comes before suppress-when-empty. loadFromStream reads this order, so the two
		// must change together.
		w.writeBoolean( info.isSpacingEnabled() );
		w.writeBoolean( info.isTransparent() );
		w.writeColor( info.getBackgroundColor() );
		
		w.writeInt( crossSpan );
		w.writeInt( sectionSpan );
		w.writeShort( displayFlags );
		this.contentArea.writeTo( w );
		w.writeBoolean( info.isExpanding() );
		w.writeBoolean( info.isShrinkable() );
		w.writeBoolean( info.isAnchored() );
		w.writeBoolean( info.isSuppressWhenEmpty() );
		w.writeBoolean( info.isAutoSize() );
		w.writeBoolean( info.isColumnAutoSize() );
		w.writeBoolean( info.isNewPageBefore() );
		w.writeInt( info.getSpacingBetween() );
		w.writeBoolean( info.isNewPageAfter() );
		w.writeInt( info.getSpacingBefore() );
		
		// WRITE THE GRAPH LAYOUT SUB PROPERTIES
		info.getAxisKind().writeTo( w );
		
		writeDisplayName(w);
	}
	
	void loadFromStream(RecordReader reader, SectionContract parent)
	throws SerializationException, ReportException
	{
		// The parent must be a ReportSection, because it is cast below.
		CommonUtil.Assert.isTrue(parent instanceof ReportSection);
		
		super.loadFromStream(reader, parent);
		
		ReportDefinition root = this.getReportDefinition();
		if(root != null)
			root.attach( this );
		ReportSection section = (ReportSection)parent;
		// setSection walks the container's children, so the container must already exist.
		setSection( section );
		
		// Reads the fields in writeFormat's order, then the axis settings, then the display name.
		boolean spacingEnabled = reader.readBoolean();
		boolean transparent = reader.readBoolean();
		Color backgroundColor = reader.readColor();
		crossSpan = reader.readInt();
		sectionSpan = reader.readInt();
		displayFlags = (short)reader.readShort();
		this.contentArea = BorderDefaults.readFrom(reader);
		boolean expanding = reader.readBoolean();
		boolean shrinkable = reader.readBoolean();
		boolean anchored = reader.readBoolean();
		boolean suppressWhenEmpty = reader.readBoolean();
		boolean autoSize = reader.readBoolean();
		boolean columnAutoSize = reader.readBoolean();
		boolean newPageBefore = reader.readBoolean();
		int spacingBetween = reader.readInt();
		boolean newPageAfter = reader.readBoolean();
		int spacingBefore = reader.readInt();
		
		GraphStyle info = container.getLayoutInfo();
		info.setTransparent( transparent );
		info.setSpacingEnabled( spacingEnabled );
		info.setBackgroundColor( backgroundColor );
		info.setExpanding( expanding );
		info.setShrinkable( shrinkable );
		info.setAnchored( anchored );
		info.setSuppressWhenEmpty( suppressWhenEmpty );
		info.setAutoSize( autoSize );
		info.setColumnAutoSize( columnAutoSize );
		info.setNewPageBefore( newPageBefore );
		info.setSpacingBetween( spacingBetween );
		info.setNewPageAfter( newPageAfter );
		info.setSpacingBefore( spacingBefore );
		info.getAxisKind().readFrom( reader );
		
		// The result is unused; the call still moves the reader past the stored name.
		matchesDisplayName(reader, section);
	}
	
	void readInSection(RecordReader reader, ReportDefinition root, ReportSection parentSection)
	throws ReportException, SerializationException
	{
		super.readInSection(reader, root, parentSection);
		// These properties are adjusted only after the base read, because the base read is what
		// sets objectProperties.
		if (objectProperties != null)
		{
			// Applied after the base read, which is what sets objectProperties.
			objectProperties = objectProperties.withDefaults( false );
			objectProperties = objectProperties.withFormat( null );
		}
		
		// The tag passed to the axis reader depends on whether this is a cross-tab object.
		int tag = 206;
		
		if( ! this.isCrossTabObject() )
			tag = 208;
		
		GraphStyle info = container.getLayoutInfo();
		CommonUtil.Assert.isTrue(info != null);
		info.getAxisKind().readFrom( reader, tag );
	}
	
	boolean canOverflow()
	{
		return false;
	}
	
	public boolean isVisible()
	{
		return false;
	}
	
	public boolean isPrintableAt(int offset)
	{
		// Printable only at an offset strictly greater than the maximum height; the offset equal
		// to it is excluded.
		return (offset > getMaximumHeight());
	}
	
	boolean isFixedLayout()
	{
		return true;
	}
	
	void onLayoutChanged()
	{
	}
	
	public boolean isPlaceable()
	{
		return true;
	}

    // The names callers use for the members above.

	public CrossTabCell getCell(int nRow, int nColumn)
	{
		return getCellAt(nRow, nColumn);
	}

	// The formatter's label bands are the container's slots.

	public int getRowBandStart(int index)
	{
		// Band methods read the container's slot data directly.
		return container.getRowSlotStart(index);
	}

	public int getColumnBandStart(int index)
	{
		return container.getColumnSlotStart(index);
	}

	public int getRowBandCount()
	{
		return container.getRowSlotCount();
	}

	public int getColumnBandCount()
	{
		return container.getColumnSlotCount();
	}

	public int getRowBandSize(int band)
	{
		return container.getRowSlotSize(band);
	}

	public int getColumnBandSize(int band)
	{
		return container.getColumnSlotSize(band);
	}

	public int getRowBandOfGroup(int level)
	{
		return container.getRowSlotOf(level);
	}

	public int getColumnBandOfGroup(int level)
	{
		return container.getColumnSlotOf(level);
	}

	// --- grid line and spacing settings (the AxisKind kept as the grid's "font") ---

	/** The spacing and on/off settings of the grid's lines and gaps. */
	public AxisKind getLineSettings()
	{
		return getFont();
	}

	public int getLineWidth(AxisKind.AxisDirection direction)
	{
		// Reads 0 whenever spacing is switched off, even if the line is enabled.
		return getSpacingOf(direction);
	}

	public boolean isLineVisible(AxisKind.AxisDirection direction)
	{
		AxisKind settings = getFont();
		// A missing AxisKind counts as not visible.
		return settings != null && settings.isEnabled(direction);
	}

	public boolean repeatsRowLabels()
	{
		return isLineVisible(AxisKind.AxisDirection.REPEAT_ROW_LABELS);
	}

	public ReportDefinitionView getDefinitionView()
	{
		return getDefinition();
	}

	public ReportDefinition getReportDefinition()
	{
		return getReportModel();
	}

	/** the field shown at that place of every cell. */
	public FieldDefinition2 getObjectAt(int index)
	{
		return getLinkFieldAt(index);
	}

	/** the top left corner of the object, where its content area is measured from. */
	BorderDefaults getOrigin()
	{
		return getPosition();
	}

	// The grid's groups: row group i is data slot i, column group i running slot i; a grouped row or
	// column keeps its group in its format state (GroupDefinition).

	public int getRowGroupCount()
	{
		return container.getDataSlotCount();
	}

	public int getColumnGroupCount()
	{
		return container.getRunningSlotCount();
	}

	public ReportField getRowGroupFormat(int level)
	{
		return container.getDataFieldAt(level);
	}

	public ObjectFormat getColumnGroupFormat(int level)
	{
		return container.getRunningFieldAt(level);
	}

	public ReportGroupDefinitions getRowGroup(int level)
	{
		// The row's format state must be a GroupDefinition, or the cast throws ClassCastException;
		// the same holds for columns.
		return ((GroupDefinition)getRowGroupFormat(level).getFormatState()).getGroup();
	}

	public ReportGroupDefinitions getColumnGroup(int level)
	{
		return ((GroupDefinition)getColumnGroupFormat(level).getFormatState()).getGroup();
	}

	/** row groups first, then column groups. */
	public int getGroupCount()
	{
		return getRowGroupCount() + getColumnGroupCount();
	}

	GroupDefinition getGroup(int index)
	{
		// Row groups come first. Example: 2 row groups and 3 column groups make index 3 column
		// group 1.
		ReportObject2 format = index < getRowGroupCount() ? (ReportObject2)getRowGroupFormat(index)
			: getColumnGroupFormat(index - getRowGroupCount());
		return (GroupDefinition)format.getFormatState();
	}

	boolean isComplete()
	{
		// A grid is complete only with at least one row, one column and one link.
		return container.getDataFieldCount() > 0 && container.getRunningFieldCount() > 0 && container.getLinkCount() > 0;
	}

	/** the summaries are the parts every cell shows. */
	public int getSummaryCount()
	{
		return getPartCount();
	}

	public int getCellCount()
	{
		return container.getCellCount();
	}

	/** whether the grid has row or column groups. */
	public boolean hasGroupDefinitions()
	{
		return getGroupCount() > 0;
	}

	/** the row grand total is hidden when the grid's settings suppress it. */
	public boolean isRowGrandTotalHidden()
	{
		GraphStyle settings = container.getLayoutInfo();
		// Grids whose settings are not CrossTabSettings never hide a total.
		return settings instanceof CrossTabSettings && ((CrossTabSettings)settings).isRowTotalSuppressed();
	}

	public boolean isColumnGrandTotalHidden()
	{
		GraphStyle settings = container.getLayoutInfo();
		return settings instanceof CrossTabSettings && ((CrossTabSettings)settings).isColumnTotalSuppressed();
	}

	/** a grand total is shown while the row or the column total is. */
	public boolean hasGrandTotal()
	{
		// True unless both the row total and the column total are hidden.
		return !isRowGrandTotalHidden() || !isColumnGrandTotalHidden();
	}

	/** whether this grid is an OLAP grid. */
	public boolean isOlap()
	{
		return isOlapObject();
	}

	// The formatter's label area: the row labels are the row groups' labels side by side, the
	// column labels the column groups' labels one above the other.

	/** the width of the row label area: the label widths of all row groups. */
	public int getRowLabelWidth()
	{
		// Sums the label widths of all row groups. Example: 800 and 600 give 1400.
		int width = 0;
		for (int i = 0; i < getRowGroupCount(); i++)
		{
			width += getRowGroupFormat(i).getLabelWidth();
		}
		return width;
	}

	/** the height of the column label area: the label heights of all column groups. */
	public int getColumnLabelHeight()
	{
		// Sums the label heights of all column groups.
		int height = 0;
		for (int i = 0; i < getColumnGroupCount(); i++)
		{
			height += getColumnGroupFormat(i).getLabelHeight();
		}
		return height;
	}

	/** one row summary per row group (as getRowSummaryAt of the cross-tab). */
	public int getRowSummaryCount()
	{
		return getRowGroupCount();
	}

	/** the grid's bounds in its section (its object bounds). */
	public com.dranetor.reports.common.SizeChangeEvent getGridBounds()
	{
		return getBounds();
	}

	/** a cross-tab's grids go to the data engine's grid stream (which invalidates changed cross-tabs); an OLAP grid's to its cache. */
	public boolean usesGridStream()
	{
		return !isOlap();
	}

	// The formatter's label layout: modes, indents and offset are the cross-tab
	// settings' label layout (an OLAP grid's settings keep none: plain layout); counts come from
	// the row/column groups and label bands the grid holds.

	private CrossTabSettings getLabelSettings()
	{
		GraphStyle settings = container.getLayoutInfo();
		// Settings of any other type give null, which the label methods below treat as plain
		// layout with zero indents and offset.
		return settings instanceof CrossTabSettings ? (CrossTabSettings)settings : null;
	}

	public boolean usesBandedRowLabels()
	{
		CrossTabSettings settings = getLabelSettings();
		return settings != null && settings.usesBandedRowLabels();
	}

	public boolean usesBandedColumnLabels()
	{
		CrossTabSettings settings = getLabelSettings();
		return settings != null && settings.usesBandedColumnLabels();
	}

	public boolean usesMergedRowLabels()
	{
		CrossTabSettings settings = getLabelSettings();
		return settings != null && settings.usesMergedRowLabels();
	}

	public boolean usesMergedColumnLabels()
	{
		CrossTabSettings settings = getLabelSettings();
		return settings != null && settings.usesMergedColumnLabels();
	}

	public boolean extendsLastLabel()
	{
		CrossTabSettings settings = getLabelSettings();
		return settings != null && settings.extendsLastLabel();
	}

	public int getRowLabelIndent()
	{
		CrossTabSettings settings = getLabelSettings();
		return settings == null ? 0 : settings.getRowLabelIndent();
	}

	public int getColumnLabelIndent()
	{
		CrossTabSettings settings = getLabelSettings();
		return settings == null ? 0 : settings.getColumnLabelIndent();
	}

	public int getLabelOffset()
	{
		CrossTabSettings settings = getLabelSettings();
		return settings == null ? 0 : settings.getLabelOffset();
	}

	/** the rows the column labels take: one per label band when banded, else one per column group. */
	public int getLabelRowCount(boolean banded)
	{
		// banded selects column bands; otherwise the count is the column groups.
		return banded ? getColumnBandCount() : getColumnGroupCount();
	}

	/** the columns the row labels take: one per label band when banded, else one per row group. */
	public int getLabelColumnCount(boolean banded)
	{
		return banded ? getRowBandCount() : getRowGroupCount();
	}

	/** row labels start below the column label rows. */
	public int getFirstRowLabelRow()
	{
		// Whether column labels are banded decides how many label rows come before the first row
		// label.
		return getLabelRowCount(usesBandedColumnLabels());
	}

	/** column labels start right of the row label columns. */
	public int getFirstColumnLabelColumn()
	{
		return getLabelColumnCount(usesBandedRowLabels());
	}

	/** columns are kept together as the grid is (its keep-together setting). */
	public boolean isKeepColumnsTogether()
	{
		return isKeepTogether();
	}

	/** the header above the cells is the column label area. */
	public int getHeaderHeight()
	{
		return getColumnLabelHeight();
	}

	/** the footer below the cells is the grid's bottom edge. */
	public int getFooterHeight()
	{
		return getLineWidth(AxisKind.AxisDirection.BOTTOM_EDGE);
	}

	/** the page the grid is printed on: the report's printer settings. */
	public com.dranetor.reports.common.PrinterSettings getPageSettings()
	{
		// The report model must be reachable, or this dereferences null.
		return getReportModel().getPrinterSettings();
	}

	public GroupDefinitions getGroupDefinitions()
	{
		return new GroupDefinitions(this);
	}

	/** the summary at that place of every cell (a part that is no summary, e.g. a placeholder formula: null). */
	public SummaryField2 getSummaryAt(int index)
	{
		FieldDefinition2 part = getLinkFieldAt(index);
		// A part that is not a SummaryField2 gives null.
		return part instanceof SummaryField2 ? (SummaryField2)part : null;
	}

	/** the cell of the row and column grouped on those keys (a key no group has, e.g. null: the total row/column). */
	public CrossTabCell getCellDefinition(FieldDefinition2 rowKey, FieldDefinition2 columnKey)
	{
		// Keys are matched by identity against each group's condition field; a null or unmatched
		// key keeps the count itself, one past the last index. Example: 3 rows and a null row key
		// give row 3.
		int row = getRowCount();
		for (int i = 0; i < getRowGroupCount(); i++)
		{
			if (rowKey != null && rowKey == getRowGroup(i).getConditionField())
			{
				row = i;
				break;
			}
		}
		int column = getColumnCount();
		for (int i = 0; i < getColumnGroupCount(); i++)
		{
			if (columnKey != null && columnKey == getColumnGroup(i).getConditionField())
			{
				column = i;
				break;
			}
		}
		return getCellAt(row, column);
	}

	/** the descriptor written before the grid's cells in the grid stream: the grid's id. */
	public int getRowColDesc()
	{
		// The grid's object id serves as its descriptor.
		return getId();
	}
}
