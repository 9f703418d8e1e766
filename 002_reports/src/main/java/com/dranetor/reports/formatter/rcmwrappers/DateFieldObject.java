/*
 * Adapts a date field's formatter into a pooled text content object: init binds the formatter,
 * getTextFormatter gives it to the base class, and recycle unbinds it and returns the object to
 * the shared date field pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;

/** The record content object of a date field. */
class DateFieldObject extends AbstractTextObject {
	private final DateFieldObjectPool pool;
	private OtherFieldFormatter formatter;

	private DateFieldObject() {
		pool = ContentObjectPools.getInstance().getDateFieldPool();
	}

	/**
	 * Returns this, so a caller can write pool.getObject().init(formatter) in one expression; the
	 * object may have been used before, so its formatter is replaced here.
	 */
	DateFieldObject init(OtherFieldFormatter formatter) {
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

	static class DateFieldObjectPool extends ObjectPoolBase {
		DateFieldObject getObject() {
			return (DateFieldObject) super.obtain();
		}

		void recycleObject(DateFieldObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new DateFieldObject();
		}
	}
}
