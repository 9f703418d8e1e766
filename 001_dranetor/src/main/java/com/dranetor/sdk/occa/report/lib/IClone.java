package com.dranetor.sdk.occa.report.lib;

/**
 * A model object that can be copied and compared by content.
 */
public interface IClone {
	/** Returns a copy; a deep copy also copies the model objects this one holds. */
	Object clone(boolean deep);

	/** Copies this object's content into target, an object of the same class. */
	void copyTo(Object target, boolean deep);

	/** Tells whether other is of the same class and holds the same content. */
	boolean hasContent(Object other);
}
