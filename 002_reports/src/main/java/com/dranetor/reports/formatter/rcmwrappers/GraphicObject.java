/*
 * Adapts a DynamicGraphicFormatter into a pooled report content object: init binds it,
 * getObjectFormatter returns it, and recycle unbinds it and returns the object to the shared
 * graphic pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.DynamicGraphicFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;

/** The record content object of a (dynamic) graphic. */
class GraphicObject extends AbstractReportObject {
	private final GraphicObjectPool pool;
	private DynamicGraphicFormatter formatter;

	private GraphicObject() {
		pool = ContentObjectPools.getInstance().getGraphicPool();
	}

	GraphicObject init(DynamicGraphicFormatter formatter) {
		reset();
		this.formatter = formatter;
		return this;
	}

	protected FormattedPage getObjectFormatter() {
		return formatter;
	}

	/**
	 * Clears the formatter before releasing, so an object waiting on the free list holds no
	 * formatter; init sets a new one on reuse.
	 */
	protected void recycle() {
		super.recycle();
		formatter = null;
		pool.recycleObject(this);
	}

	static class GraphicObjectPool extends ObjectPoolBase {
		GraphicObject getObject() {
			return (GraphicObject) super.obtain();
		}

		void recycleObject(GraphicObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new GraphicObject();
		}
	}
}
