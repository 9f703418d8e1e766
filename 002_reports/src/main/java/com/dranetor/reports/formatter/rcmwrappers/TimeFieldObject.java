/*
 * Pooled record content object for a time field. Instances come only from the nested pool's
 * createObject and bind to the shared time field pool as they are built. Each is taken with
 * getObject, set up with init, and returned by recycle.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;

/** The record content object of a time field. */
class TimeFieldObject extends AbstractTextObject {
	private final TimeFieldObjectPool pool;
	private OtherFieldFormatter formatter;

	private TimeFieldObject() {
		pool = ContentObjectPools.getInstance().getTimeFieldPool();
	}

	/**
	 * Resets the base state before binding the formatter; the returned this allows chaining.
	 */
	TimeFieldObject init(OtherFieldFormatter formatter) {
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

	static class TimeFieldObjectPool extends ObjectPoolBase {
		TimeFieldObject getObject() {
			// The cast matches createObject, which builds only TimeFieldObject, and recycleObject,
			// which accepts only that type.
			return (TimeFieldObject) super.obtain();
		}

		void recycleObject(TimeFieldObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new TimeFieldObject();
		}
	}
}
