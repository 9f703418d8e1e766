/*
 * Settings for exporting a report as character-separated values: the separator and delimiter
 * strings, the export mode, whether report and group section values are exported, and whether date
 * and number formatting is preserved. Each getter and setter reads or writes one field directly.
 * An instance left unchanged reports standardMode, export for both section kinds and false for
 * both formatting flags.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/** Separated values: the values separated by a comma and enclosed in double quotes unless set otherwise. */
public class CharacterSeparatedValuesExportFormatOptions extends ModelObject implements ICharacterSeparatedValuesExportFormatOptions {
	/**
	 * Setters accept any string, including null, an empty string or more than one character;
	 * nothing here checks the separator against the delimiter.
	 */
	private String m_Separator = ",";
	private String m_Delimiter = "\"";
	private ExportMode m_ExportMode = ExportMode.standardMode;
	/**
	 * Report and group sections start with the same option but are held separately, so changing
	 * one leaves the other as it was.
	 */
	private ExportSectionsOption m_ReportSectionsOption = ExportSectionsOption.export;
	private ExportSectionsOption m_GroupSectionsOption = ExportSectionsOption.export;
	/**
	 * Both formatting flags start false until set.
	 */
	private boolean m_PreserveDateFormatting;
	private boolean m_PreserveNumberFormatting;

	public String getDelimiter() {
		return m_Delimiter;
	}

	public void setDelimiter(String delimiter) {
		m_Delimiter = delimiter;
	}

	public ExportMode getExportMode() {
		return m_ExportMode;
	}

	public void setExportMode(ExportMode exportMode) {
		m_ExportMode = exportMode;
	}

	public ExportSectionsOption getGroupSectionsOption() {
		return m_GroupSectionsOption;
	}

	public void setGroupSectionsOption(ExportSectionsOption option) {
		m_GroupSectionsOption = option;
	}

	public boolean getPreserveDateFormatting() {
		return m_PreserveDateFormatting;
	}

	public void setPreserveDateFormatting(boolean preserve) {
		m_PreserveDateFormatting = preserve;
	}

	public boolean getPreserveNumberFormatting() {
		return m_PreserveNumberFormatting;
	}

	public void setPreserveNumberFormatting(boolean preserve) {
		m_PreserveNumberFormatting = preserve;
	}

	public ExportSectionsOption getReportSectionsOption() {
		return m_ReportSectionsOption;
	}

	public void setReportSectionsOption(ExportSectionsOption option) {
		m_ReportSectionsOption = option;
	}

	public String getSeparator() {
		return m_Separator;
	}

	public void setSeparator(String separator) {
		m_Separator = separator;
	}
}
