/*
 * Pooled record content object for a text object. The private constructor, reached only from the
 * nested pool, binds each instance to the shared text pool. Use runs getObject, then init, then
 * recycle.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.TextObjectFormatter;

/** The record content object of a text object. */
class TextContentObject extends AbstractReportObject {
	private final TextContentObjectPool pool;
	private TextObjectFormatter formatter;

	private TextContentObject() {
		pool = ContentObjectPools.getInstance().getTextPool();
	}

	/**
	 * Base reset first, then the formatter; returns this so setup chains onto getObject.
	 */
	TextContentObject init(TextObjectFormatter formatter) {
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
		// Cleared and base-recycled before release, so the pool never holds a reference to the old
		// formatter.
		pool.recycleObject(this);
	}

	static class TextContentObjectPool extends ObjectPoolBase {
		TextContentObject getObject() {
			return (TextContentObject) super.obtain();
		}

		void recycleObject(TextContentObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new TextContentObject();
		}
	}
}
