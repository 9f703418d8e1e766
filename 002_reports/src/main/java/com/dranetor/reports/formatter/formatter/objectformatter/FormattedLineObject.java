package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.LineObject;

/** A formatted piece of a line object; its size is 0 across the line. */
public class FormattedLineObject extends FormattedDrawingObject {
	public FormattedLineObject(LineObject line, TwipSize size) {
		super(line, size);
	}
}
