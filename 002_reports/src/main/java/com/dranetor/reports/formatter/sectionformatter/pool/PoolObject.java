package com.dranetor.reports.formatter.sectionformatter.pool;

/** An object the section formatter takes from a pool and gives back with recycle when it is done with it. */
public abstract class PoolObject {
	/** Drops what the object refers to and gives it back to its pool. */
	protected abstract void recycle();
}
