package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.totaller.TotalGroupCell;

import java.util.ArrayList;
import java.util.List;

/**
 * A header slot of a cross-tab grid (a row or a column group): its group value, the second value
 * (the group's end value) and the third (the value shown), its texts, its cells and its summary
 * value. Slots of one header are chained (getNext).
 */
public class FormulaSlot extends TotalGroupCell
{
	private FieldValue secondaryValue;
	private FieldValue tertiaryValue;
	private FieldValue startValue;
	private FieldValue summaryValue;
	private String label;
	private String tooltip;
	private String valueText;
	private boolean others;
	private boolean active = true;
	private int groupSet;
	private FormulaSlot next;
	private final List slotCells = new ArrayList();
	private boolean cellsFinished;
	private boolean totalsFinished;

	public FormulaSlot(int level, int index, FieldValue value, FieldValue secondaryValue, FieldValue tertiaryValue)
	{
		this(false, level, index, value, secondaryValue, tertiaryValue);
	}

	protected FormulaSlot(boolean column, int level, int index, FieldValue value, FieldValue secondaryValue, FieldValue tertiaryValue)
	{
		super(column, level, index);
		setValue(value);
		this.secondaryValue = secondaryValue;
		this.tertiaryValue = tertiaryValue;
	}

	public void setGroupValue(FieldValue value)
	{
		setValue(value);
	}

	public FieldValue getSecondaryValue()
	{
		return secondaryValue;
	}

	public FieldValue getTertiaryValue()
	{
		return tertiaryValue;
	}

	/** The group's end value. */
	public FieldValue getEndValue()
	{
		return secondaryValue;
	}

	public void setEndValue(FieldValue value)
	{
		this.secondaryValue = value;
	}

	public FieldValue getStartValue()
	{
		return startValue;
	}

	public void setStartValue(FieldValue value)
	{
		this.startValue = value;
	}

	/** The value shown for the group. */
	public FieldValue getDisplayValue()
	{
		return tertiaryValue;
	}

	public FieldValue getFirstValue()
	{
		return getValue();
	}

	public FieldValue getSecondValue()
	{
		return secondaryValue;
	}

	public FieldValue getSummaryValue()
	{
		return summaryValue;
	}

	public void setSummaryValue(FieldValue value)
	{
		this.summaryValue = value;
	}

	/** Whether the summary is shown against a base (the group has a summary value). */
	public boolean getShowBase()
	{
		return summaryValue != null;
	}

	public int getGroupIndex()
	{
		return getIndex();
	}

	public int getGroupSet()
	{
		return groupSet;
	}

	public void setGroupSet(int groupSet)
	{
		this.groupSet = groupSet;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	public String getValueText()
	{
		return valueText;
	}

	public void setValueText(String valueText)
	{
		this.valueText = valueText;
	}

	/** The slot collects the groups not shown on their own ("others"). */
	public boolean isOthers()
	{
		return others;
	}

	public void setOthers(boolean others)
	{
		this.others = others;
	}

	/** Puts the cell at the index, growing the cells as needed. */
	public void putCell(int index, Object cell)
	{
		while (slotCells.size() <= index)
			slotCells.add(null);
		slotCells.set(index, cell);
	}

	public Object getSlotCell(int index)
	{
		return index < slotCells.size() ? slotCells.get(index) : null;
	}

	public void finishCells()
	{
		cellsFinished = true;
	}

	public void finishTotals()
	{
		totalsFinished = true;
	}

	public boolean isFinished()
	{
		return cellsFinished && totalsFinished;
	}

	/** A slot without a value. */
	public boolean isEmpty()
	{
		return getValue() == null;
	}

	public FormulaSlot getNext()
	{
		return next;
	}

	public void setNext(FormulaSlot next)
	{
		this.next = next;
	}

	/** The cell of the cross-tab holding the slot's summary. */
	public CrossTabCell getSummary(CrossTabBase crossTab)
	{
		return getSummaryCell(crossTab);
	}

	/** The format object of the slot's level. */
	public ReportObject2 getReportObject(CrossTabBase crossTab)
	{
		return getGroupFormat(crossTab);
	}
}
