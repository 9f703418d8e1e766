/*
 * Read-only view of an area in the record content model: its position, keep-together and grow
 * flags, adornments and background colour, suppression and hidden state, minimum sizes, and the
 * content objects it holds, reached by count and index.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import java.awt.Color;

/** An area of a record and the sections in it. */
public interface IRCMAreaObject extends IRCMContentObject {
	/**
	 * Unlike the container-level pair below, this count-and-index pair declares no checked
	 * exception.
	 */
	int getContainedObjectCount();
	IRCMContentObject getContainedObject(int index);
	BorderDefaults getPosition();
	boolean isEmbeddable();
	boolean keepTogether();
	boolean canGrow();
	IRCMAdornments getAdornments();
	Color getBackgroundColour();
	int getContainerLevelObjectCount() throws CrystalException;
	IRCMContentObject getContainerLevelObject(int index) throws CrystalException;
	TwipSize getMinimumContentSize();
	TwipSize getMinimumFullSize();
	boolean suppressed();
	String getSuppressionFormula();
	boolean suppressedByDesign();
	boolean suppressedByFormula();
	boolean hidden();
	String getObjectName();
}
