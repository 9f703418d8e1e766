package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.BoxElement;

/** A formatted piece of a box object. */
public class FormattedBoxObject extends FormattedDrawingObject {
	public FormattedBoxObject(BoxElement box, TwipSize size) {
		super(box, size);
	}
}
