package com.dranetor.reports.reportdefinition;

/**
 * A row (data field) of a grid container. Its links pair it with each visible column.
 */
public abstract class ReportField extends GridElement
{
	/** row height as laid out, offset of the row and the height it is bound to. */
	protected int rowHeight = 0;
	protected int rowOffset = 0;
	protected int boundHeight = 0;
	/** what an OLAP grid row (EmbeddedFieldStyle) is bound to: frame style, text format, extent. */
	protected BoundObjectHolder styleHolder = null;

	protected ReportField()
	{
	}

	ReportField(DataObjectContainer container, short index)
	{
		super(container, index);
	}

	/** the link joining this row to the column, null if there is none. */
	ReportObjectBase2 findLink(ObjectFormat column)
	{
		int count = getLinkCount();
		for (int i = 0; i < count; i++) {
			ReportObjectBase2 link = getLink(i);
			if (link.getFormat() == column) {
				return link;
			}
		}
		return null;
	}

	/** the labels of the summaries shown beside the row, one per summary; a plain row shows none. */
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

	int getRowHeight()
	{
		return this.rowHeight;
	}

	void setRowHeight(int rowHeight)
	{
		this.rowHeight = rowHeight;
	}

	int getRowOffset()
	{
		return this.rowOffset;
	}

	void setRowOffset(int rowOffset)
	{
		this.rowOffset = rowOffset;
	}

	int getBoundHeight()
	{
		return this.boundHeight;
	}

	void setBoundHeight(int boundHeight)
	{
		this.boundHeight = boundHeight;
	}

	/** clears the offset and bound of the last layout. */
	void resetLayout()
	{
		this.rowOffset = 0;
		this.boundHeight = 0;
	}

	/** before the layout after formatting: the last layout's offset and bound go. */
	void prepareLayout()
	{
		resetLayout();
	}

	/** the row's cells get the padding above and below their objects (top: height, bottom: gap Y). */
	void setRowPadding(int padding)
	{
		for (int i = 0, n = getLinkCount(); i < n; i++) {
			ReportObjectBase2 link = getLink(i);
			link.setHeight(padding);
			link.setIndexFlag(padding);
		}
	}

	/** the link of this row and the given column, made by the container. */
	protected ReportObjectBase2 createElement(ReportObject2 src)
	{
		return this.container.createLink(this, (ObjectFormat)src);
	}

	/** whether the row at that index starts its slot. */
	boolean isAtBoundary(int index)
	{
		int slot = this.container.getRowSlotOf(index);
		return slot != -1 && this.container.getRowSlotStart(slot) == index;
	}

	/** The options of the row's group (GridElement.getGroup). */
	public GroupOptions2 getGroupOptions()
	{
		return getGroup();
	}
}
