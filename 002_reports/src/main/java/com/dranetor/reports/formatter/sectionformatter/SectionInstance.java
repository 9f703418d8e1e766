package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.formatter.sectionformatter.pool.PoolObject;

/**
 * A section as met in the stream of records: which group level it belongs to (0-based) and how
 * many group levels the report has. Instances are pooled; recycle gives one back.
 */
public abstract class SectionInstance extends PoolObject {
	public abstract int getGroupIndex();

	public abstract int getGroupCount();

	/** Gives the instance back to its pool (the section layout state does when it moves on). */
	protected abstract void recycle();
}
