/*
 * Adapts a box formatter into a pooled report content object; init binds the formatter that
 * getObjectFormatter returns, and recycle unbinds it and puts the object back on the shared box
 * pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;

/** The record content object of a box. */
class BoxObject extends AbstractReportObject {
	private final BoxObjectPool pool;
	private FormattedBoxObject formatter;

	private BoxObject() {
		pool = ContentObjectPools.getInstance().getBoxPool();
	}

	BoxObject init(FormattedBoxObject formatter) {
		reset();
		this.formatter = formatter;
		return this;
	}

	protected FormattedPage getObjectFormatter() {
		return formatter;
	}

	/**
	 * The base class recycles first, then the formatter is cleared, so a pooled box keeps no
	 * formatter alive until its next init.
	 */
	protected void recycle() {
		super.recycle();
		formatter = null;
		pool.recycleObject(this);
	}

	static class BoxObjectPool extends ObjectPoolBase {
		BoxObject getObject() {
			return (BoxObject) super.obtain();
		}

		void recycleObject(BoxObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new BoxObject();
		}
	}
}
