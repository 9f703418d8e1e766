/*
 * Adapts a boolean field's formatter into a pooled text content object: the pool hands out
 * instances, init binds a formatter that getTextFormatter passes to the base class, and recycle
 * drops it and returns the object for reuse.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;

/** The record content object of a boolean field. */
class BooleanFieldObject extends AbstractTextObject {
	private final BooleanFieldObjectPool pool;
	private OtherFieldFormatter formatter;

	/**
	 * Private, so new instances come only from the pool's createObject, and each one takes its
	 * pool from the shared ContentObjectPools once, here.
	 */
	private BooleanFieldObject() {
		pool = ContentObjectPools.getInstance().getBooleanFieldPool();
	}

	BooleanFieldObject init(OtherFieldFormatter formatter) {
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
		pool.recycleObject(this);
	}

	static class BooleanFieldObjectPool extends ObjectPoolBase {
		BooleanFieldObject getObject() {
			return (BooleanFieldObject) super.obtain();
		}

		void recycleObject(BooleanFieldObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new BooleanFieldObject();
		}
	}
}
