/*
 * Export formats, each with a fixed integer code that value() returns; codes run 0 to 8 and then
 * 10, and no constant has 9.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public enum ReportExportFormat {
	crystalReports(0),
	MSWord(1),
	MSExcel(2),
	RTF(3),
	tabSeparatedText(4),
	PDF(5),
	recordToMSExcel(6),
	text(7),
	characterSeparatedValues(8),
	editableRTF(10);

	private final int value;

	private ReportExportFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
