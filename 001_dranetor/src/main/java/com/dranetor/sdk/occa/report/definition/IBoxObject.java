/*
 * A drawing object with a fill color, a close-border flag and a corner ellipse width and height,
 * all read-only here.
 */
package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

public interface IBoxObject extends IDrawingObject {

	Color getFillColor();

	boolean getAlwaysCloseBorder();

	int getCornerEllipseWidth();

	int getCornerEllipseHeight();
}
