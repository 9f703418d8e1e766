package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.SubreportFormatter;

/** The record content object of a subreport (shown as its link or frame). */
class SubreportObject extends AbstractReportObject {
	private final SubreportObjectPool pool;
	private SubreportFormatter formatter;
	/** The object of the same subreport met before this one (none when null), and the data context. */
	private SubreportObject template;
	private FormatContext context;

	private SubreportObject() {
		pool = ContentObjectPools.getInstance().getSubreportPool();
	}

	SubreportObject init(SubreportFormatter formatter, SubreportObject template, FormatContext context) {
		reset();
		this.formatter = formatter;
		this.template = template;
		this.context = context;
		return this;
	}

	protected FormattedPage getObjectFormatter() {
		return formatter;
	}

	protected void recycle() {
		super.recycle();
		formatter = null;
		template = null;
		context = null;
		pool.recycleObject(this);
	}

	static class SubreportObjectPool extends ObjectPoolBase {
		SubreportObject getObject() {
			return (SubreportObject) super.obtain();
		}

		void recycleObject(SubreportObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new SubreportObject();
		}
	}
}
