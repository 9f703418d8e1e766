package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.dataengine.RecordPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.Boundary;

import java.util.ArrayList;

/**
 * The start of a vertical page, and the keys of its horizontal pages (slices of a page wider than
 * the paper) as they are discovered. The page number is given when the start is added to the page
 * start cache. lastHorizontal is the highest horizontal page known to exist; the horizontal page
 * limit is set when a slice is found to be the last one.
 */
public class PageStart extends ObjectKey {
	private final boolean horizontallyPaged;
	private final ArrayList startKeys = new ArrayList();
	private int horizontalPageLimit = Integer.MAX_VALUE;
	private int lastHorizontal = 1;
	/** Where the section at the page's first record continues from, cut at the page before (null: it starts whole). */
	private Boundary sectionState;

	public PageStart(RecordPosition position, IndexPath indexPath, boolean horizontallyPaged) {
		super(position, indexPath);
		this.horizontallyPaged = horizontallyPaged;
		startKeys.add(this);
	}

	public boolean isHorizontallyPaged() {
		return horizontallyPaged;
	}

	/** The key of horizontal page n, null while it is not known. */
	public ObjectKey getStartKeyAt(int n) {
		return n >= 1 && n <= startKeys.size() ? (ObjectKey) startKeys.get(n - 1) : null;
	}

	/** The key of horizontal page n or, while it is not known, of the last horizontal page known before it. */
	public ObjectKey getStartKey(int n) {
		return (ObjectKey) startKeys.get(Math.max(1, Math.min(n, startKeys.size())) - 1);
	}

	/** Records the key of the next horizontal page; a key already known is replaced. */
	void addStartKey(ObjectKey key) {
		int n = key.getHorizontalPageN();
		if (n <= startKeys.size()) {
			startKeys.set(n - 1, key);
		} else {
			startKeys.add(key);
		}
	}

	public Boundary getSectionState() {
		return sectionState;
	}

	void setSectionState(Boundary sectionState) {
		this.sectionState = sectionState;
	}

	public int getHorizontalPageLimit() {
		return horizontalPageLimit;
	}

	public void setHorizontalPageLimit(int limit) {
		this.horizontalPageLimit = limit;
	}

	public int getLastHorizontal() {
		return lastHorizontal;
	}

	/** Raises the highest horizontal page known to exist. */
	public void setHorizontalPageN(int n) {
		this.lastHorizontal = n;
	}
}
