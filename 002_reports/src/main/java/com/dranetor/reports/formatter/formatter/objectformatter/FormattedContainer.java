package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;

/**
 * A formatted container of sections (an area): sections are stacked from top to bottom, each
 * shifted right by the border space reserved for it.
 */
public class FormattedContainer extends FormattedCompositeObject {
	public FormattedContainer(Boundary top, Boundary bottom, int initialCapacity) {
		super(top, bottom, initialCapacity);
	}

	/** Adds section below the last child, moved right by offset.x and down by offset.y. */
	public void addSection(FormattedSection section, BorderDefaults offset) {
		FormattedPage child = (FormattedPage) section;
		int y = 0;
		int count = getChildCount();
		if (count > 0) {
			FormattedPage last = getChild(count - 1);
			y = getOffset(last).y + last.getHeight();
		}
		addChild(child);
		setOffset(child, new BorderDefaults(offset.x, y + offset.y));
	}

	/** Where child lies in the container. */
	public BorderDefaults getChildBorder(FormattedPage child) {
		return getOffset(child);
	}
}
