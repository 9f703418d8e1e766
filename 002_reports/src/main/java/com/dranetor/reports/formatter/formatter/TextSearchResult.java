package com.dranetor.reports.formatter.formatter;

import java.util.Stack;

/** Where a text search over the formatted pages found the text: the search state, the page number on top. */
public class TextSearchResult {
	public Stack path = new Stack();
}
