package com.dranetor.reports.formatter.rcmwrappers;

/**
 * Base of the pooled record content model wrappers. A wrapper is bound to a report object by its
 * reset/init method, and recycle unbinds it and returns it to the pool it came from.
 */
public abstract class ContentObjectBase {
	/** Drops the references to the wrapped objects and gives this wrapper back to its pool. */
	protected abstract void recycle();
}
