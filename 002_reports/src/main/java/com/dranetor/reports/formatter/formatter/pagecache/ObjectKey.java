package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.dataengine.RecordPosition;

/**
 * Where a formatted page begins: its page number, its horizontal page number (1 for the leftmost
 * slice of a page wider than the paper), the start of the vertical page it belongs to, and the data
 * position (record position and group index path) formatting resumes from.
 */
public class ObjectKey {
	private int pageN;
	private final int horizontalPageN;
	private final PageStart pageStart;
	private final RecordPosition recordPosition;
	private final IndexPath indexPath;

	/** The key of horizontal page horizontalPageN of the vertical page pageStart begins. */
	public ObjectKey(PageStart pageStart, int horizontalPageN, RecordPosition recordPosition, IndexPath indexPath) {
		this.pageStart = pageStart;
		this.pageN = pageStart.getPageN();
		this.horizontalPageN = horizontalPageN;
		this.recordPosition = recordPosition;
		this.indexPath = indexPath == null ? IndexPath.ROOT : indexPath;
	}

	/** The key of a vertical page start itself (horizontal page 1). */
	ObjectKey(RecordPosition recordPosition, IndexPath indexPath) {
		this.pageStart = (PageStart) this;
		this.horizontalPageN = 1;
		this.recordPosition = recordPosition;
		this.indexPath = indexPath == null ? IndexPath.ROOT : indexPath;
	}

	public int getPageN() {
		return pageN;
	}

	void setPageN(int pageN) {
		this.pageN = pageN;
	}

	public int getHorizontalPageN() {
		return horizontalPageN;
	}

	public PageStart getPageStart() {
		return pageStart;
	}

	public RecordPosition getRecordPosition() {
		return recordPosition;
	}

	public IndexPath getIndexPath() {
		return indexPath;
	}
}
