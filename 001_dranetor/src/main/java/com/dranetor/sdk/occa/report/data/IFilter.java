package com.dranetor.sdk.occa.report.data;

/**
 * A named filter with text, filter items, a type and a null treatment setting. computeText is
 * separate from getText, which returns the stored text.
 */
public interface IFilter {
	String computeText();
	FilterItems getFilterItems();
	String getText();
	void setText(String text);

	FilterType getFilterType();

	String getName();

	void setName(String name);

	void setFormulaNullTreatment(FormulaNullTreatment formulaNullTreatment);
}
