package com.dranetor.reports.formatter.sectionformatter;

/** The pools of the section formatter's pooled objects. */
final class SectionPools {
	private static final SectionPools INSTANCE = new SectionPools();

	final ReportSection.ReportSectionPool sectionPool = new ReportSection.ReportSectionPool();

	private SectionPools() {
	}

	static SectionPools getInstance() {
		return INSTANCE;
	}
}
