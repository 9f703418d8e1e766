/*
 * Extends the group options with the settings for specified grouping: a filter list, plus a name
 * and a type for values that no filter covers. Each setting is held in a field with a getter and
 * setter, and none of them is checked.
 */
package com.dranetor.sdk.occa.report.data;

public class SpecifiedGroupOptions extends GroupOptions implements ISpecifiedGroupOptions {
	/**
	 * Starts as an empty Filters list, so the getter does not return null unless the setter is
	 * given null.
	 */
	private Filters m_SpecifiedValueFilters = new Filters();
	private String m_UnspecifiedValuesName;
	private UnspecifiedValuesType m_UnspecifiedValuesType;

	public Filters getSpecifiedValueFilters() {
		return m_SpecifiedValueFilters;
	}

	public String getUnspecifiedValuesName() {
		return m_UnspecifiedValuesName;
	}

	public UnspecifiedValuesType getUnspecifiedValuesType() {
		return m_UnspecifiedValuesType;
	}

	public void setSpecifiedValueFilters(Filters specifiedValueFilters) {
		m_SpecifiedValueFilters = specifiedValueFilters;
	}

	public void setUnspecifiedValuesName(String unspecifiedValuesName) {
		m_UnspecifiedValuesName = unspecifiedValuesName;
	}

	public void setUnspecifiedValuesType(UnspecifiedValuesType unspecifiedValuesType) {
		m_UnspecifiedValuesType = unspecifiedValuesType;
	}
}
