/*
 * Read-only view of one report object: its suppression state, keep-together and grow flags,
 * adornments, background colour, position and minimum sizes, and any objects it holds, reached by
 * count and index.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import java.awt.Color;

/** A report object of a record. */
public interface IRCMReportObject extends IRCMContentObject {
	boolean suppressedByDesign();
	boolean suppressedByFormula();
	boolean suppressed();
	boolean keepTogether();
	boolean canGrow();
	IRCMAdornments getAdornments();
	Color getBackgroundColour();
	BorderDefaults getPosition();
	TwipSize getMinimumContentSize();
	TwipSize getMinimumFullSize();
	String getSuppressionFormula();
	/**
	 * Both the contained-object pair and the container-level pair declare CrystalException here,
	 * unlike the contained pair of an area.
	 */
	int getContainedObjectCount() throws CrystalException;
	IRCMContentObject getContainedObject(int index) throws CrystalException;
	int getContainerLevelObjectCount() throws CrystalException;
	IRCMContentObject getContainerLevelObject(int index) throws CrystalException;
	String getObjectName();
}
