package com.dranetor.sdk.occa.report.data;

/**
 * Group options built from a set of specified value filters, plus a type and a name for
 * unspecified values. All three are settable.
 */
public interface ISpecifiedGroupOptions extends IGroupOptions {
	Filters getSpecifiedValueFilters();
	String getUnspecifiedValuesName();
	UnspecifiedValuesType getUnspecifiedValuesType();
	void setSpecifiedValueFilters(Filters specifiedValueFilters);

	void setUnspecifiedValuesName(String unspecifiedValuesName);

	void setUnspecifiedValuesType(UnspecifiedValuesType unspecifiedValuesType);
}
