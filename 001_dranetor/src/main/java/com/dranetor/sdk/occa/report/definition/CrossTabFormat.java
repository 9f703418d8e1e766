package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * The format of a crosstab: its style and the format of each row and column group, with one more
 * format past the last group for the grand total.
 */
public class CrossTabFormat extends ModelObject implements ICrossTabFormat {
	private ICrossTabStyle m_CrossTabStyle = new CrossTabStyle();
	private CrossTabGroupFormats m_RowFormats = new CrossTabGroupFormats();
	private CrossTabGroupFormats m_ColumnFormats = new CrossTabGroupFormats();
	private PropertyBag m_SummaryCells = new PropertyBag();

	public ICrossTabStyle getCrossTabStyle() {
		return m_CrossTabStyle;
	}

	/** The format of the row group of that index; a format not yet there is made when first asked for. */
	public ICrossTabGroupFormat getRowFormat(int index) {
		return format(m_RowFormats, index);
	}

	public ICrossTabGroupFormat getColumnFormat(int index) {
		return format(m_ColumnFormats, index);
	}

	private static ICrossTabGroupFormat format(CrossTabGroupFormats formats, int index) {
		while (formats.size() <= index) {
			formats.add(new CrossTabGroupFormat());
		}
		return formats.get(index);
	}

	/** Sets the field object showing summary in the cell at row and column (grand totals included). */
	public void setSummaryCell(int row, int column, int summary, IFieldObject cell) {
		m_SummaryCells.put(row + "," + column + "," + summary, cell);
	}

	public void setCrossTabStyle(ICrossTabStyle crossTabStyle) {
		m_CrossTabStyle = crossTabStyle;
	}

	/** The field object showing summary in the cell at row and column, or null. */
	public IFieldObject getSummaryCell(int row, int column, int summary) {
		return (IFieldObject) m_SummaryCells.get(row + "," + column + "," + summary);
	}
}
