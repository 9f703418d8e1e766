package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.formatter.formatter.FormatterException;

import java.util.List;
import java.util.Map;

/**
 * Cuts a formatted section at a height: objects wholly above stay, objects wholly below move to
 * the next page (they go into reformat), objects crossing the height are split and their
 * boundary (where they continue) goes into the state map under their report object.
 */
final class ObjectCutter {
	private ObjectCutter() {
	}

	/**
	 * Returns the cut (height used and the continuing objects' boundaries), or null when nothing
	 * fits above the height. An object taller than the height may push the cut down to its bottom
	 * when the section can expand, but not past expansionLimit.
	 */
	static CutState cut(FormattedCompositeObject section, int height, Boundary topState, Map states, boolean canExpand, int expansionLimit, List reformat) throws FormatterException {
		int cutHeight = height;
		boolean anyAbove = false;
		for (int i = 0; i < section.getCount(); ++i) {
			FormattedObject child = section.getChild(i);
			BorderDefaults position = section.getPosition(child);
			int top = position.y;
			int bottom = top + child.getHeight();
			if (bottom <= height) {
				anyAbove = true;
			} else if (top >= height) {
				reformat.add(child);
			} else if (canExpand && bottom <= expansionLimit) {
				cutHeight = Math.max(cutHeight, bottom);
				anyAbove = true;
			} else {
				Boundary boundary = child.split(height - top);
				if (boundary == null) {
					reformat.add(child);
				} else {
					states.put(child instanceof FormattedReportObject ? ((FormattedReportObject) child).getReportObject() : child, boundary);
					anyAbove = true;
				}
			}
		}
		if (!anyAbove) {
			return null;
		}
		return new CutState(cutHeight, topState, states);
	}
}
