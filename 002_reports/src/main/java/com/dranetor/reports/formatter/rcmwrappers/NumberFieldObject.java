/*
 * Adapts a number field's formatter into a pooled text content object: init binds the formatter,
 * getTextFormatter hands it to the base class, and recycle unbinds it and returns the object to
 * the shared number field pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;

/** The record content object of a number (or currency) field. */
class NumberFieldObject extends AbstractTextObject {
	private final NumberFieldObjectPool pool;
	private OtherFieldFormatter formatter;

	private NumberFieldObject() {
		pool = ContentObjectPools.getInstance().getNumberFieldPool();
	}

	NumberFieldObject init(OtherFieldFormatter formatter) {
		reset();
		this.formatter = formatter;
		return this;
	}

	protected FormattedTextObject getTextFormatter() {
		return formatter;
	}

	/**
	 * Release comes last, so the object is already cleared by the base class and here when it
	 * joins the free list.
	 */
	protected void recycle() {
		super.recycle();
		formatter = null;
		pool.recycleObject(this);
	}

	static class NumberFieldObjectPool extends ObjectPoolBase {
		NumberFieldObject getObject() {
			return (NumberFieldObject) super.obtain();
		}

		void recycleObject(NumberFieldObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new NumberFieldObject();
		}
	}
}
