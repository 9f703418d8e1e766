package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The container of an OLAP grid (OlapGridObject's children). Its data fields are EmbeddedFieldStyle,
 * its running fields Frame; the OLAP grid reads the frames as its rows and the embedded field
 * styles as its columns (OlapGridObject.readCells). The grid is one item with one slot per axis
 * (its level), which covers every row and every column.
 */
public class GridLayout extends DataObjectContainer
{
	private final GridData data;
	/** auto sizing and level indents of the grid. */
	private final GridMetrics metrics = new GridMetrics();
	/** the spans of the grid, read after the rows and columns. */
	private final List spans = new ArrayList();
	/** the keys of the fields the grid shows (ObjectKey), in the order the layout lists them. */
	private final List fieldKeys = new ArrayList();

	GridLayout(GridData data)
	{
		this.data = data;
	}

	GridData getData()
	{
		return this.data;
	}

	void setOwner(OlapGridObject owner)
	{
		setReport(owner);
	}

	GridMetrics getMetrics()
	{
		return this.metrics;
	}

	/** the rows of the OLAP grid: the running fields (frames). */
	List getRows()
	{
		return this.runningFields;
	}

	/** the columns of the OLAP grid: the data fields (embedded field styles). */
	List getColumns()
	{
		return this.dataFields;
	}

	int getFieldKeyCount()
	{
		return this.fieldKeys.size();
	}

	ObjectKey getFieldKey(int index)
	{
		return (ObjectKey)this.fieldKeys.get(index);
	}

	List getSpans()
	{
		return this.spans;
	}

	int getSpanCount()
	{
		return this.spans.size();
	}

	/** sizes the span list; the spans read afterwards fill it. */
	void setSpanCount(int count)
	{
		this.spans.clear();
		this.spans.addAll(Collections.nCopies(count, null));
	}

	// The levels of the OLAP grid are the slots of its rows (running fields) and columns (data
	// fields).

	int getRowLevelCount()
	{
		return getColumnSlotCount();
	}

	int getRowLevelStart(int level)
	{
		return getColumnSlotStart(level);
	}

	int getRowLevelSize(int level)
	{
		return getColumnSlotSize(level);
	}

	int getColumnLevelCount()
	{
		return getRowSlotCount();
	}

	int getColumnLevelStart(int level)
	{
		return getRowSlotStart(level);
	}

	int getColumnLevelSize(int level)
	{
		return getRowSlotSize(level);
	}

	protected int getRowCount()
	{
		return this.runningFields.size();
	}

	protected int getColumnCount()
	{
		return this.dataFields.size();
	}

	/** an OLAP grid has no cross-tab settings of its own. */
	public GraphStyle getLayoutInfo()
	{
		return null;
	}

	protected int getBaseDataSlotCount()
	{
		return this.dataFields.size();
	}

	protected int getBaseRunningSlotCount()
	{
		return this.runningFields.size();
	}

	protected int getDataFieldIndex(int slotIndex)
	{
		return 0;
	}

	protected int getRunningIndex(int slotIndex)
	{
		return this.dataFields.size();
	}

	protected int getItemCount()
	{
		return 1;
	}

	protected int getDataIndexForSlot(int slotIndex)
	{
		return 0;
	}

	protected int getRunningIndexForSlot(int slotIndex)
	{
		return this.runningFields.size();
	}

	protected int getSlotTotal()
	{
		return 1;
	}

	protected int getSlotIndex(int i)
	{
		return 0;
	}

	protected int getSlotOffset(int slotIndex)
	{
		return 0;
	}

	/** the column made from a frame (the grid turned over). */
	protected ReportField getDataFieldFor(ObjectFormat runningField)
	{
		return new EmbeddedFieldStyle((Frame)runningField);
	}

	/** the frame made from a column (the grid turned over). */
	protected ObjectFormat getRunningFieldFor(ReportField field)
	{
		return new Frame((EmbeddedFieldStyle)field);
	}

	protected ReportObjectBase2 createLink(ReportField field, ObjectFormat runningField, int rowNumber, int columnNumber)
	{
		ReportObjectListSection link = new ReportObjectListSection(this, field, runningField, FieldGrid.ArrangementType.VERTICAL);
		addLink(link, field, runningField, rowNumber, columnNumber);
		return link;
	}

	/** the layout's own part, read after the content: its metrics, then the keys of its fields (count, then each field). */
	void readLayout(com.dranetor.reports.common.serialization.RecordReader reader, ReportDefinition definition)
		throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
	{
		this.metrics.read(reader);
		int count = reader.readInt();
		this.fieldKeys.clear();
		for (int i = 0; i < count; i++)
		{
			this.fieldKeys.add(new ObjectKey(definition.getReadContext().readField(reader)));
		}
	}
}
