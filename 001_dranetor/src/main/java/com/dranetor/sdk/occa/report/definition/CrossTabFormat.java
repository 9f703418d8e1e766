package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The format of a crosstab: its style and the format of each row and column group, with one more
 * format past the last group for the grand total.
 */
public class CrossTabFormat extends ModelObject implements ICrossTabFormat {
	private ICrossTabStyle m_CrossTabStyle;
	private CrossTabGroupFormats m_RowFormats = new CrossTabGroupFormats();
	private CrossTabGroupFormats m_ColumnFormats = new CrossTabGroupFormats();

	public ICrossTabStyle getCrossTabStyle() {
		return m_CrossTabStyle;
	}

	public ICrossTabGroupFormat getRowFormat(int index) {
		return m_RowFormats.get(index);
	}

	public ICrossTabGroupFormat getColumnFormat(int index) {
		return m_ColumnFormats.get(index);
	}
}
