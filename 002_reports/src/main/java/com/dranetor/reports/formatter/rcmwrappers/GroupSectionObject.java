/*
 * Adapts a GroupSection formatter into a pooled report content object and links it to an earlier
 * object as its template. init binds both, getObjectFormatter returns the formatter, and recycle
 * clears both links before returning the object to the group section pool.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.GroupSection;

/** The record content object of a cross-tab (its grid section). */
class GroupSectionObject extends AbstractReportObject {
	private final GroupSectionObjectPool pool;
	private GroupSection formatter;
	/** The cross-tab met before this one (none when null). */
	private GroupSectionObject template;

	private GroupSectionObject() {
		pool = ContentObjectPools.getInstance().getGroupSectionPool();
	}

	GroupSectionObject init(GroupSection formatter, GroupSectionObject template) {
		reset();
		this.formatter = formatter;
		this.template = template;
		return this;
	}

	protected FormattedPage getObjectFormatter() {
		return formatter;
	}

	/**
	 * Clearing template keeps a pooled object from holding the earlier object, and everything that
	 * object references, reachable until reuse.
	 */
	protected void recycle() {
		super.recycle();
		formatter = null;
		template = null;
		pool.recycleObject(this);
	}

	static class GroupSectionObjectPool extends ObjectPoolBase {
		GroupSectionObject getObject() {
			return (GroupSectionObject) super.obtain();
		}

		void recycleObject(GroupSectionObject object) {
			super.release(object);
		}

		protected ContentObjectBase createObject() {
			return new GroupSectionObject();
		}
	}
}
