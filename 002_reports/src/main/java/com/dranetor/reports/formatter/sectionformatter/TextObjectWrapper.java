package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.reportdefinition.TextObject2;

/** A repeating text object of a section, shown at its design size without being formatted. */
class TextObjectWrapper extends FormattedObject {
	private final TextObject2 text;

	TextObjectWrapper(TextObject2 text, TwipSize size) {
		super(null, null);
		this.text = text;
		this.setSize(size);
	}

	public Object getObject() {
		return text;
	}
}
