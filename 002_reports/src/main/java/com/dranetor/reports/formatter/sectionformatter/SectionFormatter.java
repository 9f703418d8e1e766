package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;

/**
 * Formats the sections of a report record by record. The section layout state asks it for the
 * section that follows the current one (new section), for the section it already formatted after
 * it (cached section), and tells it when the layout flags the current section. obtf: the report is
 * formatted one time through (in-place subreports are not formatted into the sections).
 */
public abstract class SectionFormatter implements FormatterBase {
	abstract SectionInstance getNewSection(SectionInstance current) throws com.dranetor.reports.common.CrystalException;

	abstract SectionInstance getCachedSection(SectionInstance current) throws com.dranetor.reports.common.CrystalException;

	abstract void setFlag(boolean value);

	abstract boolean isObtf();

	/** Formats the sections' objects with the data of the record being formatted. */
	abstract FormatContext getFormatContext();

	/** The section layouts of the report the sections are formatted in. */
	abstract FormatterContext getPageContext();

	/** The report object formatted (SectionLayoutState names itself after its section). */
	abstract com.dranetor.reports.reportdefinition.ReportObject getReport();
}
