package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.common.CrystalException;

/** What the section formatter knows of the section it is laying out: current, first, end and cached section instances and the groups seen. */
public interface LayoutState {
	SectionInstance getCurrentObject() throws CrystalException;
	SectionInstance getEndObject() throws CrystalException;
	SectionInstance getCachedNewObject() throws CrystalException;
	SectionInstance getFirstObject() throws CrystalException;
	SectionInstance getCachedObject() throws CrystalException;
	int getLastIndex();
	GroupLayout getGroupAt(int groupIndex);
	boolean isFlagged();
	boolean isEndMarked();
	boolean isFirstValid();
	boolean isEndValid();
	boolean isNewValid();
	boolean hasContent(int group);
	void setFormatterFlag(boolean value);
	String getObjectName();
}
