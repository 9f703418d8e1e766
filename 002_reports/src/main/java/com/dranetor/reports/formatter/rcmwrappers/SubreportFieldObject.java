/*
 * Pooled record content object for a field of a subreport's own value type. Only the nested pool's
 * createObject can call the private constructor, which binds the instance to the shared subreport
 * field pool. The object is taken with getObject, set up through init, and released through
 * recycle.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;

/** The record content object of a field of a subreport's own value type. */
class SubreportFieldObject extends AbstractTextObject {
	private final SubreportFieldObjectPool pool;
	private OtherFieldFormatter formatter;

	private SubreportFieldObject() {
		pool = ContentObjectPools.getInstance().getSubreportFieldPool();
	}

	SubreportFieldObject init(OtherFieldFormatter formatter) {
		reset();
		this.formatter = formatter;
		return this;
	}

	/**
	 * After recycle this returns null until init binds a formatter again.
	 */
	protected FormattedTextObject getTextFormatter() {
		return formatter;
	}

	protected void recycle() {
		super.recycle();
		formatter = null;
		// The pool is reached through the field set at construction, so the object always returns
		// to the subreport field pool.
		pool.recycleObject(this);
	}

	static class SubreportFieldObjectPool extends ObjectPoolBase {
		SubreportFieldObject getObject() {
			return (SubreportFieldObject) super.obtain();
		}

		void recycleObject(SubreportFieldObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new SubreportFieldObject();
		}
	}
}
