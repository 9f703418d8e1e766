/*
 * Pooled record content object for a string object. Instances are built only by the nested pool
 * and bind to the shared string object pool when they are made. They live from getObject through
 * init to recycle.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringObject;

/** The record content object of a string object. */
class StringTextObject extends AbstractReportObject {
	private final StringTextObjectPool pool;
	private FormattedStringObject formatter;

	private StringTextObject() {
		pool = ContentObjectPools.getInstance().getStringObjectPool();
	}

	/**
	 * The base reset runs first, then the formatter is bound; returning this lets
	 * getObject().init(f) read as one step.
	 */
	StringTextObject init(FormattedStringObject formatter) {
		reset();
		this.formatter = formatter;
		return this;
	}

	protected FormattedPage getObjectFormatter() {
		return formatter;
	}

	protected void recycle() {
		super.recycle();
		formatter = null;
		// The formatter is set to null before the object goes back, so a pooled instance keeps no
		// formatter until init binds a new one.
		pool.recycleObject(this);
	}

	static class StringTextObjectPool extends ObjectPoolBase {
		StringTextObject getObject() {
			return (StringTextObject) super.obtain();
		}

		void recycleObject(StringTextObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new StringTextObject();
		}
	}
}
