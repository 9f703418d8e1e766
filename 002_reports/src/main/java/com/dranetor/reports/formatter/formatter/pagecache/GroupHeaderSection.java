package com.dranetor.reports.formatter.formatter.pagecache;

import java.util.ArrayList;

/**
 * The page start cache: the start of every vertical page found so far, in page order (page 1
 * first). A page start added for the first time gets the next page number; the keys of horizontal
 * pages are kept by their vertical page start.
 */
class GroupHeaderSection {
	private final ArrayList pageStarts = new ArrayList();

	boolean isEmpty() {
		return pageStarts.isEmpty();
	}

	void addPageStart(ObjectKey key) {
		if (key instanceof PageStart) {
			PageStart start = (PageStart) key;
			if (start.getPageN() >= 1 && start.getPageN() <= pageStarts.size()) {
				pageStarts.set(start.getPageN() - 1, start);
			} else {
				start.setPageN(pageStarts.size() + 1);
				pageStarts.add(start);
			}
		} else {
			key.getPageStart().addStartKey(key);
		}
	}

	/** The key of horizontal page horizontalPageN of page pageN, null while it is not known. */
	ObjectKey findPageStart(int pageN, int horizontalPageN) {
		if (pageN < 1 || pageN > pageStarts.size()) {
			return null;
		}
		return ((PageStart) pageStarts.get(pageN - 1)).getStartKeyAt(horizontalPageN);
	}

	/** The start of page pageN or, while it is not known, of the last page known before it; null when empty. */
	PageStart getPageStart(int pageN) {
		if (pageStarts.isEmpty()) {
			return null;
		}
		int index = Math.max(1, Math.min(pageN, pageStarts.size())) - 1;
		return (PageStart) pageStarts.get(index);
	}
}
