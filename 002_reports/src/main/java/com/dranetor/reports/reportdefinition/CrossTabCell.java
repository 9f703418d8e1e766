package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A cell of a grid: the link of one row and one column, holding the cell's field objects and the
 * border flags of its right and bottom edges.
 */
public abstract class CrossTabCell extends ReportObjectBase2 implements CellDefinition
{
	/** border flag of a cell's bottom and right edge as a new cell has it (a single line). */
	static final int defaultBottomBorder = 1;
	static final int defaultRightBorder = 1;

	protected int bottomBorder = defaultBottomBorder;
	protected int rightBorder = defaultRightBorder;

	protected CrossTabCell()
	{
	}

	CrossTabCell(DataObjectContainer container, ReportField row, ObjectFormat column)
	{
		super(container, row, column);
	}

	public ReportField getRow()
	{
		return getSection();
	}

	public ObjectFormat getColumn()
	{
		return getFormat();
	}

	public int getObjectCount()
	{
		return getElementTotal();
	}

	public FieldObject getObject(int i)
	{
		return getElementAt(i);
	}

	int getBottomBorder()
	{
		return this.bottomBorder;
	}

	void setBottomBorder(int bottomBorder)
	{
		this.bottomBorder = bottomBorder;
	}

	int getRightBorder()
	{
		return this.rightBorder;
	}

	void setRightBorder(int rightBorder)
	{
		this.rightBorder = rightBorder;
	}

	/** puts the cell's field objects in the section. */
	void setSection(ReportSection section)
	{
		applyToElements(section);
	}

	/** the cell's format: what writeContents writes. */
	void writeFormat(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException
	{
		writeContents(writer);
	}

	/** reads what writeFormat writes (readLegacy is writeContents' reader). */
	void readFormat(RecordReader reader) throws ReportException, SerializationException
	{
		readLegacy(reader);
	}

	public int getFieldCount()
	{
		return getElementTotal();
	}

	public FieldObject getField(int index)
	{
		return getElementAt(index);
	}

	public BorderDefaults getFieldPosition(FieldObject field)
	{
		return getOffsetFor(field);
	}

	/** the summary the cell shows: that of its first field object. */
	public SummaryField2 getDefinition()
	{
		return getFieldCount() > 0 ? getSummary(0) : null;
	}

	/** the summary the cell's field object at the index shows (null when it shows no summary). */
	public SummaryField2 getSummary(int index)
	{
		FieldDefinition2 field = getField(index).getField();
		return field instanceof SummaryField2 ? (SummaryField2)field : null;
	}

	/** a cell whose field objects all have the same dependencies formats the same every time. */
	public boolean isCacheable()
	{
		return isAllComputed();
	}

	/** where the cell sits in its grid and how big it is. */
	SizeChangeEvent getBounds()
	{
		return new SizeChangeEvent(this.offset, this.size);
	}
}
