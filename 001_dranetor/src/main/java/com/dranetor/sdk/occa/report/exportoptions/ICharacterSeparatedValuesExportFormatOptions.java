package com.dranetor.sdk.occa.report.exportoptions;

public interface ICharacterSeparatedValuesExportFormatOptions {
	/** How the values are exported: in the standard way or as older versions did. */
	enum ExportMode {
		standardMode,
		legacyMode
	}

	/** Whether the values of report or group sections are exported, and whether apart from the rest. */
	enum ExportSectionsOption {
		export,
		exportIsolated,
		doNotExport
	}

	String getDelimiter();

	ExportMode getExportMode();

	ExportSectionsOption getGroupSectionsOption();

	boolean getPreserveDateFormatting();

	boolean getPreserveNumberFormatting();

	ExportSectionsOption getReportSectionsOption();

	String getSeparator();
}
