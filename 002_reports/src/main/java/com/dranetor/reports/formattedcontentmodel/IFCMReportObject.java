/*
 * Common view of any report object on a formatted page: its kind, name, tooltip and hyperlink,
 * rotation, clipping, CSS class, group, bookmark and data context, its adornments and whether each
 * side is closed.
 */
package com.dranetor.reports.formattedcontentmodel;

import java.awt.Graphics2D;

/** A report object on a formatted page. */
public interface IFCMReportObject {
	/**
	 * IFCMFieldObject and IFCMTextObject both extend this interface and repeat this signature.
	 */
	FormattedObjectType getObjectType();
	String getToolTipText();
	String getHyperlinkText();
	int getObjectRotation();
	String getObjectName();
	boolean isClipped();
	ClippingType getClippingType(Graphics2D graphics);
	int getDefaultsVector();
	String getCssClass();
	IFCMReportPartBookmark getReportPartBookmark();
	String getGroupNamePath();
	String getGroupName();
	String getDataContext();
	IFCMAdornments getAdornments();
	boolean isClosedAtTop();
	boolean isClosedAtBottom();
	boolean isClosedAtLeft();
	boolean isClosedAtRight();
}
