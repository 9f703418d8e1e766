package com.dranetor.reports.formatter.sectionformatter;

import java.util.ArrayList;

/**
 * The sections of one group level laid out so far while a section is formatted, and the index of
 * the group value they belong to (-1: none yet).
 */
class GroupLayout {
	private final SectionFormatter formatter;
	private final int groupIndex;
	private final ArrayList sections = new ArrayList();
	private int value = -1;

	GroupLayout(SectionFormatter formatter, int groupIndex) {
		this.formatter = formatter;
		this.groupIndex = groupIndex;
	}

	void addSection(SectionInstance section) {
		sections.add(section);
	}

	boolean hasContent() {
		return !sections.isEmpty();
	}

	void setValue(int index) {
		this.value = index;
	}

	/** Forgets the sections and the group value. */
	void reset() {
		sections.clear();
		value = -1;
	}
}
