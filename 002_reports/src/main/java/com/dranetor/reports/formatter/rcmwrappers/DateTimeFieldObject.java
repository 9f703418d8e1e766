/*
 * Adapts a date-time field's formatter into a pooled text content object: init binds the
 * formatter, getTextFormatter hands it to the base class, and recycle unbinds it and returns the
 * object to the shared date-time field pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;

/** The record content object of a date-time field. */
class DateTimeFieldObject extends AbstractTextObject {
	private final DateTimeFieldObjectPool pool;
	private OtherFieldFormatter formatter;

	private DateTimeFieldObject() {
		pool = ContentObjectPools.getInstance().getDateTimeFieldPool();
	}

	DateTimeFieldObject init(OtherFieldFormatter formatter) {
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

	static class DateTimeFieldObjectPool extends ObjectPoolBase {
		/**
		 * With an empty free list, the first call creates an object; once that object is recycled
		 * the list holds one, and the next call returns that same instance.
		 */
		DateTimeFieldObject getObject() {
			return (DateTimeFieldObject) super.obtain();
		}

		void recycleObject(DateTimeFieldObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new DateTimeFieldObject();
		}
	}
}
