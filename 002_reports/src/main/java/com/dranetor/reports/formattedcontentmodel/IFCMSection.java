/*
 * View of a formatted section on a page: its kind, background colour, size and full size,
 * suppression, header and underlay flags, CSS class, name and group.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AreaKind;
import java.awt.Color;

/** A formatted section of a page. */
public interface IFCMSection {
	Color getBackgroundColour();
	AreaKind getSectionType();
	boolean isSuppressed();
	TwipSize getSize();
	TwipSize getFullSize();
	FormattedObjectType getObjectType();
	int getDefaultsVector();
	String getCssClass();
	String getName();
	boolean isUnderlayed();
	boolean isHeader();
	/**
	 * The group info carries the level, depth, name, name path and index path.
	 */
	IFCMGroupInfo getGroupInfo();
}
