/*
 * Adapts an in-place subreport formatter into a pooled report content object that also keeps an
 * earlier object of the same subreport as its template, plus the FormatContext its data comes
 * from. init sets all three, getObjectFormatter returns the formatter, and recycle clears all
 * three before returning the object to its pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.InPlaceSubreportFormatter;

/** The record content object of a subreport formatted in place. */
class InPlaceSubreportObject extends AbstractReportObject {
	private final InPlaceSubreportObjectPool pool;
	private InPlaceSubreportFormatter formatter;
	/** The object of the same subreport met before this one (none when null), and the data context. */
	private InPlaceSubreportObject template;
	private FormatContext context;

	private InPlaceSubreportObject() {
		pool = ContentObjectPools.getInstance().getInPlaceSubreportPool();
	}

	InPlaceSubreportObject init(InPlaceSubreportFormatter formatter, InPlaceSubreportObject template, FormatContext context) {
		reset();
		this.formatter = formatter;
		this.template = template;
		this.context = context;
		return this;
	}

	protected FormattedPage getObjectFormatter() {
		return formatter;
	}

	/**
	 * All three references are cleared, so a pooled object keeps neither formatter, template nor
	 * context reachable until its next init.
	 */
	protected void recycle() {
		super.recycle();
		formatter = null;
		template = null;
		context = null;
		pool.recycleObject(this);
	}

	static class InPlaceSubreportObjectPool extends ObjectPoolBase {
		InPlaceSubreportObject getObject() {
			return (InPlaceSubreportObject) super.obtain();
		}

		void recycleObject(InPlaceSubreportObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new InPlaceSubreportObject();
		}
	}
}
