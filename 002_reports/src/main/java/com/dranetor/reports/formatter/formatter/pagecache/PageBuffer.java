package com.dranetor.reports.formatter.formatter.pagecache;

import java.util.LinkedList;

/** The last few formatted pages; adding a page beyond the capacity drops the oldest one. */
class PageBuffer {
	private final int capacity;
	private final LinkedList pages = new LinkedList();

	PageBuffer(int capacity) {
		this.capacity = capacity;
	}

	void add(ReportPartPage page) {
		pages.remove(find(page.getPageN(), page.getHorizontalPageN()));
		pages.addLast(page);
		while (pages.size() > capacity) {
			pages.removeFirst();
		}
	}

	void clear() {
		pages.clear();
	}

	/** The buffered page pageN, horizontal page horizontalPageN; null when it is not buffered. */
	FormattedReportPart find(int pageN, int horizontalPageN) {
		for (int i = 0; i < pages.size(); i++) {
			ReportPartPage page = (ReportPartPage) pages.get(i);
			if (page.getPageN() == pageN && page.getHorizontalPageN() == horizontalPageN) {
				return page;
			}
		}
		return null;
	}
}
