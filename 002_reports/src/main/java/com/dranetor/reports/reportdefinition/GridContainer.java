package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of a cross-tab grid: its format state is the column's group (GroupDefinition) and it
 * keeps the summary labels shown in its header.
 */
public class GridContainer extends ObjectFormat
{
	private List labels = new ArrayList();

	GridContainer(CrossTabGrid grid, short col)
	{
		super(grid, col);
		this.formatState = new GroupDefinition(grid.getDefinition());
	}

	/** the column that takes over the group and cells of a row (the grid turned over). */
	GridContainer(ElementContainer row)
	{
		super(row.getContainer(), row.getIndex());
		this.formatState = row.formatState;
		int count = row.getLinkCount();
		for (int i = 0; i < count; i++) {
			addLink(row.getLink(i));
		}
	}

	/** the object whose size holds the column's summary: the column itself while it has a total object (as ElementContainer's rows). */
	ReportObject2 getSummaryObject()
	{
		return this.totalObject != null ? this : null;
	}

	GroupDefinition getFormat()
	{
		return (GroupDefinition)this.formatState;
	}

	public GroupOptions2 getGroupOptions()
	{
		return getFormat().getGroup();
	}

	void setGroupOptions(GroupOptions2 group)
	{
		getFormat().setGroup(group, this);
	}

	int getLabelCount()
	{
		return this.labels.size();
	}

	public List getElements()
	{
		return this.labels;
	}

	/** null past the last label. */
	public TextObject2 getLabelAt(int index)
	{
		return index < this.labels.size() ? (TextObject2)this.labels.get(index) : null;
	}

	void removeElementAt(int index)
	{
		ReportObject label = (ReportObject)this.labels.remove(index);
		label.reset();
	}

	void removeAllElements()
	{
		while (!this.labels.isEmpty()) {
			removeElementAt(this.labels.size() - 1);
		}
	}

	/** the labels rebuilt, one per summary of the grid in summary order (as a row's). */
	void loadElements(FieldStyle newStyle)
	{
		this.labels.clear();
		CrossTabGrid grid = (CrossTabGrid)getContainer();
		CrossTabReportObject crossTab = (CrossTabReportObject)grid.getCrossTab();
		int summaryCount = grid.getSummaryCount();
		for (int i = 0; i < summaryCount; i++) {
			this.labels.add(createLabel(grid, crossTab, i, newStyle));
		}
	}

	/** the label of the summary at that index; it takes the first label's height to keep the row even. */
	void insertElement(int field, FieldStyle newStyle)
	{
		CrossTabGrid grid = (CrossTabGrid)getContainer();
		CrossTabReportObject crossTab = (CrossTabReportObject)grid.getCrossTab();
		TextObject2 label = createLabel(grid, crossTab, field, newStyle);
		if (this.labels.size() > 0) {
			label.setHeight(((TextObject2)this.labels.get(0)).getHeight3());
		}
		this.labels.add(field, label);
	}

	private TextObject2 createLabel(CrossTabGrid grid, CrossTabReportObject crossTab, int field, FieldStyle style)
	{
		SummaryField2 summary = (SummaryField2)grid.getSummary(field);
		TextObject2 label = TextObject2.create(crossTab, summary.getLeftOperand().getBaseName(), style);
		CrossTabReportObject.applyDefaultSize(crossTab.getReportDefinition(), label);
		return label;
	}

	/**
	 * reads a column: it is stored as a row is (ElementContainer.loadFrom: base content, then its
	 * labels) and takes over that row's group, cells and labels.
	 */
	static GridContainer read(com.dranetor.reports.common.serialization.RecordReader r, CrossTabGrid grid, SectionLayout.GroupAreaPair layout) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
	{
		ElementContainer row = ElementContainer.loadFrom(r, grid, layout);
		GridContainer column = new GridContainer(row);
		for (int i = 0; i < row.getLabelCount(); i++) {
			column.labels.add(row.getLabelAt(i));
		}
		return column;
	}

	/** whether the column shows labels (its header row). */
	public boolean hasElements()
	{
		return !this.labels.isEmpty();
	}
}
