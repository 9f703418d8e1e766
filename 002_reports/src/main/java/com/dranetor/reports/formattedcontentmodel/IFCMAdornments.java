/*
 * Exporters read how an object is decorated through these getters: a line style for each side,
 * fore and back colours, line width, fill, corner ellipse, line spacing and gap, double-line width
 * and drop shadow size.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.enums.LineStyle;
import java.awt.Color;

/** Border, background and drop shadow of a formatted object. */
public interface IFCMAdornments {
	/**
	 * The four side getters let each side of the border carry its own line style.
	 */
	LineStyle getTopLineStyle();
	LineStyle getBottomLineStyle();
	LineStyle getRightLineStyle();
	LineStyle getLeftLineStyle();
	Color getForeColour();
	Color getBackColour();
	int getLineWidth();
	FillStyle getFillStyle();
	TwipSize getCornerEllipse();
	int getLineSpacing();
	SizeChangeEvent calcFullRect(SizeChangeEvent scev);
	int getLineGap();
	int getDoubleLineWidth();
	boolean hasDropShadow();
	boolean hasBorders();
	int getDropShadowWidth();
	int getDropShadowHeight();
	int getDefaultsVector();
	int getID();
}
