/*
 * A report object for a named subreport, with on-demand and blank-suppression flags, two captions,
 * a font color and condition formulas, all read-only here.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ISubreportObject extends IReportObject {
	String getSubreportName();

	boolean getEnableOnDemand();

	IFontColor getFontColor();

	boolean getSuppressBlankSubreport();

	SubreportObjectConditionFormulas getSubreportObjectConditionFormulas();

	String getPreviewTabCaption();

	String getOnDemandCaption();
}
