package com.dranetor.undomanager;

/**
 * The history of the changes done to a document.
 */
public interface IUndoManager {
	/** Records a change just done. */
	void add(IUndoUnit unit);

	/** Forgets unit and every change recorded after it; null forgets the whole history. */
	void discardFrom(Object unit);
}
