/*
 * Holds the run list, numeric text properties and alignment of one piece of formatted text as a
 * pooled wrapper. A FormattedContentPool hands instances out through acquire, reset fills all
 * three fields, and recycle nulls them and releases the object back to the pool taken in the
 * constructor.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.formatter.formatter.objectformatter.RunList;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;

/** The laid-out text of a record content object: its runs, the text properties and the alignment. */
class FormattedContent extends ContentObjectBase implements IRCMFormattedTextContent {
	private final FormattedContentPool pool;
	private RunList runList;
	private NumericFieldProperties textProperties;
	private AlignmentType alignment;

	private FormattedContent() {
		// Taken from WrapperPools; FormattedContentPool extends ObjectPool, whose obtainObject
		// reuses the last released wrapper or calls newInstance when none is free.
		pool = WrapperPools.getInstance().getFormattedContentPool();
	}

	FormattedContent reset(RunList runList, NumericFieldProperties textProperties, AlignmentType alignment) {
		this.runList = runList;
		this.textProperties = textProperties;
		this.alignment = alignment;
		return this;
	}

	protected void recycle() {
		runList = null;
		textProperties = null;
		alignment = null;
		pool.release(this);
	}

	static class FormattedContentPool extends ObjectPool {
		protected ContentObjectBase newInstance() {
			return new FormattedContent();
		}

		FormattedContent acquire() {
			return (FormattedContent) super.obtainObject();
		}

		void release(FormattedContent content) {
			super.releaseObject(content);
		}
	}
}
