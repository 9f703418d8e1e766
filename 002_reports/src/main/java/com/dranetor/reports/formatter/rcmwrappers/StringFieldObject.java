/*
 * Pooled record content object for a string field. The private constructor lets only the nested
 * pool's createObject build instances, and each one binds to the shared string field pool as it is
 * built. Callers take one with getObject, give it a formatter with init, and hand it back with
 * recycle.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;

/** The record content object of a string field. */
class StringFieldObject extends AbstractTextObject {
	private final StringFieldObjectPool pool;
	private OtherFieldFormatter formatter;

	private StringFieldObject() {
		pool = ContentObjectPools.getInstance().getStringFieldPool();
	}

	/**
	 * Runs the base reset before binding the formatter and returns this, so a taken object can be
	 * set up in the same expression.
	 */
	StringFieldObject init(OtherFieldFormatter formatter) {
		reset();
		this.formatter = formatter;
		return this;
	}

	protected FormattedTextObject getTextFormatter() {
		return formatter;
	}

	protected void recycle() {
		super.recycle();
		formatter = null;
		// Release comes last, after the formatter reference is cleared, so the pool is not given
		// an object that still points at a formatter.
		pool.recycleObject(this);
	}

	static class StringFieldObjectPool extends ObjectPoolBase {
		StringFieldObject getObject() {
			return (StringFieldObject) super.obtain();
		}

		void recycleObject(StringFieldObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new StringFieldObject();
		}
	}
}
