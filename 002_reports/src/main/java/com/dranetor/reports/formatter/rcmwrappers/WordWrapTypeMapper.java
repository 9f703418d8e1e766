package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.recordcontentmodel.IRCMWordWrapType;
import com.dranetor.reports.reportdefinition.StringFieldProperties;

/** Turns the word wrap setting of string field properties into its record content model value. */
final class WordWrapTypeMapper {
	private WordWrapTypeMapper() {
	}

	static IRCMWordWrapType map(StringFieldProperties.WordWrapType type) {
		return type == StringFieldProperties.WordWrapType.on ? IRCMWordWrapType.on : IRCMWordWrapType.off;
	}
}
