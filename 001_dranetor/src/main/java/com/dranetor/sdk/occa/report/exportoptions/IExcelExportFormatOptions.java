/*
 * Read access to Excel export options; ExcelExportFormatOptions implements it.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.definition.AreaSectionKind;

public interface IExcelExportFormatOptions {
	int getBaseAreaGroupNumber();
	AreaSectionKind getBaseAreaType();
	int getConstantColWidth();
	boolean getUseConstantColWidth();
}
