package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * A record, group or view-time filter: its formula text and the items it was built from.
 */
public class Filter extends ModelObject implements IFilter {
	private FilterType m_FilterType;
	private FilterItems m_FilterItems = new FilterItems();
	private String m_Text;
	private String m_Name;
	private FormulaNullTreatment m_FormulaNullTreatment;

	public Filter() {
	}

	public Filter(FilterType filterType) {
		m_FilterType = filterType;
	}

	/** A filter with the content of filter. */
	public Filter(IFilter filter) {
		((Filter) filter).copyTo(this, true);
	}

	/** The formula text of the filter; "" for a filter without one. */
	public String computeText() {
		return m_Text == null ? "" : m_Text;
	}

	public FilterItems getFilterItems() {
		return m_FilterItems;
	}

	public String getText() {
		return m_Text;
	}

	public void setText(String text) {
		m_Text = text;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public String getName() {
		return m_Name;
	}

	public FilterType getFilterType() {
		return m_FilterType;
	}

	public void setFormulaNullTreatment(FormulaNullTreatment formulaNullTreatment) {
		m_FormulaNullTreatment = formulaNullTreatment;
	}
}
