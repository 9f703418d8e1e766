/*
 * Pairs an export format with an options object and a use-default flag. The options are held as a
 * plain Object, so nothing here checks that they match the format, for example
 * CharacterSeparatedValuesExportFormatOptions for characterSeparatedValues.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ExportOptions extends ModelObject implements IExportOptions {
	private ReportExportFormat m_ExportFormatType;
	private Object m_FormatOptions;
	private boolean m_UseDefault;

	public ReportExportFormat getExportFormatType() {
		return m_ExportFormatType;
	}

	public Object getFormatOptions() {
		return m_FormatOptions;
	}

	public boolean getUseDefault() {
		return m_UseDefault;
	}

	public void setExportFormatType(ReportExportFormat exportFormatType) {
		m_ExportFormatType = exportFormatType;
	}

	public void setFormatOptions(Object formatOptions) {
		m_FormatOptions = formatOptions;
	}

	public void setUseDefault(boolean useDefault) {
		m_UseDefault = useDefault;
	}
}
