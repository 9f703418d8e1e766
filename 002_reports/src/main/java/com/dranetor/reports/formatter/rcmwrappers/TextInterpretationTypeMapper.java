package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.recordcontentmodel.IRCMTextInterpretationType;
import com.dranetor.reports.reportdefinition.StringFieldProperties;

/** Turns the text interpretation of string field properties into its record content model value. */
final class TextInterpretationTypeMapper {
	private TextInterpretationTypeMapper() {
	}

	static IRCMTextInterpretationType map(StringFieldProperties.TextInterpretationType type) {
		if (type == StringFieldProperties.TextInterpretationType.rtf) {
			return IRCMTextInterpretationType.rtf;
		}
		if (type == StringFieldProperties.TextInterpretationType.html) {
			return IRCMTextInterpretationType.html;
		}
		return IRCMTextInterpretationType.uninterpreted;
	}
}
