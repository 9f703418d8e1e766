package com.dranetor.reports.formatter.formatter.pagecache;

/** The page options an exporter asks for: paging, and its format option flags (PAGE_SPLIT_ALLOWED). */
public class PageFormatOptions implements PageOptions {
	public static final int PAGE_SPLIT_ALLOWED = 1;

	private final boolean pagingEnabled;
	private final int formatOptions;

	public PageFormatOptions(boolean pagingEnabled, int formatOptions) {
		this.pagingEnabled = pagingEnabled;
		this.formatOptions = formatOptions;
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	public boolean isPageSplitAllowed() {
		return (formatOptions & PAGE_SPLIT_ALLOWED) != 0;
	}
}
