/*
 * Adapts a chart image formatter into a pooled report content object that init binds,
 * getObjectFormatter exposes and recycle hands back to the shared chart pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.ChartImageFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;

/** The record content object of a chart drawn from its image. */
class ChartObject extends AbstractReportObject {
	private final ChartObjectPool pool;
	private ChartImageFormatter formatter;

	private ChartObject() {
		pool = ContentObjectPools.getInstance().getChartPool();
	}

	ChartObject init(ChartImageFormatter formatter) {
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

	static class ChartObjectPool extends ObjectPoolBase {
		/**
		 * Pops the last released chart when the free list has one and creates a new one otherwise,
		 * so init must follow before the object is used.
		 */
		ChartObject getObject() {
			return (ChartObject) super.obtain();
		}

		void recycleObject(ChartObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new ChartObject();
		}
	}
}
