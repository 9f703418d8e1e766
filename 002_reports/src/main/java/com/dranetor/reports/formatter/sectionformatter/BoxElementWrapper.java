package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.reportdefinition.PositionedObject;

/** A repeating positioned object (line, box) of a section, shown at its design size without being formatted. */
class BoxElementWrapper extends FormattedObject {
	private final PositionedObject element;

	BoxElementWrapper(PositionedObject element, TwipSize size) {
		super(null, null);
		this.element = element;
		this.setSize(size);
	}

	public Object getObject() {
		return element;
	}
}
