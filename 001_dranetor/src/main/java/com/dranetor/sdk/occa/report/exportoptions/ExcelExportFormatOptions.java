package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * Options for an Excel export, with the same four fields and getters as
 * DataOnlyExcelExportFormatOptions. There are no setters here, so within this class the values
 * stay 0, false and null.
 */
public class ExcelExportFormatOptions extends ModelObject implements IExcelExportFormatOptions {
	private int m_BaseAreaGroupNumber;
	private AreaSectionKind m_BaseAreaType;
	private int m_ConstantColWidth;
	private boolean m_UseConstantColWidth;

	public int getBaseAreaGroupNumber() {
		return m_BaseAreaGroupNumber;
	}

	public AreaSectionKind getBaseAreaType() {
		return m_BaseAreaType;
	}

	public int getConstantColWidth() {
		return m_ConstantColWidth;
	}

	public boolean getUseConstantColWidth() {
		return m_UseConstantColWidth;
	}
}
