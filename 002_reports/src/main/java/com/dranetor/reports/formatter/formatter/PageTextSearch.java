package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.pagecache.PageNavigator;
import com.dranetor.reports.reportdefinition.SearchOptions;

import java.util.Stack;

/**
 * Searches the text of the formatted pages of a page navigator, page by page, forward or backward
 * as the search options say.
 */
public class PageTextSearch {
	private final PageNavigator pages;

	public PageTextSearch(PageNavigator pages) {
		this.pages = pages;
	}

	/**
	 * Searches for text from the page on top of start (below it the state to resume at on that
	 * page; a page number below 1 starts at page 1). When the text is found, result.path holds the
	 * search state with the page number on top and true is returned; false when no page from the
	 * start on holds the text.
	 */
	public boolean find(Stack start, SearchOptions options, String text, TextSearchResult result) throws FormatterException {
		int pageN = Math.max(1, ((Integer) start.pop()).intValue());
		Stack state = start;
		while (pageN >= 1 && pages.moveToPage(pageN) == pageN) {
			if (((FormattedPage) pages.getPage()).findByName(state, options, text)) {
				state.push(new Integer(pageN));
				result.path = state;
				return true;
			}
			state = new Stack();
			pageN += options.forward ? 1 : -1;
		}
		return false;
	}
}
