/*
 * Adapts a line formatter into a pooled report content object: init binds the formatter that
 * getObjectFormatter returns, and recycle unbinds it and pushes the object back onto the shared
 * line pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;

/** The record content object of a line. */
class LineObject extends AbstractReportObject {
	private final LineObjectPool pool;
	private FormattedLineObject formatter;

	/**
	 * Private, so the pool's createObject is the only way to make one, and each instance takes the
	 * line pool once, here.
	 */
	private LineObject() {
		pool = ContentObjectPools.getInstance().getLinePool();
	}

	LineObject init(FormattedLineObject formatter) {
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
		pool.recycleObject(this);
	}

	static class LineObjectPool extends ObjectPoolBase {
		LineObject getObject() {
			return (LineObject) super.obtain();
		}

		void recycleObject(LineObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new LineObject();
		}
	}
}
