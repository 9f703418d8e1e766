package com.dranetor.reports.formatter.sectionformatter;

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
}
