/*
 * Read access to the RTF page-break setting.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public interface IEditableRTFExportFormatOptions {
	boolean getInsertPageBreaks();
}
