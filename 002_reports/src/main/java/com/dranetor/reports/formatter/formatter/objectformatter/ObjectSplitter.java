package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.formatter.formatter.FormatterException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits the children of a container at a height: a child crossing the height is split and the
 * boundary where it continues goes into the child boundaries under the child's key; a child
 * wholly below goes into reformat (when given). splitDelta moves the cut down.
 */
final class ObjectSplitter {
	private ObjectSplitter() {
	}

	/** The container's boundary at the cut, null when no child continues below it. */
	static Boundary split(ObjectContainer container, int height, Boundary previous, Map childBoundaries, boolean rightJustify, int splitDelta, List reformat) throws FormatterException {
		Map boundaries = childBoundaries == null ? new HashMap() : childBoundaries;
		int cut = height + splitDelta;
		boolean continues = false;
		for (int i = 0; i < container.getChildCount(); ++i) {
			FormattedPage child = container.getChild(i);
			BorderDefaults offset = container.getOffset(child);
			int top = offset.y;
			if (top + child.getHeight() <= cut) {
				continue;
			}
			continues = true;
			if (top >= cut) {
				if (reformat != null) {
					reformat.add(child);
				}
			} else {
				Boundary boundary = child.split(cut - top);
				if (boundary != null) {
					boundaries.put(container.getChildKey(child), boundary);
				}
			}
		}
		return continues ? new MapBoundary(cut, previous, boundaries) : null;
	}
}
