/*
 * Read access to a start and end page number.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public interface IPageBasedExportFormatOptions {
	int getEndPageNumber();
	int getStartPageNumber();
}
