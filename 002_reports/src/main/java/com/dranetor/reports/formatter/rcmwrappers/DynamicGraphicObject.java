/*
 * Adapts a ChartFormatter into a pooled report content object: init binds it, getObjectFormatter
 * returns it as a FormattedPage, and recycle unbinds it and returns the object to the dynamic
 * graphic pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.ChartFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;

/** The record content object of a chart drawn when formatted. */
class DynamicGraphicObject extends AbstractReportObject {
	/**
	 * Fixed for the object's life and set once in the constructor from the shared pools, so
	 * recycle always returns the object to the pool whose createObject made it.
	 */
	private final DynamicGraphicObjectPool pool;
	private ChartFormatter formatter;

	private DynamicGraphicObject() {
		pool = ContentObjectPools.getInstance().getDynamicGraphicPool();
	}

	DynamicGraphicObject init(ChartFormatter formatter) {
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

	static class DynamicGraphicObjectPool extends ObjectPoolBase {
		DynamicGraphicObject getObject() {
			return (DynamicGraphicObject) super.obtain();
		}

		void recycleObject(DynamicGraphicObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new DynamicGraphicObject();
		}
	}
}
