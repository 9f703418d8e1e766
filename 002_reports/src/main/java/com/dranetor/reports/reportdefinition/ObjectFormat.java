package com.dranetor.reports.reportdefinition;

/**
 * A column (running field) of a grid container. Its links pair it with each visible row.
 */
public abstract class ObjectFormat extends GridElement
{
	/** column width as laid out, offset of the column and the width it is bound to. */
	protected int columnWidth = 0;
	protected int columnOffset = 0;
	protected int boundWidth = 0;
	/** what an OLAP grid column (Frame) is bound to: frame style, text format, extent. */
	protected BoundObjectHolder holder = null;

	protected ObjectFormat()
	{
	}

	ObjectFormat(DataObjectContainer container, short index)
	{
		super(container, index);
	}

	/** the group options of a grouped column: its format state's group (none for a column without one). */
	public GroupOptions2 getGroupOptions()
	{
		return this.formatState instanceof GroupDefinition ? ((GroupDefinition)this.formatState).getGroup() : null;
	}

	/** the link joining this column to the row, null if there is none. */
	ReportObjectBase2 findLink(ReportField row)
	{
		int count = getLinkCount();
		for (int i = 0; i < count; i++) {
			ReportObjectBase2 link = getLink(i);
			if (link.getSection() == row) {
				return link;
			}
		}
		return null;
	}

	/** the labels of the summaries shown in the column's header, one per summary; a plain column shows none. */
	public java.util.List getElements()
	{
		return java.util.Collections.EMPTY_LIST;
	}

	/** the label of the summary at that index, null past the last one. */
	public TextObject2 getLabelAt(int index)
	{
		java.util.List labels = getElements();
		return index < labels.size() ? (TextObject2)labels.get(index) : null;
	}

	int getColumnWidth()
	{
		return this.columnWidth;
	}

	void setColumnWidth(int columnWidth)
	{
		this.columnWidth = columnWidth;
	}

	int getColumnOffset()
	{
		return this.columnOffset;
	}

	void setColumnOffset(int columnOffset)
	{
		this.columnOffset = columnOffset;
	}

	int getBoundWidth()
	{
		return this.boundWidth;
	}

	void setBoundWidth(int boundWidth)
	{
		this.boundWidth = boundWidth;
	}

	/** clears the offset and bound of the last layout. */
	void resetLayout()
	{
		this.columnOffset = 0;
		this.boundWidth = 0;
	}

	/** before the layout after formatting: the last layout's offset and bound go. */
	void prepareLayout()
	{
		resetLayout();
	}

	/** the column's cells get the padding left and right of their objects (left: width, right: gap X). */
	void setColumnPadding(int padding)
	{
		for (int i = 0, n = getLinkCount(); i < n; i++) {
			ReportObjectBase2 link = getLink(i);
			link.setWidth(padding);
			link.setIndex(padding);
		}
	}

	/** the width a new cell element gets. */
	int getDefaultWidth()
	{
		return ReportObjectBase2.defaultWidth;
	}

	/** the link of this column and the given row, made by the container. */
	protected ReportObjectBase2 createElement(ReportObject2 src)
	{
		return this.container.createLink((ReportField)src, this);
	}

	/** whether the column at that index starts its slot. */
	boolean isAtBoundary(int index)
	{
		int slot = this.container.getColumnSlotOf(index);
		return slot != -1 && this.container.getColumnSlotStart(slot) == index;
	}
}
