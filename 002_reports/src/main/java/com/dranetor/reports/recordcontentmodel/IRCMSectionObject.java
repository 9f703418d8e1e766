/*
 * Read-only view of a section in the record content model: its position and minimum sizes,
 * keep-together, grow and hidden flags, adornments, background colour, suppression state, and the
 * objects it contains.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import java.awt.Color;

/** A section of a record and the objects in it. */
public interface IRCMSectionObject extends IRCMContentObject {
	BorderDefaults getPosition();
	TwipSize getMinimumContentSize();
	TwipSize getMinimumFullSize();
	boolean keepTogether();
	IRCMAdornments getAdornments();
	Color getBackgroundColour();
	boolean suppressedByDesign();
	boolean suppressedByFormula();
	boolean hidden();
	/**
	 * Only the count of contained objects declares CrystalException; fetching one by index
	 * declares none.
	 */
	int getContainedObjectCount() throws CrystalException;
	IRCMContentObject getContainedObject(int index);
	boolean suppressed();
	boolean canGrow();
	int getContainerLevelObjectCount() throws CrystalException;
	IRCMContentObject getContainerLevelObject(int index) throws CrystalException;
	String getSuppressionFormula();
}
