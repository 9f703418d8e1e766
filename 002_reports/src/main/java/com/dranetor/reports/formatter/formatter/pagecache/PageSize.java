package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.TwipSize;

/** The bounds of a page: its full size (margins included) and its margins, and the page they bound. */
class PageSize {
	private final TwipSize fullSize;
	private final PageMargins margins;
	private ReportPartPage page;

	PageSize(TwipSize fullSize, PageMargins margins) {
		this.fullSize = fullSize;
		this.margins = margins;
	}

	int getFullWidth() {
		return fullSize.cx;
	}

	int getFullHeight() {
		return fullSize.cy;
	}

	PageMargins getMargins() {
		return margins;
	}

	void setPage(ReportPartPage page) {
		this.page = page;
	}
}
