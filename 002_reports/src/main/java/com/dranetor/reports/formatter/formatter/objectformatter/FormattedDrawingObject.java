package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.BorderedReportObject;

/**
 * A formatted piece of a line or box (a drawing object may run over several sections and pages).
 * An edge where the drawing object was cut is left open, so its border is not drawn there.
 */
public abstract class FormattedDrawingObject extends FormattedObject {
	private final BorderedReportObject drawingObject;

	protected FormattedDrawingObject(BorderedReportObject drawingObject, TwipSize size) {
		super(null, null);
		this.drawingObject = drawingObject;
		this.setSize(size);
	}

	public void setClosedAtTop(boolean closed) {
		this.closedAtTop = closed;
	}

	public void setClosedAtBottom(boolean closed) {
		this.closedAtBottom = closed;
	}

	public void setClosedAtLeft(boolean closed) {
		this.closedAtLeft = closed;
	}

	public void setClosedAtRight(boolean closed) {
		this.closedAtRight = closed;
	}
}
