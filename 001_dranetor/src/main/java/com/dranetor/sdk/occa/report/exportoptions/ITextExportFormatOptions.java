/*
 * Read access to characters per inch and lines per page.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public interface ITextExportFormatOptions {
	int getCharactersPerInch();
	int getLinesPerPage();
}
